/*
 * Keeps one process-wide map from each Type to a weak reference of the activity last registered
 * for it. A later set for the same type replaces the earlier entry. finish closes that activity if
 * it is still reachable, then drops the entry either way.
 */
package com.bradebex.vcemobileandroid.lite.util.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps weak references to activities by type, so that an activity of a given type can be finished
 * from elsewhere without leaking it.
 */
public class ActivityHolder {

    public enum Type {
        ExamModes,
        ConcreteExamMode,
        ExamResults,
        ResultsModeReview
    }

    private static volatile ActivityHolder instance;

    /**
     * Holds at most one entry per Type. Activities are held weakly, so one that is otherwise
     * unreferenced can still be collected while registered here.
     */
    private final Map<Type, WeakReference<Activity>> holder = new HashMap<>();

    private ActivityHolder() {
    }

    public static ActivityHolder getInstance() {
        // double-check locking
        ActivityHolder localInstance = instance;
        if (localInstance == null) {
            synchronized (ActivityHolder.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ActivityHolder();
                }
            }
        }
        return localInstance;
    }

    public void set(Type type, Activity activity) {
        holder.put(type, new WeakReference<>(activity));
    }

    public void finish(Type type) {
        WeakReference<Activity> activityRef = holder.get(type);
        // If the type was never set, or its activity was already collected, nothing is finished,
        // but the entry is still removed below.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
        }
        holder.remove(type);
    }

}
