/*
 * Handles one command from the HTML view: it reads the url field from the JSON parameters and
 * starts a view intent for it through the HTML view's context.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor;

import android.content.Intent;
import android.net.Uri;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.CommandExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the link given by the page in an outside viewer.
 */
public class OpenUrlCommandExecutor extends CommandExecutor {

    public OpenUrlCommandExecutor(HtmlView htmlView) {
        super(htmlView);
    }

    @Override
    public void exec(JSONObject params) throws JSONException {
        // getString throws JSONException when url is absent, and the exception propagates out of
        // exec to its caller.
        String url = params.getString("url");
        getHtmlView().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
