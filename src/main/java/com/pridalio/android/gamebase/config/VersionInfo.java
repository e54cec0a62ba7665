/*
 * Exposes the library version name as one public constant.
 */
package com.pridalio.android.gamebase.config;

public class VersionInfo {
    public static final String VERSION_NAME = "2.62.1";
}
