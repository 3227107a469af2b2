/*
 * Forwards the page's case study button press to the registered listener.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.CommandExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseStudyButtonClickedCommandExecutor extends CommandExecutor {
    public CaseStudyButtonClickedCommandExecutor(HtmlView htmlView) {
        super(htmlView);
    }

    @Override
    public void exec(JSONObject params) throws JSONException {
        // Ignores params entirely.
        getHtmlView().getCallbacks().caseStudyButtonClicked();
    }
}
