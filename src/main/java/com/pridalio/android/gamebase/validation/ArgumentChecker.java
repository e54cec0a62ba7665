/*
 * Static argument check.
 */
package com.pridalio.android.gamebase.validation;

public final class ArgumentChecker {
    private ArgumentChecker() {
    }

    public static void checkNotNull(Object argument, String name) {
        if (argument == null) {
            // For example, a name of "activity" gives "activity should not be null".
            throw new IllegalArgumentException(name + " should not be null");
        }
    }
}
