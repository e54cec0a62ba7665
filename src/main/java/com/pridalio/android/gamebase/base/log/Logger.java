/*
 * Filters log lines by a shared minimum priority and writes them with android.util.Log, optionally
 * preceded by a bracketed prefix.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Writes to LogCat, the one output, lines whose priority is at least the log level.
 */
public final class Logger {
    /**
     * Defaults to INFO, so verbose and debug lines are dropped until setLogLevel lowers the level.
     */
    private static volatile int logLevel = Log.INFO;
    private static volatile String prefix;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setMessagePrefix(String outputName, String messagePrefix) {
        // Only the output name "LogCat" sets the prefix; other names are ignored.
        if ("LogCat".equals(outputName)) {
            prefix = messagePrefix;
        }
    }

    public static void v(String tag, String message) {
        println(Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        println(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        println(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        println(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        println(Log.ERROR, tag, message);
    }

    private static void println(int priority, String tag, String message) {
        if (priority >= logLevel) {
            // With prefix "GB", the message "hi" becomes "[GB] hi"; without a prefix,
            // String.valueOf turns a null message into "null".
            Log.println(priority, tag, prefix == null ? String.valueOf(message) : "[" + prefix + "] " + message);
        }
    }
}
