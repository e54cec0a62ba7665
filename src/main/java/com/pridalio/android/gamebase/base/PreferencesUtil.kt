/*
 * Wraps one private SharedPreferences file behind companion calls; initialize opens it from the
 * application context, and later calls read or write longs.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences

/**
 * Values kept on the device in one SharedPreferences file. Before initialize, reads give the
 * default and writes are dropped.
 */
class PreferencesUtil {
    companion object {
        private const val FILE_NAME = "com.pridalio.android.gamebase.preferences"
        @Volatile
        private var preferences: SharedPreferences? = null

        fun initialize(context: Context) {
            preferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }

        fun getLong(key: String, defaultValue: Long): Long = preferences?.getLong(key, defaultValue) ?: defaultValue

        fun putLong(key: String, value: Long) {
            // apply writes asynchronously: later reads see the value at once, but it reaches disk
            // afterwards.
            preferences?.edit()?.putLong(key, value)?.apply()
        }
    }
}
