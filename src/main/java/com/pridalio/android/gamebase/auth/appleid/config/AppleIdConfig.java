/*
 * Compile-time constants describing the Apple ID auth module's build, inlined into any class that
 * reads them.
 */
package com.pridalio.android.gamebase.auth.appleid.config;

public final class AppleIdConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.pridalio.android.gamebase.auth.appleid";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.62.1";
}
