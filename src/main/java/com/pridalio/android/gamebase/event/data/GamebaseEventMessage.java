/*
 * Immutable event record: a category naming the kind of event, and the event's JSON text.
 */
package com.pridalio.android.gamebase.event.data;

public class GamebaseEventMessage {
    /** The event name, such as "observerNetwork". */
    public final String category;
    /** The event's JSON text. */
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }
}
