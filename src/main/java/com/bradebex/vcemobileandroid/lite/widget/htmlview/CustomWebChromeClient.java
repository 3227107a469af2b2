/*
 * Turns messages that the page sends through alert or the console into native commands. Each
 * message is expected to be a JSON object with a string "method" and an object "params", which are
 * handed to the JavaScriptCommandsHandler. A message equal to the one just before it is ignored.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview;

import android.annotation.SuppressLint;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.JavaScriptCommandsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebChromeClient extends WebChromeClient {
    private final JavaScriptCommandsHandler commandsHandler;
    private String previousRequest = null;

    public CustomWebChromeClient(JavaScriptCommandsHandler commandsHandler) {
        this.commandsHandler = commandsHandler;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        processMessage(message);
        // Confirming the result and returning true lets the page's alert call return without the
        // WebView showing a dialog.
        result.confirm();
        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        processMessage(message);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        processMessage(consoleMessage.message());
        return true;
    }

    private void processMessage(String request) {
        // previousRequest is updated before parsing, so even a malformed message counts. For
        // example, "x" sent twice runs once, while "x", "y", "x" runs x twice. A message missing
        // either key only prints its JSONException.
        if (this.previousRequest == null || !this.previousRequest.equals(request)) {
            this.previousRequest = request;

            try {
                JSONObject jsonRequest = new JSONObject(request);
                String command = jsonRequest.getString("method");
                JSONObject jsonParams = jsonRequest.getJSONObject("params");
                this.commandsHandler.execute(command, jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
