/*
 * Build constants for the core module, plus lists of secure WebSocket endpoints for three
 * environments named alpha, beta and real.
 */
package com.pridalio.android.gamebase.config;

public final class Config {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.pridalio.android.gamebase";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_CODE = "2";
    public static final String VERSION_NAME = "2.62.1";
    public static final String MODULE_VERSION = "v1.3.3";
    /**
     * Alpha and real list two endpoints each and beta lists one; unlike the scalar constants
     * above, these arrays are read at run time rather than inlined.
     */
    public static final String[] ALPHA_GSLB_URLS = {
            "wss://gslb-alpha-primary.example:11443/lh",
            "wss://gslb-alpha-secondary.example:11443/lh"
    };
    public static final String[] BETA_GSLB_URLS = {
            "wss://gslb-beta-primary.example:11443/lh"
    };
    public static final String[] REAL_GSLB_URLS = {
            "wss://gslb-real-primary.example:11443/lh",
            "wss://gslb-real-secondary.example:11443/lh"
    };
}
