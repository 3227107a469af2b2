package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of all commands executors.
 */
public abstract class CommandExecutor {
    /**
     * Subclasses must keep a public constructor taking only an HtmlView. JavaScriptCommandsHandler
     * finds it by reflection and drops the command when it is absent.
     */
    private final HtmlView htmlView;

    /**
     * Constructor
     * @param htmlView - HtmlView
     */
    public CommandExecutor(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    /**
     * Execute command handling code.
     * @param params - JSONObject of command parameters.
     * @throws JSONException - If there was an json parsing error.
     */
    public abstract void exec(JSONObject params) throws JSONException;

    protected HtmlView getHtmlView() {
        return htmlView;
    }
}
