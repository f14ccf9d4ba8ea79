/*
 * Records an opt-in and turns the powerwall on. It sends insight event "859" with the OptIn
 * action, stores the card type the opt-in came from, and sets the enabled flag. Unless the opt-in
 * is silent, it then asks the listener to start the powerwall.
 */
package com.allefen.sdk.powerwall;

import android.text.TextUtils;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AppKeys;
import com.allefen.sdk.Statics;
import com.allefen.sdk.Util;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;

/**
 * NewsWall utils
 * 
 */
public class NewsWallUtil {

    private static final String LOG_TAG = NewsWallUtil.class.getName();

    public static void enablePowerWall(boolean silent, String context, PowerWallFeedAdapter.FeedCallBackListener listener, String cardType) {
        InsightEvent event = new InsightEvent("859");
        event.set("contextid", PowerWall.getPWContextId());
        // The context argument becomes the event name, and it is left out when null or empty.
        if (!TextUtils.isEmpty(context)) {
            event.set("name", context);
        }
        event.set("source", Util.isKeyguardLocked() ? "lockscreen" : "homescreen");
        event.set("action", PowerWall.OverlayInsightParams.Action.OptIn.toString());
        Insights.send(event);
        // Stores the card type string as given; a later opt-in overwrites it.
        SharedPrefs.put(AppKeys.OPT_IN_PREFERENCE, cardType);
        PowerWallOptinUtil.setPowerWallEnabled(true);

        // start the powerwall only when not opted in silently
        if (listener != null && !silent) {
            // Starts with the application context from Statics rather than a caller's context.
            listener.startPowerWall(Statics.appContext());
        }
    }

}
