/*
 * On OnCreate, starts a BugSense session with the key from string resources; for every event it
 * returns false, so the rest of the chain still runs.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity.callback;

import android.app.Activity;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.activity.EventType;
import com.bugsense.trace.BugSenseHandler;

public class SetBugSenseHandlerCallback implements EventCallback {
    @Override
    public boolean handleEvent(Activity activity, EventType eventType) {
        if (eventType == EventType.OnCreate) {
            BugSenseHandler.initAndStartSession(activity, activity.getString(R.string.bugSenseApiKey));
        }

        return false;
    }
}
