/*
 * Applies the ScreenOrientation preference as the requested orientation on create and on resume,
 * so a preference changed elsewhere is picked up when the activity comes back to the foreground.
 * It never stops the chain.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity.callback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;
import com.bradebex.vcemobileandroid.lite.widget.activity.EventType;

public class SetScreenOrientationCallback implements EventCallback {
    @Override
    public boolean handleEvent(Activity activity, EventType eventType) {
        if (eventType == EventType.OnCreate || eventType == EventType.OnResume) {
            activity.setRequestedOrientation(getScreenOrientation(activity));
        }
        return false;
    }

    private int getScreenOrientation(Context context) {
        String preferenceValue = Preferences.getInstance().getStringPreference(context, PreferenceOption.ScreenOrientation);
        int orientation;
        // The stored string maps as follows: "auto" to SCREEN_ORIENTATION_USER, "portrait" to
        // portrait, and any other value, including an unrecognised one, to landscape.
        if (preferenceValue.equals("auto")) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        } else if (preferenceValue.equals("portrait")) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }
}
