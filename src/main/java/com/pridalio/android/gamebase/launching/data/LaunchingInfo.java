/*
 * Wraps the launching answer's JSON and reads it only when a getter is called. Each getter that
 * returns a part builds a new wrapper (LaunchingStatus, NoticeInfo, RemoteSettings, LogSettings)
 * around the nested object, and those wrappers read their own keys the same lazy way. The
 * WebSocket client takes its app key from here through getAppKey, and the notice popup shows the
 * NoticeInfo.
 */
package com.pridalio.android.gamebase.launching.data;

import org.json.JSONObject;

/**
 * The game server's launching answer. A part that the answer lacks is null.
 */
public class LaunchingInfo {
    /**
     * The object is stored as given and not copied, so every getter reads its current contents.
     */
    private final JSONObject json;

    public LaunchingInfo(JSONObject json) {
        this.json = json;
    }

    public LaunchingStatus getStatus() {
        JSONObject status = json.optJSONObject("status");
        return status == null ? null : new LaunchingStatus(status);
    }

    public String getAppTypeCode() {
        // optString with a null fallback gives null, not an empty string, when the key is absent.
        return json.optString("appTypeCode", null);
    }

    /**
     * Gives the same answer as testing getNoticeInfo() for null, without building a wrapper.
     */
    public boolean hasNoticeInfo() {
        return json.optJSONObject("notice") != null;
    }

    public NoticeInfo getNoticeInfo() {
        JSONObject notice = json.optJSONObject("notice");
        return notice == null ? null : new NoticeInfo(notice);
    }

    public String getAppKey(String platform) {
        JSONObject appKeys = json.optJSONObject("appKeys");
        // The platform names a key inside "appKeys"; for example "gamebase" gives that entry, and
        // a missing map or key gives null.
        return appKeys == null ? null : appKeys.optString(platform, null);
    }

    public String getContactUrl() {
        return json.optString("contactUrl", null);
    }

    public RemoteSettings getTcgbForceRemoteSettings() {
        JSONObject settings = json.optJSONObject("tcgbForceRemoteSettings");
        return settings == null ? null : new RemoteSettings(settings);
    }

    public static class NoticeInfo {
        private final JSONObject json;

        NoticeInfo(JSONObject json) {
            this.json = json;
        }

        public String getTitle() {
            // Title and message use optString without a fallback, so an absent key gives "" rather
            // than null, unlike getUrl.
            return json.optString("title");
        }

        public String getMessage() {
            return json.optString("message");
        }

        public String getUrl() {
            return json.optString("url", null);
        }
    }

    public static class RemoteSettings {
        private final JSONObject json;

        RemoteSettings(JSONObject json) {
            this.json = json;
        }

        public LogSettings getLog() {
            JSONObject log = json.optJSONObject("log");
            return log == null ? null : new LogSettings(log);
        }
    }

    public static class LogSettings {
        private final JSONObject json;

        LogSettings(JSONObject json) {
            this.json = json;
        }

        public String getPolicy() {
            // Both log settings are raw strings; an absent key gives null.
            return json.optString("policy", null);
        }

        public String getReason() {
            return json.optString("reason", null);
        }
    }
}
