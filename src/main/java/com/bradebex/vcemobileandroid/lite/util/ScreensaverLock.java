/*
 * Wraps a screen-dim wake lock that keeps the screen on while it is held; callers pair acquire
 * with release.
 */
package com.bradebex.vcemobileandroid.lite.util;

import android.content.Context;
import android.os.PowerManager;

public class ScreensaverLock {

    private static final String WAKE_LOCK_TAG_PREFIX = ScreensaverLock.class.getName();
    private final PowerManager.WakeLock lock;

    public ScreensaverLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.lock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getWakeLockTag());
        // Not reference counted, so a single release undoes any number of acquire calls.
        this.lock.setReferenceCounted(false);
    }

    public void acquire() {
        this.lock.acquire();
    }

    public void release() {
        if (this.lock.isHeld()) {
            this.lock.release();
        }
    }

    /**
     * Appends the instance hash code so that each instance's lock gets its own tag.
     */
    private String getWakeLockTag() {
        return WAKE_LOCK_TAG_PREFIX + hashCode();
    }
}
