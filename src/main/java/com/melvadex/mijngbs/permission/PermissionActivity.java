/*
 * Shows a screen that asks for camera and storage permission before opening the web app. It copies
 * the web URL, action URL and token from its launch intent. Every path, whether the user declines,
 * grants or is refused, ends in openWebApp, which passes those three values on and finishes this
 * screen. Request code 12 links the permission request to its result handler.
 */
package com.melvadex.mijngbs.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.core.ui.base.BaseActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvadex.mijngbs.R;
import com.melvadex.mijngbs.webapp.ui.WebAppActivity;

public class PermissionActivity extends BaseActivity {

    /**
     * Empty strings are the defaults kept when an extra is absent or null, so WebAppActivity
     * always receives non-null values.
     */
    public String actionUrl = "", webUrl = "", token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        ButterKnife.bind(this);

        readIntentExtras(getIntent());
    }

    public final void readIntentExtras(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("action_url")) {
                String url = intent.getStringExtra("action_url");

                if (url != null) {
                    this.actionUrl = url;
                }
            }

            if (intent.hasExtra("web_url")) {
                String url = intent.getStringExtra("web_url");

                if (url != null) {
                    this.webUrl = url;
                }
            }

            if (intent.hasExtra("token")) {
                String token = intent.getStringExtra("token");

                if (token != null) {
                    this.token = token;
                }
            }
        }
    }

    @OnClick(R.id.not_now_btn)
    public void notNowClicked() {
        openWebApp();
    }

    public final void openWebApp() {
        Intent intent = new Intent(getApplicationContext(), WebAppActivity.class);
        intent.putExtra("web_url", this.webUrl);
        intent.putExtra("token", this.token);
        intent.putExtra("action_url", this.actionUrl);
        // If a WebAppActivity is already in the task, CLEAR_TOP removes the screens above it;
        // finish then drops this screen so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.ask_permission_btn)
    public void askPermissionClicked() {
        // Requests both permissions if either one is missing; when both are already granted, no
        // dialog appears and the web app opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    12);
        } else {
            openWebApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Both results must be granted. Index 0 is the camera and index 1 is storage, matching
            // the order of the request array, and any length below 2 counts as denied.
            case 12: {
                // The result arrays are empty when the request was interrupted
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    openWebApp();
                } else {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    /**
     * The dialog only informs: its OK button still opens the web app, while cancelling it with
     * back or an outside tap leaves the user on this screen.
     */
    public final void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.permission_denied_alert_msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        openWebApp();
                    }
                })
                .show();
    }
}
