/*
 * Finishes an activity on create or resume when the application reports that storage was
 * unmounted, except for MainActivity and ExamFilesActivity. Before finishing, it records on the
 * application that an activity was finished for this reason. It then returns true, which ends the
 * callback chain for that event; in every other case it returns false.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity.callback;

import android.app.Activity;

import com.bradebex.vcemobileandroid.lite.VceMobileApplication;
import com.bradebex.vcemobileandroid.lite.activity.ExamFilesActivity;
import com.bradebex.vcemobileandroid.lite.activity.MainActivity;
import com.bradebex.vcemobileandroid.lite.widget.activity.EventType;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobilePreferenceActivity;

public class FinishIfSdCardWasUnmountedHandlerCallback implements EventCallback {

    @Override
    public boolean handleEvent(Activity activity, EventType eventType) {
        boolean responseProcessed = true;
        // The conditions short-circuit from left to right, so getApplication, and the exception it
        // can throw, is reached only for OnCreate and OnResume.
        if (shouldProcessEvent(eventType) && getApplication(activity).wasStorageUnmounted() && isApplicableToActivity(activity)) {
            getApplication(activity).setIsSomeActivityFinishedBecauseMediaWasUnmounted(true);
            activity.finish();
        }
        else {
            responseProcessed = false;
        }
        return responseProcessed;
    }

    private boolean shouldProcessEvent(EventType type) {
        return type == EventType.OnCreate || type == EventType.OnResume;
    }

    private boolean isApplicableToActivity(Activity activity) {
        return !(activity instanceof  MainActivity ||  activity instanceof ExamFilesActivity);
    }

    /**
     * Accepts only the two base activity classes. Any other activity type raises a
     * RuntimeException instead of returning null.
     */
    private VceMobileApplication getApplication(Activity activity) {
        VceMobileApplication application = null;
        if (activity instanceof VceMobileActivity || activity instanceof VceMobilePreferenceActivity) {
            application = activity instanceof VceMobileActivity ? ((VceMobileActivity) activity).getVceMobileApplication() :
                    ((VceMobilePreferenceActivity)activity).getVceMobileApplication();
        } else {
            throw new RuntimeException("Activity isn't derived from VceMobileActivity.");
        }
        return application;
    }
}
