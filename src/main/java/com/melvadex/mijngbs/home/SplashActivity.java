/*
 * Shows the splash layout, waits one second, then fetches a status JSON from ApiConfig's statusUrl
 * with OkHttp. Each outcome starts AlertNew with an "Aype" extra and finishes the splash.
 * Maintenance status sends "genral" with the server's title and message. Otherwise the server's
 * app.url replaces ApiConfig's baseUrl, and latest_version is passed with "checkVersion". A
 * network failure or unparsable JSON sends "final", which AlertNew shows as a connection error.
 */
package com.melvadex.mijngbs.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.common.core.ui.base.BaseActivity;

import com.melvadex.mijngbs.R;

import app.config.ApiConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        Log.d("SplashActivity", "onCreate: SplashActivity started");
        // The no-argument Handler posts to the current thread's looper, here the main thread, so
        // checkVersion starts about 1000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 1000);

    }



    public void checkVersion() {
        Log.d("SplashActivity", "checkVersion: Checking app version");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiConfig.getInstance().statusUrl)
                .build();
        // enqueue returns at once; onFailure and onResponse run later on an OkHttp worker thread,
        // not the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SplashActivity", "checkVersion: Failed to check version", e);
                Intent intent = new Intent(getApplicationContext(), AlertNew.class);
                intent.putExtra("Aype", "final");
                startActivity(intent);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Log.d("SplashActivity", "checkVersion: Version check successful");
                    String responseData = response.body().string();
                    JSONObject json = new JSONObject(responseData);
                    // latest_version is read before the status check, so a response without a
                    // version object throws JSONException and goes to the "final" path even when
                    // the app is in maintenance.
                    String version = json.getJSONObject("version").getString("latest_version");
                    // A missing "app" object or "status" key also throws JSONException here and
                    // ends in the "final" path.
                    if(json.getJSONObject("app").getString("status").equals("maintenance")){

                        String title= json.getJSONObject("app").getString("message_title");
                        String msg= json.getJSONObject("app").getString("message");

                        Intent intent = new Intent(getApplicationContext(), AlertNew.class);
                        intent.putExtra("Aype", "genral");
                        intent.putExtra("title",title);
                        intent.putExtra("msg", msg);
                        startActivity(intent);
                        finish();

                    }else{

                        String urlCustom = json.getJSONObject("app").getString("url");
                        // The server-supplied URL becomes the shared baseUrl before AlertNew
                        // starts, so later requests through ApiConfig use it; the maintenance path
                        // leaves baseUrl unchanged.
                        ApiConfig.getInstance().baseUrl=urlCustom;
                        Intent intent = new Intent(getApplicationContext(), AlertNew.class);
                        intent.putExtra("Aype", "checkVersion");
                        intent.putExtra("version", version);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    Log.e("SplashActivity", "checkVersion: Failed to parse JSON", e);
                    Intent intent = new Intent(getApplicationContext(), AlertNew.class);
                    intent.putExtra("Aype", "final");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
