/*
 * Filters the card feed by the not-interested types kept in prefs, and keeps the cloud's list of
 * background image URLs so a random one can be picked. The type list is read as a fresh mutable
 * copy each time, so callers can edit it and write it back. A fetch replaces the stored URL list
 * only when it succeeds.
 */
package com.allefen.sdk.powerwall;

import android.util.Log;

import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;
import com.allefen.sdk.Cards;
import com.allefen.sdk.Statics;
import com.allefen.sdk.cloud.PeelCloud;
import com.allefen.sdk.util.AppThread;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card filtering and background URLs of the powerwall.
 */
public final class PowerWallUiUtil {

    private static final String LOG_TAG = PowerWallUiUtil.class.getName();

    public static final TypedKey<Boolean> NEW_PW_USER_LOCATION_CHECK = new TypedKey<>("newPowerwallUserLocationCheck", Boolean.class);
    /** The card types the user is not interested in. */
    static final TypedKey<String[]> NOT_INTERESTED = new TypedKey<>(PowerWall.KEY_POWER_WALL_BAN, String[].class);
    static final TypedKey<String[]> BACKGROUND_URLS = new TypedKey<>("powerwallBackgroundUrls", String[].class);

    private static final Random random = new Random();

    private PowerWallUiUtil() {
    }

    /** The cards less those of a type marked not interested; empty for null. */
    public static Cards filterCardsWithPrefs(Cards cards) {
        List<String> banned = notInterestedTypes();
        List<JsonObject> kept = new ArrayList<>();
        if (cards != null) {
            for (JsonObject card : cards.getCardJson()) {
                // A card is dropped when its type text equals a stored entry, so the stored
                // entries must match Cards.typeOf texts, which the settings card writes as
                // PowerWallCardType names.
                if (!banned.contains(Cards.typeOf(card))) {
                    kept.add(card);
                }
            }
        }
        // The result is always a new Cards, even when nothing was filtered.
        return new Cards(kept);
    }

    /** The card types marked not interested. */
    static List<String> notInterestedTypes() {
        // Arrays.asList is fixed-size, so copying it into an ArrayList is what lets callers remove
        // and add; with nothing stored, the list starts empty.
        return new ArrayList<>(Arrays.asList(SharedPrefs.get(NOT_INTERESTED, new String[0])));
    }

    /** Fetches the background URL list and keeps it; the callback, if any, gets the list. */
    public static void fetchBackgroundUrls(final AppThread.OnComplete<List<String>> callback) {
        PeelCloud.getPowerWallResourceClient(Statics.appContext()).getBackgroundUrls().enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                List<String> urls = response.body();
                // A failed call keeps the previous list, while a successful empty list is stored
                // as an empty array, after which no URL can be picked.
                if (response.isSuccessful() && urls != null) {
                    SharedPrefs.put(BACKGROUND_URLS, urls.toArray(new String[0]));
                }
                if (callback != null) {
                    // The message carries the HTTP status code.
                    callback.execute(response.isSuccessful() && urls != null, urls, "background urls: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                Log.w(LOG_TAG, "fetchBackgroundUrls", t);
                if (callback != null) {
                    callback.execute(false, null, t.getMessage());
                }
            }
        });
    }

    /** One of the kept background URLs, or null when there is none. */
    public static String getPowerWallBackgroundUrl() {
        String[] urls = SharedPrefs.get(BACKGROUND_URLS);
        // The pick is uniform: with three stored URLs, nextInt(3) yields index 0, 1 or 2.
        return urls == null || urls.length == 0 ? null : urls[random.nextInt(urls.length)];
    }
}
