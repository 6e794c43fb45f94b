/*
 * Stores the running Application in a static field during onCreate, so getContext can hand it out;
 * it returns null before then.
 */
package com.melvadex.mijngbs;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }

}
