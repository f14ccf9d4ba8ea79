package com.allefen.sdk.powerwall;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

/**
 * Second stage of the background swap. It installs the new bitmap when its fade starts.
 */
class PowerWallBackgroundRecycleListener implements Animation.AnimationListener
    {

        final PowerWallBackgroundFadeListener outer;

        PowerWallBackgroundRecycleListener(PowerWallBackgroundFadeListener fadeListener)
        {
            super();
            outer = fadeListener;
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
            if (outer.wall.bitmap != null && !outer.wall.bitmap.isRecycled())
            {
                outer.wall.bitmap.recycle();
            }
            // The copy is taken before the source is recycled, because a recycled bitmap cannot be
            // copied. Only the copy stays referenced.
            outer.wall.bitmap = outer.background.copy(Bitmap.Config.RGB_565, true);
            outer.wall.backgroundScene.setImageBitmap(outer.wall.bitmap);
            if (outer.background != null && !outer.background.isRecycled())
            {
                outer.background.recycle();
            }
            outer.wall.backgroundScene.setVisibility(View.VISIBLE);
        }
    }
