/*
 * Tracks whether the app is in the foreground by counting started activities through the
 * application's lifecycle callbacks. Static listeners are told when the count rises from zero or
 * falls back to zero. Counting begins only once initialize has registered the callbacks on an
 * application object.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Counts the application's started activities: the first start enters the foreground, the last
 * stop enters the background.
 */
public final class AppLifecycle {
    public interface AppLifecycleListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    private static final Set<AppLifecycleListener> listeners = new CopyOnWriteArraySet<>();
    private static Application application;
    /**
     * Number of activities that have passed onActivityStarted but not yet onActivityStopped.
     */
    private static int startedActivities;

    private AppLifecycle() {
    }

    public static synchronized void initialize(Application app) {
        // Calling again with the same application does nothing, so callbacks are not registered
        // twice and the count is not reset.
        if (app == application) {
            return;
        }
        application = app;
        startedActivities = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Opening a second activity takes the count from 1 to 2 and sends nothing; only
                // the step from 0 to 1 reports the foreground.
                if (++startedActivities == 1) {
                    for (AppLifecycleListener listener : listeners) {
                        listener.onEnterForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The positive check keeps the count from going below zero when a stop arrives for
                // an activity started before registration; only the step from 1 to 0 reports the
                // background.
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (AppLifecycleListener listener : listeners) {
                        listener.onEnterBackground();
                    }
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
        });
    }

    public static void addListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }
}
