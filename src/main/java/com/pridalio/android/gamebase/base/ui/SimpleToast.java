/*
 * Shows a toast from any thread by posting the work to the activity's UI thread, where the toast
 * is created and shown.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.widget.Toast;

public final class SimpleToast {
    private SimpleToast() {
    }

    public static void showToast(final Activity activity, final String message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }
}
