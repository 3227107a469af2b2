/*
 * lib.js: what the app calls on a page (HtmlView) and how the page sends commands back
 * (CustomWebChromeClient). The page DOM is described in src/main/jni/FORMAT.md.
 */

// The app drops a message equal to the one before it, so every message carries its own id: a
// button pressed twice, or a page loaded again, still reaches the app.
var lastMessageId = new Date().getTime();

function sendCommand(method, params) {
	params = $.extend({}, params, { messageId: ++lastMessageId });
	alert(JSON.stringify({ method: method, params: params }));
}

function getAnswer(letter) {
	return $('.answer[data-letter="' + letter + '"]');
}

// The letter an answer shows: A for the first one on the page, B for the second...
function getPositionLetter(letter) {
	return String.fromCharCode(65 + $('.answer').index(getAnswer(letter)));
}

// Sends onAnswerCheckedChanged for each answer whose checked state the app has not been told
// (a checked radio button unchecks the others without a change event of their own).
function sendCheckedChanges() {
	$('.answer input').each(function () {
		if (this.checked != !!$(this).data('checked')) {
			$(this).data('checked', this.checked);
			sendCommand('onAnswerCheckedChanged', { answerLetter: this.value, checked: this.checked });
		}
	});
}

// letters: the checked answers' letters, as "AC". The app knows them already, so nothing is sent.
function checkAnswers(letters) {
	$('.answer input').each(function () {
		this.checked = letters.indexOf(this.value) >= 0;
		$(this).data('checked', this.checked);
	});
}

// Swaps two answers on the page, then tells the app the new letter of each answer that moved.
function swapAnswers(first, second) {
	var a = getAnswer(first), b = getAnswer(second), mark = $('<span>');
	a.before(mark);
	b.before(a);
	mark.replaceWith(b);
	$('.answer').each(function () {
		var letter = $(this).attr('data-letter'), position = getPositionLetter(letter), span = $('.position-letter', this);
		if (span.text() != position + '.') {
			span.text(position + '.');
			sendCommand('changeAnswerPositionLetter', { answerLetter: letter, newPositionLetter: position });
		}
	});
}

function callOnAnswersShuffledCallback() {
	sendCommand('onAnswersShuffled', {});
}

// Correct answers turn green; in review mode the checked wrong ones also turn red.
function colorizeAnswers(inReviewMode) {
	$('.answer').each(function () {
		var correct = $(this).attr('data-correct') == '1';
		$(this).toggleClass('correct', correct);
		$(this).toggleClass('wrong', inReviewMode && !correct && $('input', this).is(':checked'));
	});
}

function decolorizeAnswers() {
	$('.answer').removeClass('correct wrong');
}

// userAnswer (fill in the blank only) comes with <, > and " as entities.
function showExplanation(needScroll, userAnswer) {
	if (userAnswer !== undefined) {
		$('#userAnswer').html(userAnswer);
	}
	// The correct letters are written as the parser numbered the answers; show where they stand now.
	$('.correct-letter').each(function () {
		if (!$(this).attr('data-letter')) {
			$(this).attr('data-letter', $(this).text());
		}
		$(this).text(getPositionLetter($(this).attr('data-letter')));
	});
	$('#explanation').show();
	if (needScroll) {
		window.scrollTo(0, $('#explanation').offset().top);
	}
}

function hideExplanation() {
	$('#explanation').hide();
}

// An answer touched when the user swiped to another question keeps its highlight until this.
function removeAnswersHighlighting() {
	$('.answer').removeClass('highlighted');
}
