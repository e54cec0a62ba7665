/*
 * Keeps the registered observers and delivers published data to them. publish builds a pending
 * message from ObserverData with the dispatcher and hands it to messageHandler. The handler first
 * turns the message into a JSON event for GamebaseEventHandlerManager and then notifies every
 * observer. Observers are held in a copy-on-write set, so duplicates are refused and notification
 * iterates a snapshot.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.ObserverMessageBuilder;
import com.pridalio.android.gamebase.observer.PendingObserverMessage;
import com.pridalio.android.gamebase.observing.ObserverRegistry;
import com.pridalio.android.gamebase.util.StringUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public final class ObserverManager implements ObserverRegistry {

    /**
     * Copy-on-write: observers added or removed during notification do not affect the loop already
     * running.
     */
    private Set<Observer> observers = new CopyOnWriteArraySet<>();
    
    @Override
    public void publish(ObserverData data) {
        dispatcher.build(data).deliverTo(messageHandler);
    }

    @Override
    public void removeAllObservers() {
        observers.clear();
    }

    @Override
    public void addObserver(Observer observer) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");
            return;
        }
        // add returns false for an observer that is already registered; this is logged and the set
        // stays as it was.
        if (!observers.add(observer)) {
            Logger.w("GamebaseObserverManager", "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");
            return;
        }
        if (!observers.remove(observer)) {
            Logger.w("GamebaseObserverManager", "Removing Observer failed. Gamebase does not have the observer(" + observer + ").");
        }
    }

    @Override
    public void notifyObservers(ObserverMessage message) {
        //Notifying to Gamebase users.
        for (Observer observer : observers) {
            // Each observer is called in its own try, so one that throws does not stop the rest.
            try {
                observer.onUpdate(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("GamebaseObserverManager", "The GamebaseObserver is null. Please check the observer callee.");
            }
        }
    }

    // Feature for Event
    public ObserverMessageBuilder dispatcher = new ObserverMessageBuilder();
    private PendingObserverMessage.MessageHandler messageHandler = new PendingObserverMessage.MessageHandler() {
        @Override
        public void onMessage(ObserverMessage message) {
            // Event payload: code defaults to -1, message to an empty string, and the map's "data"
            // entry is sent as "extras", or an empty string if absent; a map holding only code 1
            // gives code 1, message "" and extras "".
            JSONObject messageToEvent = new JSONObject();

            // With a null message or null data no event is built, but the observers are still
            // called with the message.
            if (message != null && message.data != null) {
                try {
                    // The event name is "observer" followed by the capitalized message type.
                    String eventName = "observer" + StringUtil.capitalize(message.type);
                    Map<String, Object> extras = message.data;

                    if (extras.containsKey("code")) {
                        messageToEvent.put("code", extras.get("code"));
                    } else {
                        messageToEvent.put("code", -1);
                    }

                    if (extras.containsKey("message")) {
                        messageToEvent.put("message", extras.get("message"));
                    } else {
                        messageToEvent.put("message", "");
                    }

                    if (extras.containsKey("data")) {
                        messageToEvent.put("extras", extras.get("data"));
                    } else {
                        messageToEvent.put("extras", "");
                    }

                    // Any exception while building or handling the event is logged, so
                    // observers are still notified.
                    GamebaseEventMessage event = new GamebaseEventMessage(eventName, messageToEvent.toString());
                    GamebaseEventHandlerManager.handleEvent(event);

                } catch (Exception e) {
                    Logger.w("GamebaseObserverManager", "Handling the Gamebase event failed: " + e.getMessage());
                }
            }

            // Runs after event handling whether that succeeded or failed.
            ObserverManager.this.notifyObservers(message);
        }
    };

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call through the holder class.
         */
        public static final ObserverManager instance = new ObserverManager();
    }
}
