/*
 * Singleton that fetches the powerwall background photo, saves it as a JPEG at a fixed path, and
 * announces the update by broadcast. getInstance stores the given context in a static field, and
 * later Picasso loads and broadcasts use it. getBackgroundForPowerWall posts work to the UI
 * thread, which loads the photo URL into a BitmapLoader. The loader saves the bitmap, broadcasts,
 * and hands the callback a copy of it.
 */
package com.allefen.sdk.powerwall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.allefen.sdk.NetworkUtil;
import com.allefen.sdk.R;
import com.allefen.sdk.util.AppThread;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides APIs to manage powerwall background.
 *
 */
public class PowerWallBackgroundManager {

    private static final String LOG_TAG = PowerWallBackgroundManager.class.getName();

    /**
     * Fixed file at the root of external storage, computed once when the class loads.
     */
    public static final String BG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pwbg.jpg";

    /**
     * Receivers of this broadcast read KEY_IS_PERSONAL_BACKGROUND from its extras.
     */
    public static final String ACTION_BACKGROUND_UPDATE = "ACTION_PW_BACKGROUND_UPDATE";

    public static final String KEY_IS_PERSONAL_BACKGROUND = "isPersonalBackground";

    private static final PowerWallBackgroundManager backgroundManager = new PowerWallBackgroundManager();

    /**
     * Keeps a strong reference to the current Target, because Picasso holds targets only weakly
     * and an unreferenced loader could be collected before the load completes.
     */
    private BitmapLoader bitmapLoader;

    private static Context context;

    private PowerWallBackgroundManager() {
    }

    public static PowerWallBackgroundManager getInstance(Context context) {
        // Each call replaces the stored context, so the most recent caller's context is the one
        // used.
        PowerWallBackgroundManager.context = context;
        return backgroundManager;
    }

    public void getBackgroundForPowerWall(final ImageView backgroundView, final AppThread.OnComplete<Bitmap> cb) {
        AppThread.uiPost(LOG_TAG, "getting curated photo", () -> {
            if (NetworkUtil.isNetworkConnected()) {
                final String photoUrl = PowerWallUiUtil.getPowerWallBackgroundUrl();
                // The view's tag is cleared in both branches before any new image arrives.
                backgroundView.setTag(null);
                // With no URL nothing is loaded and the callback is not called.
                if (photoUrl != null) {
                    bitmapLoader = new BitmapLoader(cb);
                    Picasso.with(context).load(Uri.parse(photoUrl)).into(bitmapLoader);
                }
            } else {
                backgroundView.setTag(null);
                // Offline, the bundled default drawable is shown and the callback is not called.
                backgroundView.setImageResource(R.drawable.default_pw_morning_afternoon);
            }
        });
    }

    public void sendBackgroundUpdateBroadcast(boolean isPersonalBackground) {
        // broadcast that indicates background for powerwall is updated
        Intent bgUpdate = new Intent(ACTION_BACKGROUND_UPDATE);
        bgUpdate.putExtra(KEY_IS_PERSONAL_BACKGROUND, isPersonalBackground);
        context.sendBroadcast(bgUpdate);
    }

    public void savePowerWallBackground(Bitmap bitmap) {
        if (bitmap == null) return;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(BG_PATH));
            // Quality 100 is the highest JPEG setting; each save overwrites the previous file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * An inner class, so it can call the outer instance's save and broadcast methods.
     */
    public class BitmapLoader implements Target {

        private final AppThread.OnComplete<Bitmap> onComplete;

        public BitmapLoader(AppThread.OnComplete<Bitmap> cb) {
            this.onComplete = cb;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The file is saved even when there is no callback; the broadcast and the callback
            // happen only when one is given.
            savePowerWallBackground(bitmap);
            if (onComplete != null) {
                sendBackgroundUpdateBroadcast(false);
                // Hands over a mutable RGB_565 copy, so the callback gets a bitmap separate from
                // Picasso's, at 2 bytes per pixel with no alpha channel.
                onComplete.execute(true, bitmap.copy(Bitmap.Config.RGB_565, true),
                        "success in loading");
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (onComplete != null) {
                // On failure the saved file and the view are left untouched.
                onComplete.execute(false, null, "failure in loading");
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }
}
