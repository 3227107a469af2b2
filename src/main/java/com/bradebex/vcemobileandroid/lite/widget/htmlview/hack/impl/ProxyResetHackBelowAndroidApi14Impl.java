/*
 * On API levels below 14, clears the proxy host held by the WebKit network layer. It gets the
 * android.webkit.Network instance through its static getInstance(Context), reads that object's
 * private mRequestQueue field, and sets the queue's private mProxyHost field to null. Reflection
 * errors, such as a missing class or field, propagate to the caller.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.hack.impl;

import android.content.Context;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.hack.AbstractProxyResetHack;

public class ProxyResetHackBelowAndroidApi14Impl extends AbstractProxyResetHack {

    public ProxyResetHackBelowAndroidApi14Impl(Context context) {
        super(context);
    }

    @Override
    public void resetProxy() throws Exception {
        Object requestQueueObj = getRequestQueue();
        if (requestQueueObj != null) {
            setDeclaredField(requestQueueObj, "mProxyHost", null);
        }
    }

    /**
     * For Android versions below API 14
     */
    private Object getRequestQueue() throws Exception {
        Class<?> networkClass = Class.forName("android.webkit.Network");
        if (networkClass != null) {
            Object networkObj = invokeMethod(
                    networkClass,
                    "getInstance",
                    new Object[]{getContext()},
                    Context.class);
            if (networkObj != null) {
                return getDeclaredField(networkObj, "mRequestQueue");
            }
        }
        return null;
    }
}
