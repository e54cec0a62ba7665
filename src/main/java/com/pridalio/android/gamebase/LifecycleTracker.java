/*
 * Fans out the app's foreground and background events from AppLifecycle to registered listeners.
 * startTracking initializes AppLifecycle with the application and registers this tracker with it.
 * Each event then copies the listener set under its lock and calls the listeners on that copy.
 */
package com.pridalio.android.gamebase;

import android.app.Application;

import com.pridalio.android.gamebase.base.AppLifecycle;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.validation.ArgumentChecker;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class LifecycleTracker implements AppLifecycle.AppLifecycleListener {

    /**
     * Synchronized HashSet: adding a listener already present returns false and keeps a single
     * entry, so repeated adds are harmless.
     */
    private final Set<AppLifecycle.AppLifecycleListener> listeners = Collections.synchronizedSet(new HashSet<AppLifecycle.AppLifecycleListener>());

    private LifecycleTracker() {
    }

    public static LifecycleTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void startTracking(Application application) {
        Logger.d("GamebaseLifecycleTracker", "startTracking()");
        AppLifecycle.initialize(application);
        AppLifecycle.addListener(this);
    }

    /**
     * Null listeners are rejected by ArgumentChecker; the result tells whether the set changed.
     */
    public boolean addListener(AppLifecycle.AppLifecycleListener listener) {
        ArgumentChecker.checkNotNull(listener, "listener");
        synchronized (listeners) {
            return listeners.add(listener);
        }
    }

    public boolean removeListener(AppLifecycle.AppLifecycleListener listener) {
        ArgumentChecker.checkNotNull(listener, "listener");
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterForeground()");
        HashSet<AppLifecycle.AppLifecycleListener> snapshot;
        // The callbacks run on the copy outside the lock, so a listener can add or remove
        // listeners, itself included, while being called.
        synchronized (listeners) {
            // To avoid ConcurrentModificationException, creating new HashSet with elements in listeners to iterate values.
            snapshot = new HashSet<>(listeners);
        }
        for (AppLifecycle.AppLifecycleListener listener : snapshot) {
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterBackground()");
        HashSet<AppLifecycle.AppLifecycleListener> snapshot;
        synchronized (listeners) {
            // To avoid ConcurrentModificationException, creating new HashSet with elements in listeners to iterate values.
            snapshot = new HashSet<>(listeners);
        }
        for (AppLifecycle.AppLifecycleListener listener : snapshot) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }

    private static class InstanceHolder {
        private static final LifecycleTracker instance = new LifecycleTracker();
    }
}
