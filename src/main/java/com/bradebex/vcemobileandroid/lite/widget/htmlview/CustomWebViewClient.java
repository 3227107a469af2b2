/*
 * Keeps the view on its current page by refusing every navigation. When a page finishes loading,
 * it restores checked answers and then either shuffles the answers or tells the callbacks the
 * content has loaded.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    private final HtmlView htmlView;

    public CustomWebViewClient(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.htmlView.checkAnswers();
        if (this.htmlView.shouldShuffleAnswers()) {
            // The flag is cleared before shuffling so that a later reload of the page does not
            // shuffle again.
            this.htmlView.resetShouldShuffleAnswersOption();
            this.htmlView.shuffleAnswers();
        } else {
            this.htmlView.getCallbacks().contentLoaded();
        }
    }
}
