/*
 * Fans each server push out to every registered listener in one process-wide instance, on the
 * thread that calls post.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.serverpush.ServerPushData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands each message that the game server pushes to the listeners.
 */
public final class ServerPushEventBus {
    public interface Listener {
        void onReceive(ServerPushData data);
    }

    private static final ServerPushEventBus instance = new ServerPushEventBus();

    /**
     * Copy-on-write, so a listener added during a post is not called by that post, and a duplicate
     * is kept once.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    private ServerPushEventBus() {
    }

    public static ServerPushEventBus getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void post(ServerPushData data) {
        for (Listener listener : listeners) {
            listener.onReceive(data);
        }
    }
}
