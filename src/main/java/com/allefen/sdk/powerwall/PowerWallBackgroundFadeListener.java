/*
 * Second stage of the background swap: when updateBackground's first fade on backgroundScene ends,
 * this listener starts another 2000 ms fade-in after a 300 ms delay. That fade's
 * PowerWallBackgroundRecycleListener installs the new bitmap when it starts.
 */
package com.allefen.sdk.powerwall;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class PowerWallBackgroundFadeListener implements Animation.AnimationListener
{

    final PowerWall wall;
    /**
     * Newly fetched bitmap; it is passed on to the recycle listener, which copies it and then
     * recycles it.
     */
    final Bitmap background;

    PowerWallBackgroundFadeListener(PowerWall wall, Bitmap background)
    {
        super();
        this.wall = wall;
        this.background = background;
    }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(wall.mContext, android.R.anim.fade_in);
            fadeInAnimation.setDuration(2000);
            fadeInAnimation.setStartOffset(300);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setAnimationListener( new PowerWallBackgroundRecycleListener( this ));

            wall.backgroundScene.startAnimation(fadeInAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }
}
