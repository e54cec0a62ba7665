/*
 * Sets the SDK log level from the log policy in launching info combined with the debug-mode flag.
 * Each launching info update or setDebugMode call stores its input and applies the policy again:
 * ON gives VERBOSE, OFF gives WARN, and SDK follows the debug-mode flag. A policy that is missing,
 * unreadable or unknown falls back to SDK.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.debug.DebugModeListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launchinginfo.AbstractLaunchingInfoListener;
import com.pridalio.android.gamebase.log.LogPolicy;

final class LogPolicyManager extends AbstractLaunchingInfoListener implements DebugModeListener {
    public static final String MESSAGE_PREFIX = "TCGB";
    public static final boolean DEFAULT_SDK_LOG_ENABLED = false;
    public static final String DEFAULT_REASON = "SDK";
    public static final LogPolicy DEFAULT_POLICY = LogPolicy.SDK;
    /**
     * Debug-mode flag from setDebugMode; it matters only under the SDK policy.
     */
    private boolean sdkLogEnabled = DEFAULT_SDK_LOG_ENABLED;
    private LogPolicy policy = DEFAULT_POLICY;
    private String reason = DEFAULT_REASON;
    private boolean debugLogEnabled = false;

    public LogPolicyManager() {
    }

    public static void applyLogPrefix() {
        Logger.setMessagePrefix("LogCat", MESSAGE_PREFIX);
    }

    /**
     * Example: under the SDK policy with sdkLogEnabled false, the decision is logged at VERBOSE
     * and the level then ends at WARN.
     */
    private void applyLogPolicy() {
        boolean enabled = false;

        // VERBOSE is set before the decision is logged below. setLogLevelEnabled then keeps VERBOSE
        // when enabled or switches to WARN when disabled.
        Logger.setLogLevel(Log.VERBOSE);

        switch (policy) {
            case ON:
                enabled = true;
                Logger.d("GamebaseLogger", "Showing DebugLog is enabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
                break;
            case SDK:
                enabled = sdkLogEnabled;
                Logger.d("GamebaseLogger", "Showing DebugLog would be set by Launching LogPolicy(" + policy.name() + "), and It is because " + reason + ". EnableLog would be " + (enabled ? "ON by SDK" : "OFF by SDK"));
                break;
            case OFF:
            default:
                Logger.d("GamebaseLogger", "Showing DebugLog is disabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
        }

        setLogLevelEnabled(enabled);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo info) {
        try {
            // reason is assigned before the policy is parsed, so an unknown policy such as "FOO"
            // falls back to SDK but keeps the new reason; a null policy string makes valueOf throw
            // NullPointerException and lands in the missing-field branch.
            String policyOfInfo = info.getTcgbForceRemoteSettings().getLog().getPolicy();
            reason = info.getTcgbForceRemoteSettings().getLog().getReason();
            policy = LogPolicy.valueOf(policyOfInfo);
        } catch (java.lang.AssertionError e) {
            Logger.d("GamebaseLogger", "Failed to read policy: " + info.getTcgbForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (java.lang.IllegalArgumentException e) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: " + info.getTcgbForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (java.lang.NullPointerException e) {
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.");
            policy = DEFAULT_POLICY;
        }

        // Applied after every update, including after a fallback.
        applyLogPolicy();
    }

    @Override
    public void setDebugMode(boolean enabled) {
        // A debug-mode change applies the current policy again, so under ON or OFF it does not
        // change the level.
        sdkLogEnabled = enabled;
        applyLogPolicy();
    }

    private void setLogLevelEnabled(boolean enabled) {
        debugLogEnabled = enabled;

        if (enabled) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }
    }
}
