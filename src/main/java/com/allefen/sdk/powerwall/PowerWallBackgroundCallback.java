/*
 * Adapts AppThread's completion callback so that a subclass only ever receives a successfully
 * loaded bitmap.
 */
package com.allefen.sdk.powerwall;

import android.graphics.Bitmap;

import com.allefen.sdk.util.AppThread;

/**
 * Receives a loaded powerwall background; a failed load is dropped.
 */
public abstract class PowerWallBackgroundCallback implements AppThread.OnComplete<Bitmap> {

    @Override
    public void execute(boolean success, Bitmap bitmap, String message) {
        // A failure or a null bitmap stops here without calling the subclass, and the message is
        // always ignored.
        if (success && bitmap != null) {
            imageAvailableCallback(bitmap);
        }
    }

    public abstract void imageAvailableCallback(Bitmap background);
}
