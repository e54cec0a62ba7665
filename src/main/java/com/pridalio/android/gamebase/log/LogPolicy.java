/*
 * Log policy values: ON, SDK and OFF.
 */
package com.pridalio.android.gamebase.log;

public enum LogPolicy {
    ON, SDK, OFF
}
