/*
 * Routes runnables either to the main looper through a lazily made Handler or to a shared cached
 * thread pool, logging each post's tag and description at verbose level.
 */
package com.allefen.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts work to the main (UI) thread or to a background thread.
 */
public final class AppThread {

    private static final String LOG_TAG = AppThread.class.getName();

    /**
     * The cached pool starts threads as needed and reuses idle ones, so background posts don't
     * wait behind each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private static Handler uiHandler;

    private AppThread() {
    }

    /**
     * Result callback of asynchronous work.
     */
    public interface OnComplete<T> {
        void execute(boolean success, T result, String message);
    }

    private static synchronized Handler ui() {
        // Synchronized lazy creation; the handler is rebuilt whenever its looper is no longer the
        // current main looper, so posts never go to a replaced looper.
        if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper()) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static void uiPost(String tag, String description, Runnable runnable) {
        uiPost(tag, description, runnable, 0);
    }

    public static void uiPost(String tag, String description, Runnable runnable, long delayMs) {
        Log.v(LOG_TAG, tag + ": " + description);
        // Even with a delay of 0 the runnable is queued rather than run inline, including when the
        // caller is already on the UI thread.
        ui().postDelayed(runnable, delayMs);
    }

    public static void bgndPost(String tag, String description, Runnable runnable) {
        Log.v(LOG_TAG, tag + ": " + description);
        BACKGROUND.execute(runnable);
    }

    public static boolean uiThreadCheck() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
