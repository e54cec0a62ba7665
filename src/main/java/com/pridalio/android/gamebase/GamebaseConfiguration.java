/*
 * Builds an immutable set of start-up settings. newBuilder fixes the app id and version, and the
 * setters change the zone and popup flag. build copies the builder's fields into final fields, so
 * changing the builder afterwards leaves a built configuration alone. Without enablePopup, popups
 * stay off.
 */
package com.pridalio.android.gamebase;

/**
 * What the app tells Gamebase at initialize: its id and version, the server zone ("alpha",
 * "beta" or "real") and whether launching shows popups.
 */
public final class GamebaseConfiguration {
    private final String appId;
    private final String appVersion;
    private final String zoneType;
    private final boolean popupEnabled;

    private GamebaseConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.zoneType = builder.zoneType;
        this.popupEnabled = builder.popupEnabled;
    }

    public static Builder newBuilder(String appId, String appVersion) {
        return new Builder(appId, appVersion);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getZoneType() {
        return zoneType;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public static final class Builder {
        private final String appId;
        private final String appVersion;
        /**
         * Any text other than alpha or beta, in any case, falls through to the real server list in
         * GamebaseCore.getServerUrls.
         */
        private String zoneType = "real";
        private boolean popupEnabled;

        private Builder(String appId, String appVersion) {
            this.appId = appId;
            this.appVersion = appVersion;
        }

        public Builder setZoneType(String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        public Builder enablePopup(boolean popupEnabled) {
            this.popupEnabled = popupEnabled;
            return this;
        }

        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }
    }
}
