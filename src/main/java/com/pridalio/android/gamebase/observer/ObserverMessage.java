/*
 * Mutable observer payload with a type and a data map.
 */
package com.pridalio.android.gamebase.observer;

import java.util.Map;

public class ObserverMessage {
    public String type;
    /** "code" and "message" of the published data. */
    public Map<String, Object> data;
}
