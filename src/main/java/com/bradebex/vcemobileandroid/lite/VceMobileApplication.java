package com.bradebex.vcemobileandroid.lite;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Extends Android {@link Application} class.
 * It will be instantiated when the application is launched, before any activity, receiver, or service objects have been created.
 */
public class VceMobileApplication extends Application {

    /**
     * Stays null until onCreate runs, so getAppContext returns null before the application is
     * created.
     */
    private static Context context = null;
    private boolean wasStorageUnmounted = false;
    private boolean someActivityFinishedBecauseMediaWasUnmounted = false;

    /**
     * Gives access to the application {@link Context} from anywhere in the application.
     * @return - Global {@link Context}.
     */
    public static Context getAppContext() {
        return context;
    }

    /**
     * Called when the application is starting, before any other application objects have been created.
     * Stores the application context for {@link #getAppContext()} and sets the unmount flag
     * when storage is unmounted.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity, receiver or service object is created, so those components can
        // call getAppContext.
        VceMobileApplication.context = this;

        IntentFilter mediaUnmountedFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaUnmountedFilter.addDataScheme("file");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setWasStorageUnmounted(true);
            }
        }, mediaUnmountedFilter);
    }

    /**
     * All four accessors lock this instance, so a flag written on one thread is seen by a later
     * read on another.
     */
    public synchronized boolean wasStorageUnmounted() {
        return wasStorageUnmounted;
    }

    public synchronized void setWasStorageUnmounted(boolean wasStorageUnmounted) {
        this.wasStorageUnmounted = wasStorageUnmounted;
    }

    public synchronized boolean isSomeActivityFinishedBecauseMediaWasUnmounted() {
        return someActivityFinishedBecauseMediaWasUnmounted;
    }

    public synchronized void setIsSomeActivityFinishedBecauseMediaWasUnmounted(boolean someActivityFinishedBecauseMediaWasUnmounted) {
        this.someActivityFinishedBecauseMediaWasUnmounted = someActivityFinishedBecauseMediaWasUnmounted;
    }
}
