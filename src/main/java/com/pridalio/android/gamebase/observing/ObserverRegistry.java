/*
 * Registry contract: publish takes ObserverData, notifyObservers takes a finished message, and the
 * other methods add or remove Observers.
 */
package com.pridalio.android.gamebase.observing;

import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

public interface ObserverRegistry {
    void publish(ObserverData data);

    void removeAllObservers();

    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void notifyObservers(ObserverMessage message);
}
