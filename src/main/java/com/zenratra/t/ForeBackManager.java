/*
 * Counts the activities that have started but not yet stopped, by registering itself once as the
 * Application's lifecycle callbacks, and logs when that count leaves zero or returns to it.
 * getInstance lazily creates one shared instance, and counting begins only after
 * createInAppliction has been given the Application. Only the started and stopped callbacks act;
 * the others are empty.
 */
package com.zenratra.t;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.utils.DLog;

/**
 * Tracks whether the app is in the foreground: it is while more activities have started than
 * stopped.
 */
public class ForeBackManager implements Application.ActivityLifecycleCallbacks {
    private static ForeBackManager instance;

    private boolean registered;
    private int startedActivities;

    public static synchronized ForeBackManager getInstance() {
        if (instance == null) {
            instance = new ForeBackManager();
        }
        return instance;
    }

    public synchronized void createInAppliction(Application app) {
        // Without this flag a second call would register the same object twice, and each start or
        // stop would then be counted twice.
        if (!registered) {
            registered = true;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the step from 0 to 1 logs: starts taking
        // the count 0, 1, 2 log once.
        if (startedActivities++ == 0) {
            DLog.d("[ForeBackManager] app to foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count, so only the step down to 0 logs.
        if (--startedActivities == 0) {
            DLog.d("[ForeBackManager] app to background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
