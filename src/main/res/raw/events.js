/*
 * events.js: sends what the user does on a page to the app (sendCommand in lib.js). Handlers are
 * bound on the document, so they work for content loaded before or after this script.
 * R.raw.events_jelly_bean names this same file (values/raw.xml): no API level needs other events.
 */
$(document).on('change', '.answer input', sendCheckedChanges);

$(document).on('click', '.command-button', function () {
	sendCommand($(this).attr('data-method'), {});
});

$(document).on('click', 'img', function () {
	sendCommand('onImageClicked', { imageSrc: $(this).attr('src') });
});

// The app blocks navigation in its pages; links open outside.
$(document).on('click', 'a[href]', function (event) {
	event.preventDefault();
	sendCommand('openUrl', { url: this.href });
});

$(document).on('touchstart', '.answer', function () {
	$(this).addClass('highlighted');
});

$(document).on('touchend', '.answer', function () {
	$(this).removeClass('highlighted');
});
