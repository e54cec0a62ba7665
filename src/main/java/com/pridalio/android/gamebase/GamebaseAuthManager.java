/*
 * Keeps the current user's token in one process-wide instance and tells registered listeners each
 * time a new token is set. The getters copy the volatile field once, so a token swapped by another
 * thread can't slip in between the null check and the read. Both getters return null until a token
 * is set.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.authtoken.AuthTokenUpdateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the logged-in user's token. A login hands its token over with setAuthToken.
 */
public final class GamebaseAuthManager {
    private static final GamebaseAuthManager instance = new GamebaseAuthManager();

    /**
     * Copy-on-write, so setAuthToken can iterate while another thread adds a listener, and the
     * same listener added twice is kept once.
     */
    private final Set<AuthTokenUpdateListener> listeners = new CopyOnWriteArraySet<>();
    private volatile AuthToken authToken;

    private GamebaseAuthManager() {
    }

    public static GamebaseAuthManager getInstance() {
        return instance;
    }

    public String getAccessToken() {
        AuthToken token = authToken;
        return token == null ? null : token.getAccessToken();
    }

    public String getUserId() {
        AuthToken token = authToken;
        return token == null ? null : token.getUserId();
    }

    public void addAuthTokenUpdateListener(AuthTokenUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * Tells each listener the previous token, an empty one when there was none.
     */
    public void setAuthToken(AuthToken token) {
        AuthToken oldToken = authToken == null ? new AuthToken(null, null) : authToken;
        authToken = token;
        for (AuthTokenUpdateListener listener : listeners) {
            listener.onAuthTokenUpdate(oldToken, null, null);
        }
    }
}
