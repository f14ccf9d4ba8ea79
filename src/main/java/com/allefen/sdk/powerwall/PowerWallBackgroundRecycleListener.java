/*
 * Final stage of the background swap: when the second fade starts, it replaces the wall's bitmap
 * with a copy of the fetched one and shows it. The fade then runs over the new image, and its end
 * only logs.
 */
package com.allefen.sdk.powerwall;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

class PowerWallBackgroundRecycleListener implements Animation.AnimationListener
    {

        final PowerWallBackgroundFadeListener fadeListener;

        PowerWallBackgroundRecycleListener(PowerWallBackgroundFadeListener fadeListener)
        {
            super();
            this.fadeListener = fadeListener;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            Log.d(PowerWall.LOG_TAG, "PowerWall### background animation end ");
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Swap in a copy of the new background and release the previous bitmaps
            if (fadeListener.wall.bitmap != null && !fadeListener.wall.bitmap.isRecycled())
            {
                fadeListener.wall.bitmap.recycle();
            }
            // A mutable RGB_565 copy becomes the wall's bitmap, after which the fetched bitmap is
            // recycled; the view then holds only the copy.
            fadeListener.wall.bitmap = fadeListener.background.copy(Bitmap.Config.RGB_565, true);
            fadeListener.wall.backgroundScene.setImageBitmap(fadeListener.wall.bitmap);
            if (fadeListener.background != null && !fadeListener.background.isRecycled())
            {
                fadeListener.background.recycle();
            }
            // Makes sure the image view is shown even if it was hidden.
            fadeListener.wall.backgroundScene.setVisibility(View.VISIBLE);
        }
    }
