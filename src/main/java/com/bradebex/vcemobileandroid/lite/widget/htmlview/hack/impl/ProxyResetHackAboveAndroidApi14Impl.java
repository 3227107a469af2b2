package com.bradebex.vcemobileandroid.lite.widget.htmlview.hack.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.hack.AbstractProxyResetHack;

import java.lang.reflect.Method;

public class ProxyResetHackAboveAndroidApi14Impl extends AbstractProxyResetHack {

    public ProxyResetHackAboveAndroidApi14Impl(Context context) {
        super(context);
    }

    @Override
    public void resetProxy() throws Exception {
        // A proxy-change broadcast without proxy info makes the WebView core drop its proxy.
        Method handleProxyBroadcast = getWebViewClass().getDeclaredMethod("handleProxyBroadcast", Intent.class);
        handleProxyBroadcast.setAccessible(true);
        handleProxyBroadcast.invoke(null, new Intent(Proxy.PROXY_CHANGE_ACTION));
    }

    /**
     * For Android versions API 14 and above: WebViewClassic since API 16, WebView before.
     */
    private Class<?> getWebViewClass() throws Exception {
        try {
            return Class.forName("android.webkit.WebViewClassic");
        } catch (ClassNotFoundException e) {
            return Class.forName("android.webkit.WebView");
        }
    }
}
