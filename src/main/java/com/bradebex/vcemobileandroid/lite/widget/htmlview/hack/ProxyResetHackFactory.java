/*
 * Maps Android API levels to the class that can reset the proxy on that level, using a static
 * table filled once when the class loads. Levels 7 to 13 map to
 * ProxyResetHackBelowAndroidApi14Impl and levels 14 to 17 map to
 * ProxyResetHackAboveAndroidApi14Impl. getImplementationClass looks up Build.VERSION.SDK_INT, so
 * any other level yields null. The factory itself is a lazily created shared instance with no
 * per-instance state.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.hack;

import android.os.Build;
import android.util.SparseArray;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.hack.impl.ProxyResetHackAboveAndroidApi14Impl;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.hack.impl.ProxyResetHackBelowAndroidApi14Impl;

/**
 * Hack Factory to reset proxy settings in the system, picking the implementation by API level.
 */
public final class ProxyResetHackFactory {

    /**
     * Keyed by API level. SparseArray.get returns null for a key that is absent, for example
     * SDK_INT 18 or 6.
     */
    private static final SparseArray<Class<? extends AbstractProxyResetHack>> implementations = new SparseArray<Class<? extends AbstractProxyResetHack>>();
    private static volatile ProxyResetHackFactory instance = null;

    static {
        implementations.put(7, ProxyResetHackBelowAndroidApi14Impl.class);
        implementations.put(8, ProxyResetHackBelowAndroidApi14Impl.class);
        implementations.put(9, ProxyResetHackBelowAndroidApi14Impl.class);
        implementations.put(10, ProxyResetHackBelowAndroidApi14Impl.class);
        implementations.put(11, ProxyResetHackBelowAndroidApi14Impl.class);
        implementations.put(12, ProxyResetHackBelowAndroidApi14Impl.class);
        implementations.put(13, ProxyResetHackBelowAndroidApi14Impl.class);
        implementations.put(14, ProxyResetHackAboveAndroidApi14Impl.class);
        implementations.put(15, ProxyResetHackAboveAndroidApi14Impl.class);
        implementations.put(16, ProxyResetHackAboveAndroidApi14Impl.class);
        implementations.put(17, ProxyResetHackAboveAndroidApi14Impl.class);
    }


    private ProxyResetHackFactory() {
    }

    public static ProxyResetHackFactory getInstance() {
        // Same double-checked locking as ProxyResetHack: the volatile read makes a fully built
        // instance visible to other threads.
        ProxyResetHackFactory localInstance = instance;
        if (localInstance == null) {
            synchronized (ProxyResetHackFactory.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new ProxyResetHackFactory();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    public Class<? extends AbstractProxyResetHack> getImplementationClass() {
        return implementations.get(Build.VERSION.SDK_INT);
    }

}
