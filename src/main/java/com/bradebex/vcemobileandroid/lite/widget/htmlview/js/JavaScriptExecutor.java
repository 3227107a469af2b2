/*
 * Runs JavaScript in an HtmlView by loading it as a javascript: URL. Between startTransaction and
 * commitTransaction it instead collects the code in a JavaScriptTransaction and runs it all as one
 * URL on commit. resetTransaction drops the collected code rather than running it.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.js;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;

public class JavaScriptExecutor {

    private final HtmlView htmlView;
    private final JavaScriptTransaction transaction = new JavaScriptTransaction(this);
    private boolean shouldPushToTransaction = false;


    public JavaScriptExecutor(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    public void exec(String code) {
        if (shouldPushToTransaction) {
            transaction.append(code);
        } else {
            execDirectly(code);
        }
    }

    /**
     * The code is a String.format pattern, so a literal percent sign in it must be written as %%.
     */
    public void exec(String code, Object... args) {
        exec(String.format(code, args));
    }

    public boolean isTransactionActive() {
        return shouldPushToTransaction;
    }

    public void startTransaction() {
        shouldPushToTransaction = true;
    }

    public void resetTransaction() {
        shouldPushToTransaction = false;
        transaction.reset();
    }

    public void commitTransaction() {
        shouldPushToTransaction = false;
        transaction.commit();
    }

    protected void execDirectly(String code) {
        htmlView.loadUrl("javascript:" + code);
    }

}
