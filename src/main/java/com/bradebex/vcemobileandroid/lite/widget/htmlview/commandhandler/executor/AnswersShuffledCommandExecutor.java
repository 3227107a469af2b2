/*
 * Passes the page's report that answers were shuffled on as the content-loaded event.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.CommandExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AnswersShuffledCommandExecutor. Fire OnContentLoadedListener.onContentLoaded() event.
 */
public class AnswersShuffledCommandExecutor extends CommandExecutor {

    public AnswersShuffledCommandExecutor(HtmlView htmlView) {
        super(htmlView);
    }

    @Override
    public void exec(JSONObject params) throws JSONException {
        // Ignores params; if no content-loaded listener is set, the event is dropped.
        getHtmlView().getCallbacks().contentLoaded();
    }
}
