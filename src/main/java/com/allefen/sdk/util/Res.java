/*
 * Static shortcuts that read strings, arrays, dimensions, colors, drawables and display metrics
 * from the resources of Statics.appContext(). Each method makes one Resources call and returns its
 * result unchanged, so an unknown id surfaces as the Resources.NotFoundException that call throws.
 */
package com.allefen.sdk.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.allefen.sdk.Statics;

/**
 * Resource helper.
 */
public class Res {

    /**
     * The args are applied as format arguments, so a string "%1$d items" with the argument 3 gives
     * "3 items".
     */
    public static String getString(@StringRes int id, Object... args) {
        return Statics.appContext().getResources().getString(id, args);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return Statics.appContext().getResources().getStringArray(id);
    }

    public static float getDimension(@DimenRes int id) {
        return Statics.appContext().getResources().getDimension(id);
    }

    /**
     * Converts to whole pixels by truncating, so 2.7px gives 2, unlike getDimensionPixelSize
     * below, which rounds.
     */
    public static int getDimensionPixelOffset(@DimenRes int id) {
        return Statics.appContext().getResources().getDimensionPixelOffset(id);
    }

    /**
     * Rounds to whole pixels and turns any non-zero size below one pixel into one, so 0.3px gives
     * 1.
     */
    public static int getDimensionPixelSize(@DimenRes int id) throws Resources.NotFoundException {
        return Statics.appContext().getResources().getDimensionPixelSize(id);
    }

    public static int getColor(@ColorRes int id) {
        return Statics.appContext().getResources().getColor(id);
    }

    public static ColorStateList getColorStateList(@ColorRes int id) {
        return Statics.appContext().getResources().getColorStateList(id);
    }

    public static Drawable getDrawable(@DrawableRes int id) throws Resources.NotFoundException {
        return Statics.appContext().getResources().getDrawable(id);
    }

    public static String getResourceTypeName(@StringRes int id) {
        return Statics.appContext().getResources().getResourceTypeName(id);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Statics.appContext().getResources().getDisplayMetrics();
    }
}
