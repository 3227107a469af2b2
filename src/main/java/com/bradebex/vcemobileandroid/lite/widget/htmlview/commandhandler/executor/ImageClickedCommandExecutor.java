/*
 * Passes the image source the page reports as clicked to the image listener.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.CommandExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageClickedCommandExecutor extends CommandExecutor {

    public ImageClickedCommandExecutor(HtmlView htmlView) {
        super(htmlView);
    }

    @Override
    public void exec(JSONObject params) throws JSONException {
        // Required; a missing imageSrc throws JSONException, so no callback fires.
        String imageFileName = params.getString("imageSrc");
        getHtmlView().getCallbacks().imageClicked(imageFileName);
    }
}
