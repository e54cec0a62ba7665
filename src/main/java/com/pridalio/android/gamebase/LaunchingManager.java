/*
 * Tracks the game's launching state through a LaunchingUpdateChecker and turns its results into
 * steps the user sees. startLaunching asks the checker for launching info. On failure it tells the
 * failure listeners and may show an update popup. On success it joins lifecycle tracking and shows
 * the notice popup, then the status popup, and calls the caller back only after they close. In the
 * background polling stops, in the foreground fresh info is requested, and an auth-token change
 * restarts the request. Info updates go to registered listeners, and status updates are published
 * to observers as "launching" data.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.authtoken.AuthTokenUpdateListener;
import com.pridalio.android.gamebase.base.AppLifecycle;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.config.PreferenceKeys;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launchingcheck.LaunchingUpdateChecker;
import com.pridalio.android.gamebase.launchingcheck.LaunchingUpdateDataProvider;
import com.pridalio.android.gamebase.launchinglistener.LaunchingFailedListener;
import com.pridalio.android.gamebase.launchinglistener.LaunchingInfoListener;
import com.pridalio.android.gamebase.launchinglistener.LaunchingListener;
import com.pridalio.android.gamebase.notice.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.util.StringUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Singleton that owns the launching update checker. It shows the notice and status popups during
 * startLaunching, and relays launching info, failures and status changes to listeners and
 * observers.
 */
final class LaunchingManager
        implements LaunchingUpdateDataProvider, LaunchingStatusUpdateListener, LaunchingInfoListener,
        AuthTokenUpdateListener, AppLifecycle.AppLifecycleListener
{

    /**
     * Created by initialize and null until then, which getLaunchingInfo reports as a missing
     * initialization; most other methods call it directly and need initialize first.
     */
    private LaunchingUpdateChecker updateChecker;

    /**
     * Copy-on-write set: a duplicate listener is not stored twice, and the notify loops iterate a
     * snapshot, so a listener may add or remove listeners while it is being notified.
     */
    private Set<LaunchingListener> listeners = new CopyOnWriteArraySet<>();

    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();

    private final NoticePopup noticeView = new NoticePopup();

    /**
     * Set only by initialize; when false, the status and update popups are skipped and their close
     * callbacks run at once, while the notice popup does not check this flag.
     */
    private boolean popupEnabled;

    /**
     * Loaded from preferences when the singleton is built, 0 if nothing was saved; replaced and
     * saved each time a notice popup is shown.
     */
    private long lastNoticeCheckTime = loadLastNoticeTime();

    private LaunchingManager() {
    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call through class
     * initialization.
     */
    private static class InstanceHolder {
        private static final LaunchingManager instance = new LaunchingManager();
    }

    /**
     * @return LaunchingManager
     */
    public static LaunchingManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * May run more than once: any previous checker is stopped before it is replaced, so the old
     * one does not keep polling.
     */
    void initialize(boolean popupEnabled) {
        Logger.d("GamebaseLaunching", "initialize()");

        stopUpdateCheck();

        // The manager itself is passed twice; it implements both the checker's data-provider and
        // status-listener interfaces, so it supplies token, user id and notice time and receives
        // status updates in onUpdate.
        updateChecker = new LaunchingUpdateChecker(
                120000L,
                30000L,
                this, this);
        // Registering as info listener routes each update through onLaunchingInfoUpdate to every
        // listener that implements LaunchingInfoListener.
        updateChecker.addLaunchingInfoListener(this);

        setPopupEnabled(popupEnabled);
    }

    /**
     * Also removes the lifecycle listener added after a successful startLaunching, so a return to
     * the foreground no longer requests info.
     */
    public void stop() {
        stopUpdateCheck();
        LifecycleTracker.getInstance().removeListener(this);
    }

    /**
     * @return launchingInfo
     */
    LaunchingInfo getLaunchingInfo() {
        // A null checker means initialize has not run. This returns null rather than throwing,
        // and the log says which initialization is missing.
        if (updateChecker == null) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.e("GamebaseLaunching", "The Gamebase SDK must be initialized before calling getLaunchingInfo");
            } else {
                Logger.e("GamebaseLaunching", "The GamebaseLaunching must be initialized before calling getLaunchingInfo");
            }
            return null;
        }
        return updateChecker.getLaunchingInfo();
    }
    
    /**
     * @return LaunchingStatus
     */
    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo info = getLaunchingInfo();
        if (info != null) {
            return info.getStatus();
        }
        return null;
    }

    /**
     * Returns 0 when no launching info is available, for example before initialize.
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        return status != null ? status.getCode() : 0;
    }

    /**
     * @return isSandbox
     */
    boolean isSandbox() {
        LaunchingInfo info = getLaunchingInfo();
        if (info == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }
        return "SANDBOX".equalsIgnoreCase(info.getAppTypeCode());
    }

    void clearListeners() {
        listeners.clear();
    }

    void stopUpdateCheck() {
        if (updateChecker != null) {
            updateChecker.stop();
        }
    }

    /**
     * Null is ignored, and a listener already in the set is not added again.
     */
    void addListener(LaunchingListener listener) {
        if (null == listener) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * The caller is answered only after the popups close: on failure after the update popup, on
     * success after the notice popup and then the status popup.
     */
    void startLaunching(Activity activity, GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("GamebaseLaunching", "startLaunching()");
        
        // Wraps the caller's callback: a null callback is skipped, and if it throws, launching is
        // stopped and the same callback is called again with null info and a GamebaseException of
        // code 9999 carrying the thrown exception.
        GamebaseDataCallback<LaunchingInfo> startLaunchingCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo info, GamebaseException e) {
                if (null == callback) {
                    return;
                }
                try {
                    callback.onCallback(info, e);
                } catch (Exception ex) {
                    stop();

                    ex.printStackTrace();
                    String errorMessage = "Exception from 'callback' of GamebaseLaunching.startLaunching: " + ex.getMessage() + "\n" +
                            "This problem can be occurred when Gamebase.initialize() is canceled midway.\n" +
                            "Or, an exception may have occurred in a user callback.";

                    Logger.w("GamebaseLaunching", errorMessage);

                    callback.onCallback(null, new GamebaseException("com.pridalio.android.gamebase.GamebaseLaunching",
                            9999, errorMessage, ex));
                }
            }
        };
        
        // Receives the checker's result; any exception on the success path stops launching and is
        // reported as code 9999 through the wrapper.
        GamebaseDataCallback<LaunchingInfo> onRequestGetLaunchingCompleted = new GamebaseDataCallback<LaunchingInfo>() {

            @Override
            public void onCallback(final LaunchingInfo info, final GamebaseException e) {
            try {
                if (e != null) {
                    // Launching Fail
                    notifyLaunchingFailed(e);

                    // Failure listeners hear of the error first; the caller hears of it when the
                    // popup closes, or at once if no popup is shown.
                    showUpdatePopup(activity, e, new LaunchingStatusPopup.OnCloseListener() {
                        @Override
                        public void onClose() {
                            startLaunchingCallback.onCallback(info, e);
                        }
                    });

                    return;
                }

                // Launching success
                LifecycleTracker.getInstance().addListener(LaunchingManager.this);

                // isSandbox throws when info is missing, and the catch below turns that into a
                // 9999 error; the toast itself does not wait for anything.
                if (isSandbox()) {
                    SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                }

                // Chained popups: the status popup opens only after the notice closes, and the
                // caller gets the info with no error only after the status popup closes.
                showNotice(activity, info, new NoticePopup.OnCloseListener() {
                    @Override
                    public void onClose() {
                        showLaunchingStatusPopup(activity, info, new LaunchingStatusPopup.OnCloseListener() {
                            @Override
                            public void onClose() {
                                startLaunchingCallback.onCallback(info, null);
                            }
                        });
                    }
                });
            } catch (Exception ex) {
                stop();

                ex.printStackTrace();
                String errorMessage = "Exception from 'callback' of GamebaseLaunching.startLaunching: " + ex.getMessage() + "\n" +
                        "This problem can be occurred when Gamebase.initialize() is canceled midway.";

                Logger.w("GamebaseLaunching", errorMessage);

                startLaunchingCallback.onCallback(null, new GamebaseException("com.pridalio.android.gamebase.GamebaseLaunching",
                        9999, errorMessage, ex));
            } 
            }
        };

        // Needs initialize first; the result arrives in onRequestGetLaunchingCompleted.
        updateChecker.requestLaunchingInfo(onRequestGetLaunchingCompleted);
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLaunching", "onEnterForeground()");

        // Null callback: the refreshed info reaches the manager only through the listener
        // interfaces it implements.
        updateChecker.requestLaunchingInfo(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLaunching", "onEnterBackground()");

        // Polling stops in the background; onEnterForeground starts a new request.
        stopUpdateCheck();
    }

    /**
     * Update each fields of launchingInfo if the previous cached info is expired.
     *
     * @param callback receives the launching status
     */
    void requestLaunchingStatusIfNeedUpdate(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("GamebaseLaunching", "requestGetLaunchingStatusIfNeedUpdate()");

        // While the cached info is still current, the cached status is returned at once and may be
        // null if no info was loaded; otherwise the checker fetches and answers the callback.
        if (!updateChecker.isUpdateNeeded()) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        updateChecker.requestLaunchingStatus(callback);
    }

    @Override
    public String getAccessToken() {
        return GamebaseAuthManager.getInstance().getAccessToken();
    }

    @Override
    public String getUserId() {
        return GamebaseAuthManager.getInstance().getUserId();
    }

    /**
     * Read by the checker through the data-provider interface; 0 until a notice has been shown and
     * saved.
     */
    @Override
    public long getLastCheckedNoticeTime() {
        return lastNoticeCheckTime;
    }

    @Override
    public void onAuthTokenUpdate(AuthToken oldToken, String oldPushType, String oldServiceType) {
        Logger.d("GamebaseLaunching", "onAuthTokenUpdate()");
        // An old token with a null or empty user id skips the restart; otherwise polling stops and
        // launching info is requested again.
        if (StringUtil.isNullOrEmpty(oldToken.getUserId())) {
            return;
        }
        stopUpdateCheck();
        updateChecker.requestLaunchingInfo(null);
    }


    // Feature about Observer
    @Override
    public void onUpdate(LaunchingStatus status) {
        this.notifyStatusChanged(status);
    }

    /**
     * Publishes a "launching" observer message with the status code and message; ObserverManager
     * turns it into an event and then notifies the observers.
     */
    private void notifyStatusChanged(LaunchingStatus status) {
        Logger.d("GamebaseLaunching", "onChangedLaunchingStatus()");
        ObserverData data = new ObserverData.Builder("launching")
                .code(status.getCode())
                .message(status.getMessage())
                .build();
        ObserverManager.getInstance().publish(data);
    }

    // Feature about showing popup
    
    private void showLaunchingStatusPopup(final Activity activity, final LaunchingInfo info, final LaunchingStatusPopup.OnCloseListener closeCallback) {
        // With popups disabled, the close callback runs at once so the launching chain still
        // completes.
        Logger.d("GamebaseLaunching", "showLaunchingStatusPopup()");
        
        if (!isPopupEnabled()) {
            closeCallback.onClose();
            return;
        }

        statusPopup.show(activity, info, new LaunchingStatusPopup.OnCloseListener() {
            @Override
            public void onClose() {
                Logger.v("GamebaseLaunching", "Launching status popup closed.");

                // On close, the checker's latest info is read rather than the info that was shown,
                // so a status change while the popup was open is taken into account.
                final LaunchingInfo latest = updateChecker.getLaunchingInfo();
                // If the latest status still blocks play, a new popup with a no-op close is posted
                // to the main thread; the original close callback below still runs at once, so the
                // caller gets the info while the popup reappears.
                if (!GamebaseCore.isPlayable(latest.getStatus().getCode())) {
                    // Show the status popup again while the status still blocks play.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, latest, new LaunchingStatusPopup.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    // do nothing
                                }
                            });
                        }
                    });
                }

                closeCallback.onClose();
            }
        });
    }

    /**
     * Shows the required-update popup built from the launching error; when no update info comes
     * from the error, or popups are disabled, the close callback runs immediately.
     */
    private void showUpdatePopup(Activity activity, GamebaseException e, final LaunchingStatusPopup.OnCloseListener closeCallback) {
        UpdateInfo updateInfo = UpdateInfo.from(e);
        if (updateInfo == null || !isPopupEnabled()) {
            closeCallback.onClose();
            return;
        }

        statusPopup.show(activity, updateInfo,
                LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION,
                closeCallback
        );
    }
    
    /**
     * With no notice, the callback runs at once if one is given and the check time is left
     * unchanged.
     */
    private void showNotice(Activity activity, LaunchingInfo info, final NoticePopup.OnCloseListener noticeCallback) {
        // No Notice
        if (!info.hasNoticeInfo()) {
            if (noticeCallback != null) {
                noticeCallback.onClose();
            }
            return;
        }

        // Update last checked notice time
        setLastNoticeCheckTime(System.currentTimeMillis());
        // The check time was just stored in memory and in preferences before the popup opens, so
        // it is kept after the app restarts.
        noticeView.show(activity, info.getNoticeInfo(), noticeCallback);
    }

    /**
     * Forwards the same result to both popups, status popup first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        statusPopup.onActivityResult(requestCode, resultCode, data);
        noticeView.onActivityResult(requestCode, resultCode, data);
    }

    private void setPopupEnabled(boolean enabled) {
        this.popupEnabled = enabled;
    }

    /**
     * @return popupEnabled
     */
    private boolean isPopupEnabled() {
        return this.popupEnabled;
    }

    private void setLastNoticeCheckTime(long epochMilli) {
        this.lastNoticeCheckTime = epochMilli;
        saveLastNoticeCheckTime(epochMilli);
    }

    private long loadLastNoticeTime() {
        return PreferencesUtil.Companion.getLong(PreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, 0L);
    }

    private void saveLastNoticeCheckTime(long epochMilli) {
        PreferencesUtil.Companion.putLong(PreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, epochMilli);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo info) {
        notifyLaunchingInfoUpdate(info);
    }

    /**
     * Only listeners that also implement LaunchingInfoListener are called; an exception in one is
     * logged and the loop moves on.
     */
    private void notifyLaunchingInfoUpdate(LaunchingInfo info) {
        for (LaunchingListener listener : listeners) {
            try {
                if (listener instanceof LaunchingInfoListener) {
                    ((LaunchingInfoListener) listener).onLaunchingInfoUpdate(info);
                }
            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    /**
     * Same pattern for LaunchingFailedListener; in startLaunching it runs before the update popup
     * is shown.
     */
    private void notifyLaunchingFailed(GamebaseException e) {
        for (LaunchingListener listener : listeners) {
            try {
                if (listener instanceof LaunchingFailedListener) {
                    ((LaunchingFailedListener) listener).onGetLaunchingFailed(e);
                }
            } catch (Exception ex) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launching fail event.");
                Logger.w("GamebaseLaunching", ex.getMessage());
            }
        }
    }

    /**
     * Null when there is no launching info yet, for example before initialize.
     */
    String getAppKey(String platform) {
        LaunchingInfo info = getLaunchingInfo();

        String appKey = null;
        if (info != null) {
            appKey = info.getAppKey(platform);
        }

        return appKey;
    }

}
