/*
 * Shows one of two blocking dialogs and reports when the user has finished with it. The status
 * dialog closes through its OK button. The update dialog starts the install page for a result and
 * keeps onClose in pendingUpdateClose until the host activity passes that result to
 * onActivityResult. Neither dialog can be cancelled, so each one ends only through its own button.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Tells the user why play is blocked, or that the app must be updated.
 */
public class LaunchingStatusPopup {
    public interface OnCloseListener {
        void onClose();
    }

    public enum RequiredUpdatePopupType {
        UNREGISTERED_CLIENT_VERSION
    }

    /** The request code of the install page opened by the update button. */
    public static final int REQUEST_CODE_UPDATE = 0x6B01;

    /**
     * Holds the update dialog's onClose between the button press and the returning result. Only
     * one is kept, so a second press replaces the first.
     */
    private OnCloseListener pendingUpdateClose;

    /** Shows the status message when the status blocks play; otherwise closes at once. */
    public void show(Activity activity, LaunchingInfo info, final OnCloseListener onClose) {
        LaunchingStatus status = info.getStatus();
        if (GamebaseCore.isPlayable(status.getCode())) {
            onClose.onClose();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(status.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onClose.onClose())
                .show();
    }

    /** The update button opens the install URL; the popup closes when that page returns. */
    public void show(final Activity activity, final UpdateInfo updateInfo, RequiredUpdatePopupType type, final OnCloseListener onClose) {
        new AlertDialog.Builder(activity)
                .setMessage(updateInfo.getMessage())
                .setCancelable(false)
                .setPositiveButton("Update", (dialog, which) -> {
                    // onClose is stored before the page starts, so that the result, which comes
                    // back later on the activity, can find it.
                    pendingUpdateClose = onClose;
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getInstallUrl())), REQUEST_CODE_UPDATE);
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this popup's request code is handled, so a host can pass every result here. The
        // field is cleared before the call, so a repeated result does not call onClose twice.
        if (requestCode == REQUEST_CODE_UPDATE && pendingUpdateClose != null) {
            OnCloseListener onClose = pendingUpdateClose;
            pendingUpdateClose = null;
            onClose.onClose();
        }
    }
}
