/*
 * On OnCreate, initializes Crittercism with the application context and the app id from string
 * resources; it always returns false, so later callbacks still receive the event.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity.callback;

import android.app.Activity;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.activity.EventType;
import com.crittercism.app.Crittercism;

public class SetCrittercismHandlerCallback implements EventCallback {
    @Override
    public boolean handleEvent(Activity activity, EventType eventType) {
        if (eventType == EventType.OnCreate) {
            Crittercism.init(activity.getApplicationContext(), activity.getString(R.string.crittercismAppId));
        }
        return false;
    }
}
