/*
 * Shows one dialog, chosen by the "Aype" string extra on the launching intent. "genral" shows the
 * title and msg extras. "download" shows the optional update prompt. "checkVersion" compares the
 * installed versionName with the "version" extra and then forces an update, offers one, or goes on
 * to LoginActivity. Any other value shows a fixed connection error. Only the "Niet nu" button and
 * the up-to-date branch move the user on to login and finish this activity.
 */
package com.melvadex.mijngbs.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.common.core.ui.base.BaseActivity;

import com.melvadex.mijngbs.login.ui.LoginActivity;

import app.common.core.util.AppLogger;

public class AlertNew extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SplashActivity sends "genral", "checkVersion" or "final". "final" matches none of the
        // named cases, so it lands in the connection error branch.
        if (getIntent().getStringExtra("Aype").equals("genral")) {

            showGeneralAlert();

        } else if (getIntent().getStringExtra("Aype").equals("download")) {

            showOptionalUpdateDialog();

        }  else if (getIntent().getStringExtra("Aype").equals("checkVersion")) {

            checkAppVersion();

        } else {
            showConnectionError();
        }
    }

    /**
     * The OK listener is empty, so tapping it only dismisses the dialog and this activity stays
     * open with nothing further to do.
     */
    public void showGeneralAlert(){
        Intent intent=getIntent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(intent.getStringExtra("title"));
        builder.setMessage(intent.getStringExtra("msg"));
        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Fixed text with no retry; the button only dismisses the dialog.
     */
    public void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Verbindingsfout");
        builder.setMessage("Het is niet gelukt om verbinding te maken met de mijnPortaal server. Dit kan een tijdelijk probleem zijn. Probeer het a.u.b. over enkele minuten nogmaals. Excuses voor het ongemak");
        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Both versions are parsed as doubles and compared numerically. A newer server version leads
     * to the forced or the optional dialog, depending on the gap. An equal or older one goes
     * straight to login.
     */
    public void checkAppVersion() {

        AppLogger.log("serverV", "hello");
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String appVersionInfo = pInfo.versionName;
            // Double.parseDouble accepts only a plain number, so a version name such as 1.2.3
            // throws NumberFormatException, which the catch below does not handle.
            double appversion = Double.parseDouble(appVersionInfo);

            String newVersion = getIntent().getStringExtra("version");
            double serverVersion = Double.parseDouble(newVersion);

            AppLogger.log("kappversion", appVersionInfo);
            AppLogger.log("serverV", newVersion);
            // Example: server 1.5 against app 1.2 gives 0.3, which forces the update. Server
            // 1.3 against 1.2 gives 0.1, which makes it optional. Rounding keeps a 0.2 gap at 0.2,
            // where doubles alone give 1.4 - 1.2 = 0.19999999999999996.
            double difference = Math.round((serverVersion - appversion) * 1000) / 1000.0;
            // The strict comparison sends equal versions to login, because 1.2 against 1.2 is not
            // greater.
            if (serverVersion > appversion) {
                if (difference >= 0.2) {
                    showUpdateDialog();
                } else {
                    showOptionalUpdateDialog();
                }
            } else {
                // finish removes this activity from the back stack, so pressing back from login
                // does not return here.
                Intent intentNew = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intentNew);
                finish();
            }

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Has only an update button, so unlike the optional dialog it offers no way on to the login
     * screen.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nieuwe versie");
        builder.setMessage("Er is een nieuwe versie van de mijnPortaal app beschikbaar. Wil je deze update installeren?");
        builder.setPositiveButton("Update nu", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the download page in whatever app handles ACTION_VIEW for this URL,
                // normally a browser; the activity itself does not finish.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/app/download/"));
                startActivity(browserIntent);
            }
        });
        builder.show();
    }


    /**
     * Same text and download link as the forced dialog, plus a "Niet nu" button that continues to
     * login.
     */
    public void showOptionalUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nieuwe versie");
        builder.setMessage("Er is een nieuwe versie van de mijnPortaal app beschikbaar. Wil je deze update installeren?");
        builder.setPositiveButton("Update nu", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/app/download/"));
                startActivity(browserIntent);
            }
        });
        builder.setNegativeButton("Niet nu", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Login is started before finish so the next screen is already queued when this
                // activity closes; the dialog is then cancelled.
                Intent intentNew = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intentNew);
                finish();
                dialog.cancel();
            }
        });
        builder.show();
    }

}
