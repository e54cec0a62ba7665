/*
 * A minimal activity that starts Gamebase when it is created and writes the launching outcome into
 * a single TextView. The callback puts either the exception message or the status code and message
 * into that view.
 */
package com.pridalio.android.gamebase.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;

/**
 * The app's part: start Gamebase and show the launching status it answers.
 */
public class ExampleActivity extends Activity {
    /**
     * This field is package-private so that ExampleRunner can read the text shown on screen.
     */
    TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        // ExampleRunner waits until the text is no longer exactly this placeholder.
        statusView.setText("Launching...");
        setContentView(statusView);

        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder("example-app", "1.0.0")
                .setZoneType("alpha")
                .enablePopup(true)
                .build();
        GamebaseCore.getInstance().initialize(this, configuration, (launchingInfo, exception) -> {
            if (exception != null) {
                statusView.setText("Launching failed: " + exception.getMessage());
            } else {
                statusView.setText("Launching status: " + launchingInfo.getStatus().getCode() + " " + launchingInfo.getStatus().getMessage());
            }
        });
    }
}
