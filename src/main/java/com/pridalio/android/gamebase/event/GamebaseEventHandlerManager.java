/*
 * Keeps a static set of app handlers and calls each one with every event, on the thread that
 * raises it; a handler added twice is called once.
 */
package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands each Gamebase event to the app's event handlers.
 */
public final class GamebaseEventHandlerManager {
    private static final Set<GamebaseEventHandler> handlers = new CopyOnWriteArraySet<>();

    private GamebaseEventHandlerManager() {
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        handlers.add(handler);
    }

    public static void handleEvent(GamebaseEventMessage message) {
        for (GamebaseEventHandler handler : handlers) {
            handler.onEventHandler(message);
        }
    }
}
