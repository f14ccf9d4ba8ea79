/*
 * Holds process-wide static references to the application, its context, the server environment and
 * the current activity, each with a plain getter and setter. Nothing here sets them, so every
 * getter returns null until its setter has run.
 */
package com.allefen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.allefen.sdk.cloud.ServerEnvApp;

public class Statics {
    private static Application app;
    private static Context appContext;
    private static ServerEnvApp serverEnv;
    /**
     * The lint warning is silenced because an Activity is held in a static field. The reference
     * stays until setCurrentActivity replaces or clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;

    public static Application getApp() {
        return app;
    }

    /**
     * Returns the value it has just stored, so a caller can assign and use it in one expression.
     */
    public static Application setApp(Application appIn) {
        app = appIn;
        return app;
    }

    public static Context appContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        Statics.appContext = appContext;
    }

    public static ServerEnvApp getServerEnv() {
        return serverEnv;
    }

    public static void setServerEnv(ServerEnvApp serverEnv) {
        Statics.serverEnv = serverEnv;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        Statics.currentActivity = currentActivity;
    }
}
