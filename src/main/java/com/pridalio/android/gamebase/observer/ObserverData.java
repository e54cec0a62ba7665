/*
 * Immutable observer event: a type fixed by the Builder, plus an optional code and message.
 */
package com.pridalio.android.gamebase.observer;

public final class ObserverData {
    /**
     * These fields are package-private so that ObserverMessageBuilder can read them.
     */
    final String type;
    final int code;
    final String message;

    private ObserverData(Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
    }

    public static final class Builder {
        private final String type;
        /**
         * Unset values stay at 0 for the code and null for the message.
         */
        private int code;
        private String message;

        public Builder(String type) {
            this.type = type;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
