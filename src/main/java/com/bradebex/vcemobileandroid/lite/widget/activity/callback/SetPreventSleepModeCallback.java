/*
 * Keeps the screen on or lets it sleep, following the PreventSleepMode preference. The preference
 * is read again on every event, not only on create, so a change takes effect at the next event the
 * activity reports.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity.callback;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;
import com.bradebex.vcemobileandroid.lite.widget.activity.EventType;

public class SetPreventSleepModeCallback implements EventCallback {
    @Override
    public boolean handleEvent(Activity activity, EventType eventType) {
        boolean shouldPreventSleepMode = readPreventSleepModePreference(activity);
        if (shouldPreventSleepMode) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Clearing the flag when the preference is off undoes a flag that an earlier event set
            // on the same window.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return false;
    }

    private boolean readPreventSleepModePreference(Context context) {
        return Preferences.getInstance().getBoolPreference(context, PreferenceOption.PreventSleepMode);
    }
}
