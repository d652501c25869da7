/*
 * Stand-in for the APICloud host engine (com.uzmap), which no registry serves: the host app's
 * Application, reachable from its modules through instance() once it has been created. Plain: it
 * loads no web app; a host (see the module example) creates the module delegates itself.
 */
package com.uzmap.pkg.uzapp;

import android.app.Application;

public class UZApplication extends Application {

    private static UZApplication instance;

    public static UZApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
