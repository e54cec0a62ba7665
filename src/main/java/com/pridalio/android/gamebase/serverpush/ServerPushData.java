/*
 * Immutable push message. Its four identifying strings are fixed when its Builder is created, and
 * the flags and JSON parts are set through chained setters.
 */
package com.pridalio.android.gamebase.serverpush;

import org.json.JSONObject;

/**
 * A message that the game server pushed.
 */
public class ServerPushData {
    /**
     * All fields are final, but the two JSON objects are the builder's own references and are not
     * copied.
     */
    public final String eventName;
    public final String gpid;
    public final String pushTo;
    public final String pushType;
    public final boolean silentMode;
    public final boolean retryable;
    public final boolean persistent;
    public final boolean optional;
    public final JSONObject notificationData;
    public final JSONObject eventData;

    /**
     * Only Builder.build creates instances.
     */
    private ServerPushData(Builder builder) {
        eventName = builder.eventName;
        gpid = builder.gpid;
        pushTo = builder.pushTo;
        pushType = builder.pushType;
        silentMode = builder.silentMode;
        retryable = builder.retryable;
        persistent = builder.persistent;
        optional = builder.optional;
        notificationData = builder.notificationData;
        eventData = builder.eventData;
    }

    public static class Builder {
        private final String eventName;
        private final String gpid;
        private final String pushTo;
        private final String pushType;
        private boolean silentMode;
        private boolean retryable;
        private boolean persistent;
        private boolean optional;
        private JSONObject notificationData;
        private JSONObject eventData;

        /**
         * These four values are final, so changing one, such as the event name, needs a new
         * Builder.
         */
        public Builder(String eventName, String gpid, String pushTo, String pushType) {
            this.eventName = eventName;
            this.gpid = gpid;
            this.pushTo = pushTo;
            this.pushType = pushType;
        }

        /** A copy of builder under another event name. */
        public static Builder setEventName(Builder builder, String eventName) {
            // Every field is carried over, so the copy differs only in eventName. Both builders
            // then share the same JSON objects.
            return new Builder(eventName, builder.gpid, builder.pushTo, builder.pushType)
                    .setSilentMode(builder.silentMode)
                    .setRetryable(builder.retryable)
                    .setPersistent(builder.persistent)
                    .setOptional(builder.optional)
                    .setNotificationData(builder.notificationData)
                    .setEventData(builder.eventData);
        }

        /**
         * Flags default to false and the JSON parts to null. Every setter returns this for
         * chaining.
         */
        public Builder setSilentMode(boolean silentMode) {
            this.silentMode = silentMode;
            return this;
        }

        public Builder setRetryable(boolean retryable) {
            this.retryable = retryable;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Builder setOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public Builder setNotificationData(JSONObject notificationData) {
            this.notificationData = notificationData;
            return this;
        }

        public Builder setEventData(JSONObject eventData) {
            this.eventData = eventData;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so the builder can be changed
         * and built again.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
