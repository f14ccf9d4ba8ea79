/*
 * Fetches the powerwall cards from the news service and caches them in the default
 * SharedPreferences as Gson JSON, together with a fetch timestamp. updateLatestCards writes the
 * cache only for a successful, non-null response and only when a callback is supplied.
 * getLatestCards and getCardsFetchTime read the cache back. isCardsExpired treats it as valid for
 * one hour after the stored fetch time and clears it once that hour has passed. TestAccess lets
 * tests write or wipe the cache directly.
 */
package com.allefen.sdk.powerwall;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.allefen.prefs.TypedKey;
import com.allefen.sdk.Cards;
import com.allefen.sdk.Statics;
import com.allefen.sdk.cloud.PeelCloud;
import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.CountryCode;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PowerWallCardsManager {

    private static final String LOG_TAG = PowerWallCardsManager.class.getName();

    private static final PowerWallCardsManager CARDS_MANAGER = new PowerWallCardsManager();

    /**
     * The cards JSON and the fetch time are stored under these two key names in the default
     * preferences.
     */
    private static final TypedKey<Cards> LATEST_CARDS = new TypedKey<>("latestPowerwallCards", Cards.class);

    private static final TypedKey<Long> CARDS_FETCH_TIME = new TypedKey<>("latestPowerwallCardsFetchtime", Long.class);

    public static PowerWallCardsManager getInstance() {
        return CARDS_MANAGER;
    }


    /**
     * The caller's curTimeInMs, not the response time, is stored as the fetch time, so expiry
     * counts from when the caller says the fetch began.
     */
    public void updateLatestCards(CountryCode cc, final long curTimeInMs, final AppThread.OnComplete<Cards> onComplete) {
        PeelCloud.getNewsResourceClient(Statics.appContext()).getPowerwallCards(cc).enqueue(new Callback<Cards>() {
            @Override
            public void onResponse(Call<Cards> call, Response<Cards> response) {
                // All three failure paths report false with the same message: a non-2xx response,
                // an empty body and a network error.
                if (response.isSuccessful()) {
                    Cards result = response.body();
                    if (onComplete != null) {
                        // The cache is written before the callback runs, so the callback can
                        // already read the new cards.
                        if (result != null) {
                            putCardsToPreference(result, curTimeInMs);
                            onComplete.execute(true, result, "request success");
                        } else {
                            onComplete.execute(false, null, "request failure");
                        }
                    }
                } else {
                    Log.d(LOG_TAG, "updateLatestCards - failed");
                    if (onComplete != null) {
                        onComplete.execute(false, null, "request failure");
                    }
                }
            }

            @Override
            public void onFailure(Call<Cards> call, Throwable t) {
                if (onComplete != null) {
                    onComplete.execute(false, null, "request failure");
                }
            }
        });
    }

    private static void putCardsToPreference(Cards cards, long fetchtime) {
        // put card to preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Statics.appContext());
        final SharedPreferences.Editor editor = preferences.edit();
        // Uses a fresh default Gson, and getLatestCards parses with one configured the same way,
        // so the JSON round-trips.
        Gson gson = new Gson();
        String json = gson.toJson(cards);
        editor.putString(LATEST_CARDS.getName(), json);
        // fetch time as epoch timestamp in ms
        editor.putLong(CARDS_FETCH_TIME.getName(), fetchtime);
        // commit writes synchronously, so the values are on disk before the method returns.
        editor.commit();
    }

    public Cards getLatestCards() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Statics.appContext());
        Gson gson = new Gson();
        // Returns null when nothing is stored or when the stored JSON parses to null.
        String json = preferences.getString(LATEST_CARDS.getName(), null);
        if (json != null) {
            Cards card = gson.fromJson(json, LATEST_CARDS.getTypeOfValue());
            Log.d(LOG_TAG, "getLatestCards - card:" + (card != null));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    public long getCardsFetchTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Statics.appContext());
        // Returns 0 when no fetch has been stored.
        return preferences.getLong(CARDS_FETCH_TIME.getName(), 0L);
    }

    private static void clearCards() {
        // remove cards from preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Statics.appContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(LATEST_CARDS.getName());
        editor.remove(CARDS_FETCH_TIME.getName());
        editor.commit();
    }

    /**
     * Example: cards fetched at 10:15:00 are still valid at 11:14:59, which returns false; from
     * 11:15:00 on the cache is cleared and true is returned. With no cached cards the result is
     * true.
     */
    public boolean isCardsExpired(long currentTimeInMillis) {
        Log.d(LOG_TAG, "isCardsExpired - getLatestCards():" + (getLatestCards() != null));
        if (getLatestCards() != null) {
            long fetchtimeAsInMillis = getCardsFetchTime();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(fetchtimeAsInMillis);
            cal.add(Calendar.HOUR_OF_DAY, 1);

            if (currentTimeInMillis >= cal.getTimeInMillis()) {
                clearCards();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets tests set up or wipe the cache without a network call.
     */
    public static final class TestAccess {
        public static void injectTestData(Cards cards, long fetchTime) {
            putCardsToPreference(cards, fetchTime);
        }

        public static void reset() {
            clearCards();
        }
    }
}
