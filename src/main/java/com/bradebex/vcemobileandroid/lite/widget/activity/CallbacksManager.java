/*
 * Dispatches activity lifecycle events to an ordered chain of callbacks. A static list names the
 * callback classes, and each manager creates one object per class for its own activity.
 * handleEvent offers an event to those objects in list order until one returns true. Both activity
 * base classes own a manager and feed it their lifecycle calls.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity;

import android.app.Activity;

import com.bradebex.vcemobileandroid.lite.widget.activity.callback.EventCallback;
import com.bradebex.vcemobileandroid.lite.widget.activity.callback.FinishIfSdCardWasUnmountedHandlerCallback;
import com.bradebex.vcemobileandroid.lite.widget.activity.callback.SetBugSenseHandlerCallback;
import com.bradebex.vcemobileandroid.lite.widget.activity.callback.SetCrittercismHandlerCallback;
import com.bradebex.vcemobileandroid.lite.widget.activity.callback.SetPreventSleepModeCallback;
import com.bradebex.vcemobileandroid.lite.widget.activity.callback.SetScreenOrientationCallback;

import java.util.ArrayList;
import java.util.List;

public class CallbacksManager {
    /**
     * List order is dispatch order. The unmount check is first, so when it finishes the activity,
     * no later callback sees that event.
     */
    private static final List<Class<? extends EventCallback>> callbacksClasses = new ArrayList<Class<? extends EventCallback>>();

    static {
        callbacksClasses.add(FinishIfSdCardWasUnmountedHandlerCallback.class);
        callbacksClasses.add(SetBugSenseHandlerCallback.class);
        callbacksClasses.add(SetCrittercismHandlerCallback.class);
        callbacksClasses.add(SetScreenOrientationCallback.class);
        callbacksClasses.add(SetPreventSleepModeCallback.class);
    }

    private final Activity activity;
    private final List<EventCallback> callbacks = new ArrayList<EventCallback>();

    public CallbacksManager(Activity activity) {
        this.activity = activity;
        for (Class<? extends EventCallback> callbackClass : callbacksClasses) {
            try {
                // Each class needs an accessible no-argument constructor. If creating one fails,
                // its stack trace is printed and that callback is left out of the chain, while the
                // others are still created.
                callbacks.add(callbackClass.newInstance());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleEvent(EventType eventType) {
        for (EventCallback callback : callbacks) {
            if (callback.handleEvent(this.activity, eventType)) {
                break;
            }
        }
    }
}
