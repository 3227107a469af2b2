/*
 * Buffers JavaScript fragments by plain concatenation with no separator added, so each fragment
 * must end its own statement: "a();" then "b();" gives "a();b();". commit runs the buffer through
 * the executor's execDirectly and then clears it. If nothing was appended, commit does nothing.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.js;

public class JavaScriptTransaction {

    private final JavaScriptExecutor executor;
    private StringBuilder codeBuffer = null;


    public JavaScriptTransaction(JavaScriptExecutor jsExecutor) {
        executor = jsExecutor;
    }

    public void append(String code) {
        if (!isActive()) {
            codeBuffer = new StringBuilder();
        }
        codeBuffer.append(code);
    }

    public boolean isActive() {
        return codeBuffer != null;
    }


    public void reset() {
        codeBuffer = null;
    }

    public void commit() {
        if (isActive()) {
            executor.execDirectly(codeBuffer.toString());
            reset();
        }
    }

}
