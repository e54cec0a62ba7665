/*
 * Gives the language code for Gamebase web views, from a field that any thread may set; a null
 * field falls back to the device locale.
 */
package com.pridalio.android.gamebase.language;

import java.util.Locale;

/**
 * The language of Gamebase's web views: the device language until one is set.
 */
public class GamebaseLanguage {
    private volatile String displayLanguageCode;

    public String getDisplayLanguageCode() {
        // The field is read once, so a concurrent set cannot leave the check and the result using
        // two different values; setting null restores the device language.
        String code = displayLanguageCode;
        return code == null ? Locale.getDefault().getLanguage() : code;
    }

    public void setDisplayLanguageCode(String displayLanguageCode) {
        this.displayLanguageCode = displayLanguageCode;
    }
}
