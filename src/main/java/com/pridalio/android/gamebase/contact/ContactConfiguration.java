/*
 * Immutable options for the contact page, built by a builder whose fields start as null. build
 * copies them, so changing the builder afterwards leaves a built configuration alone.
 */
package com.pridalio.android.gamebase.contact;

/**
 * The user name and the path added to the contact page's URL.
 */
public final class ContactConfiguration {
    private final String userName;
    private final String additionalURL;

    private ContactConfiguration(Builder builder) {
        this.userName = builder.userName;
        this.additionalURL = builder.additionalURL;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUserName() {
        return userName;
    }

    public String getAdditionalURL() {
        return additionalURL;
    }

    public static final class Builder {
        private String userName;
        private String additionalURL;

        private Builder() {
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * Joined to the contact URL by plain string concatenation before parsing; a base ending in
         * "/c" plus "/faq" gives a path ending in "/c/faq".
         */
        public Builder setAdditionalURL(String additionalURL) {
            this.additionalURL = additionalURL;
            return this;
        }

        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }
    }
}
