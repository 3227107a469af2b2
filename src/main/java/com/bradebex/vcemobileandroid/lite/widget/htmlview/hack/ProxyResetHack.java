/*
 * Resets the system proxy through one shared instance. resetProxy asks ProxyResetHackFactory for
 * the class that matches the running API level, builds it through its public (Context) constructor
 * and calls its resetProxy. Any failure is printed and swallowed, including a missing constructor
 * or a reflection error inside the implementation, so callers never see an exception.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.hack;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * Reset proxy settings in the system.
 */
public final class ProxyResetHack {

    private static volatile ProxyResetHack instance = null;


    private ProxyResetHack() {
    }

    public static ProxyResetHack getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and only a null
        // result takes the lock and checks again, so at most one instance is ever created.
        ProxyResetHack localInstance = instance;
        if (localInstance == null) {
            synchronized (ProxyResetHack.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new ProxyResetHack();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Resets proxy settings in the system.
     */
    public void resetProxy(Context context) {
        Class<? extends AbstractProxyResetHack> implClass = ProxyResetHackFactory.getInstance()
                .getImplementationClass();
        // A null class, for an API level the factory has no entry for, makes the whole call do
        // nothing.
        if (implClass != null) {
            try {
                Constructor<? extends AbstractProxyResetHack> constructor = implClass.getConstructor(Context.class);
                AbstractProxyResetHack impl = constructor.newInstance(context);
                impl.resetProxy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
