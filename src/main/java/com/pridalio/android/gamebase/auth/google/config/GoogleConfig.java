/*
 * Compile-time constants describing the Google auth module's build, inlined into any class that
 * reads them.
 */
package com.pridalio.android.gamebase.auth.google.config;

public final class GoogleConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.pridalio.android.gamebase.auth.google";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.62.1";
}
