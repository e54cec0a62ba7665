/*
 * Shows a non-cancellable notice dialog. Close calls onClose at once. Detail opens the notice URL
 * for a result and keeps onClose in pendingDetailClose until the host passes that result to
 * onActivityResult.
 */
package com.pridalio.android.gamebase.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.util.StringUtil;

/**
 * Shows the launching notice; a notice with a URL also offers its detail page.
 */
public class NoticePopup {
    public interface OnCloseListener {
        void onClose();
    }

    /** The request code of the detail page. */
    public static final int REQUEST_CODE_DETAIL = 0x6B02;

    /**
     * Holds onClose while the detail page is open; only the latest one is kept.
     */
    private OnCloseListener pendingDetailClose;

    public void show(final Activity activity, final LaunchingInfo.NoticeInfo notice, final OnCloseListener onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(notice.getTitle())
                .setMessage(notice.getMessage())
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> onClose.onClose());
        // The Detail button appears only for a non-empty URL.
        if (!StringUtil.isNullOrEmpty(notice.getUrl())) {
            builder.setNeutralButton("Detail", (dialog, which) -> {
                pendingDetailClose = onClose;
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getUrl())), REQUEST_CODE_DETAIL);
            });
        }
        builder.show();
    }

    /**
     * Reacts only to REQUEST_CODE_DETAIL, which differs from the launching popup's code, and
     * clears the field before calling onClose so that it runs once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DETAIL && pendingDetailClose != null) {
            OnCloseListener onClose = pendingDetailClose;
            pendingDetailClose = null;
            onClose.onClose();
        }
    }
}
