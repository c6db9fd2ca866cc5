/*
 * Keeps one process-wide list of activities in the order they were added, so code holding no
 * context can find a screen to show on. Dead entries are pruned whenever one is added, and
 * finishActivity removes and finishes by class. All list access is synchronized on the single
 * instance.
 */
package com.xd.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the SDK's own activities. currentActivity() is the newest one still alive, or the game's
 * activity set with setDefaultActivity.
 */
public class ActivityManager {
    private static ActivityManager instance;
    /**
     * Static and outside the list, so it is never pruned; it is returned even when it is
     * finishing, and it is null if never set.
     */
    private static Activity defaultActivity;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public static void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    public synchronized void addActivity(Activity activity) {
        // Activities already gone are dropped here, so the list does not keep them.
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            if (!isAlive(it.next())) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    public synchronized Activity currentActivity() {
        // Scans from the end, so with [A, B] where B is finishing, A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (isAlive(activity)) {
                return activity;
            }
        }
        return defaultActivity;
    }

    /**
     * Finishes every tracked instance of the class and stops tracking it.
     */
    public synchronized void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // Matches the exact runtime class, so subclasses of cls are left running.
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    private static boolean isAlive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
