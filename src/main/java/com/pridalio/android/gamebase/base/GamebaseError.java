/*
 * Collects the SDK's numeric error codes and builds exceptions whose message is "Gamebase error"
 * followed by the code.
 */
package com.pridalio.android.gamebase.base;

public final class GamebaseError {
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int SOCKET_NOT_CONNECTED = 101;
    public static final int SOCKET_RESPONSE_TIMEOUT = 102;
    /** The game server answers an app version it does not know with this code. */
    public static final int UNREGISTERED_CLIENT_VERSION = 2001;

    private GamebaseError() {
    }

    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, "Gamebase error " + code);
    }

    /**
     * For example, domain d, code 3 and message "bad" give the message "Gamebase error 3: bad".
     */
    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return new GamebaseException(domain, code, "Gamebase error " + code + ": " + message);
    }
}
