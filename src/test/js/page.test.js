// A question page written by libexamparser (question.html: the sample exam's case-study question),
// run with the scripts ExamFileReader copies beside it, as the app's WebView would run it.
// jquery.js is the one the build unpacks (BUILD_DIR, default target/): run `mvn test` first.
const { test } = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const os = require('node:os');
const path = require('node:path');
const { JSDOM } = require('jsdom');

const root = path.join(__dirname, '..', '..', '..');
const files = {
	'question.html': path.join(__dirname, 'question.html'),
	'jquery.js': path.join(process.env.BUILD_DIR || path.join(root, 'target'), 'generated-res', 'raw', 'jquery_1_7_1.js'),
	'lib.js': path.join(root, 'src', 'main', 'res', 'raw', 'lib.js'),
	'events.js': path.join(root, 'src', 'main', 'res', 'raw', 'events.js'),
	'style.css': path.join(root, 'src', 'main', 'res', 'raw', 'style.css'),
};

async function openPage() {
	const dir = fs.mkdtempSync(path.join(os.tmpdir(), 'page-'));
	for (const name in files) {
		fs.copyFileSync(files[name], path.join(dir, name));
	}
	const page = { messages: [], scrolled: false };
	const dom = await JSDOM.fromFile(path.join(dir, 'question.html'), {
		runScripts: 'dangerously',
		resources: 'usable',
		beforeParse(window) {
			// What CustomWebChromeClient.onJsAlert receives.
			window.alert = (text) => page.messages.push(JSON.parse(text));
			window.scrollTo = () => { page.scrolled = true; };
		},
	});
	await new Promise((resolve) => dom.window.addEventListener('load', resolve));
	page.window = dom.window;
	page.$ = (selector) => dom.window.document.querySelector(selector);
	page.take = () => page.messages.splice(0).map((m) => [m.method, m.params]);
	return page;
}

const strip = (params) => { const { messageId, ...rest } = params; return rest; };

test('answering, buttons and showing the answer on a parser page', async () => {
	const page = await openPage();

	page.$('label[for="answer-B"]').click();
	page.$('label[for="answer-C"]').click();
	const answered = page.take();
	assert.deepStrictEqual(answered.map(([method, params]) => [method, strip(params)]), [
		['onAnswerCheckedChanged', { answerLetter: 'B', checked: true }],
		['onAnswerCheckedChanged', { answerLetter: 'B', checked: false }],
		['onAnswerCheckedChanged', { answerLetter: 'C', checked: true }],
	]);
	// The app drops a message equal to the one before it: ids keep repeated commands apart.
	assert.strictEqual(new Set(answered.map(([, params]) => params.messageId)).size, 3);

	page.$('#caseStudyButton').click();
	page.$('#caseStudyButton').click();
	assert.deepStrictEqual(page.take().map(([method]) => method), ['onCaseStudyButtonClicked', 'onCaseStudyButtonClicked']);

	// What HtmlView.shuffleAnswers runs for the order "BAC".
	page.window.eval("swapAnswers('B', 'A'); callOnAnswersShuffledCallback();");
	assert.deepStrictEqual(page.take().map(([method, params]) => [method, strip(params)]), [
		['changeAnswerPositionLetter', { answerLetter: 'B', newPositionLetter: 'A' }],
		['changeAnswerPositionLetter', { answerLetter: 'A', newPositionLetter: 'B' }],
		['onAnswersShuffled', {}],
	]);
	assert.strictEqual(page.$('.answer').getAttribute('data-letter'), 'B');
	assert.strictEqual(page.$('.answer .position-letter').textContent, 'A.');

	// Restoring checked answers and showing the answer (HtmlView.checkAnswers, setCorrectAnswerVisibility).
	page.window.eval("checkAnswers('A'); colorizeAnswers(true); showExplanation(true);");
	assert.deepStrictEqual(page.take(), []);
	assert.ok(page.$('#answer-A').checked && !page.$('#answer-C').checked);
	assert.ok(page.$('[data-letter="B"]').classList.contains('correct'));
	assert.ok(page.$('[data-letter="A"]').classList.contains('wrong'));
	assert.notStrictEqual(page.$('#explanation').style.display, 'none');
	assert.strictEqual(page.$('.correct-letter').textContent, 'A');
	assert.ok(page.scrolled);

	page.window.eval("hideExplanation(); decolorizeAnswers(); $('.answer input').attr('disabled', true);");
	assert.strictEqual(page.$('#explanation').style.display, 'none');
	assert.strictEqual(page.window.document.querySelectorAll('.correct, .wrong').length, 0);
	assert.ok(page.$('#answer-B').disabled);
	page.window.close();
});
