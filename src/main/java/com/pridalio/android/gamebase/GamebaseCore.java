/*
 * Ties the SDK's singletons into one start-up sequence and hands out the shared feature objects.
 * initialize first does local setup: preferences, log prefix, lifecycle and network tracking. It
 * then opens the web socket to the zone's server URLs and, on the main thread, wires the launching
 * listeners and starts launching. The initialized flag follows only the launching outcome.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.analytics.GamebaseAnalytics;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.config.Config;
import com.pridalio.android.gamebase.contact.GamebaseContact;
import com.pridalio.android.gamebase.debug.GamebaseDebugConfiguration;
import com.pridalio.android.gamebase.imagenotice.GamebaseImageNotice;
import com.pridalio.android.gamebase.language.GamebaseLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.pushimpl.PushContext;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's start: initialize joins its parts, connects to the game server and runs launching.
 */
public final class GamebaseCore {
    /** Marks a Gamebase API. */
    public @interface AnnotatedApi {
    }

    /** Marks an API that keeps the activity it is given. */
    public @interface ActivityApi {
    }

    /** Marks an API for apps. */
    public @interface PublicApi {
    }

    /** A ws:// URL that, when set, replaces the zone's server URLs. */
    public static final String GSLB_URL_PROPERTY = "gamebase.gslb.url";

    private static final GamebaseCore instance = new GamebaseCore();

    /**
     * The socket's connect result is moved onto the main looper through this handler before
     * launching starts, whatever thread the socket reports on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GamebaseDebugConfiguration debugConfiguration = new GamebaseDebugConfiguration();
    private final GamebaseLanguage language = new GamebaseLanguage();
    private final LogPolicyManager logPolicyManager = new LogPolicyManager();
    private final GamebaseAnalytics analytics = new GamebaseAnalytics();
    private final GamebaseContact contact = new GamebaseContact();
    private final GamebaseImageNotice imageNotice = new GamebaseImageNotice();
    /**
     * Volatile because the launching callback sets it, while apps may read it from any thread.
     */
    private volatile boolean initialized;
    /**
     * Starts as an empty reference, so a read before setActivity gets null instead of failing; the
     * weak reference lets a finished activity be collected.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private GamebaseConfiguration configuration;

    private GamebaseCore() {
    }

    public static GamebaseCore getInstance() {
        return instance;
    }

    /** Status codes 200 to 299 let the game be played; 300 and up block play. */
    public static boolean isPlayable(int code) {
        // For example, 200 and 299 are playable, while 199 and 300 are not; the upper bound is
        // exclusive.
        return code >= 200 && code < 300;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public GamebaseAnalytics getAnalytics() {
        return analytics;
    }

    public GamebaseContact getContact() {
        return contact;
    }

    public GamebaseImageNotice getImageNotice() {
        return imageNotice;
    }

    public GamebaseDebugConfiguration getDebugConfiguration() {
        return debugConfiguration;
    }

    public GamebaseLanguage getLanguage() {
        return language;
    }

    public PushContext getPushContext() {
        // Built anew on each call, so it reflects a login made since the last call; the user id is
        // null while no token is set.
        return new PushContext(LaunchingManager.getInstance().getAppKey("push"), GamebaseAuthManager.getInstance().getUserId());
    }

    /**
     * Connects to the game server and runs launching. The callback gets the launching info, or the
     * error when the server can't be reached or launching fails; only a launching without error
     * makes Gamebase initialized.
     */
    public void initialize(final Activity activity,
                           final GamebaseConfiguration configuration,
                           final GamebaseDataCallback<LaunchingInfo> callback) {
        Context context = activity.getApplicationContext();
        setActivity(activity);
        this.configuration = configuration;
        // Cleared first, so a repeated initialize reports not initialized until its own launching
        // succeeds.
        initialized = false;

        // Opened first in the sequence, since until then PreferencesUtil reads give defaults and
        // writes are dropped.
        PreferencesUtil.Companion.initialize(context);
        LogPolicyManager.applyLogPrefix();
        LifecycleTracker.getInstance().startTracking(activity.getApplication());
        NetworkStatusManager.getInstance().initialize(context);
        // Calling initialize again adds the same object again; the listener set keeps it once.
        debugConfiguration.addDebugModeListener(logPolicyManager);

        final GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        GamebaseException error = webSocket.initialize(context, getServerUrls(configuration.getZoneType()));
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        webSocket.connect(connectError -> mainHandler.post(() -> {
            if (connectError != null) {
                callback.onCallback(null, connectError);
                return;
            }
            LaunchingManager launchingManager = LaunchingManager.getInstance();
            launchingManager.initialize(configuration.isPopupEnabled());
            // Log policy, socket and contact page are registered before startLaunching, so they
            // are in place for its first update.
            launchingManager.addListener(logPolicyManager);
            launchingManager.addListener(webSocket);
            launchingManager.addListener(contact);
            GamebaseAuthManager.getInstance().addAuthTokenUpdateListener(launchingManager);
            launchingManager.startLaunching(activity, (info, launchingError) -> {
                initialized = launchingError == null;
                callback.onCallback(info, launchingError);
            });
        }));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LaunchingManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private static List<String> getServerUrls(String zoneType) {
        // A JVM system property, when present, overrides the zone entirely and yields a one-item
        // list.
        String url = System.getProperty(GSLB_URL_PROPERTY);
        if (url != null) {
            return Collections.singletonList(url);
        }
        // Zone names compare without case, so "ALPHA" and "Alpha" both pick the alpha list; null,
        // "real" or any other value gets the real list.
        if ("alpha".equalsIgnoreCase(zoneType)) {
            return Arrays.asList(Config.ALPHA_GSLB_URLS);
        }
        if ("beta".equalsIgnoreCase(zoneType)) {
            return Arrays.asList(Config.BETA_GSLB_URLS);
        }
        return Arrays.asList(Config.REAL_GSLB_URLS);
    }
}
