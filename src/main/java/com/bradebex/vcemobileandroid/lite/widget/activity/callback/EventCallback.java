/*
 * One link in the lifecycle chain; returning true keeps later callbacks from seeing the event.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity.callback;

import android.app.Activity;

import com.bradebex.vcemobileandroid.lite.widget.activity.EventType;

public interface EventCallback {
    boolean handleEvent(Activity activity, EventType eventType);
}
