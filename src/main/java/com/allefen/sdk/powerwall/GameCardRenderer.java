/*
 * Singleton that inflates the game card for the powerwall feed and handles taps on it. A tap on
 * the play-now text and a tap anywhere on the card both go to playNow, and only the recorded
 * action differs. playNow sends an insight event, flags the tap in TriggerService and queues an ad
 * opportunity. If the powerwall is not yet enabled, it shows an opt-in toast and opts the user in.
 * Finally it asks the listener to open the full view of the card.
 */
package com.allefen.sdk.powerwall;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AppKeys;
import com.allefen.sdk.GameCard;
import com.allefen.sdk.PowerWallCard;
import com.allefen.sdk.R;
import com.allefen.sdk.TriggerService;
import com.allefen.sdk.Util;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.squareup.picasso.Picasso;

public class GameCardRenderer {

    private static final String LOG_TAG = GameCardRenderer.class.getCanonicalName();

    private static final GameCardRenderer gameCardRenderer = new GameCardRenderer();

    public static GameCardRenderer getInstance() {
        return gameCardRenderer;
    }

    private GameCardRenderer() {
    }


    public View renderGameCard(final Context context, LayoutInflater inflater, final GameCard game, final PowerWallFeedAdapter.FeedCallBackListener listener) {
        View gameView = inflater.inflate(R.layout.pw_game_feed, null, false);
        final TextView textTitle = gameView.findViewById(R.id.news_feed_title);
        final ImageView imageView = gameView.findViewById(R.id.game_preview);
        final TextView playNow = gameView.findViewById(R.id.feed_play_now);
        final ImageView playNowImg = gameView.findViewById(R.id.playnow);

        // Formatting with "%s" turns a null title into the text "null" instead of throwing.
        textTitle.setText(String.format("%s", game.getTitle()));

        // For game cards the description field carries the preview image URL; when it is empty no
        // load starts, and the layout's own image stays.
        if (!TextUtils.isEmpty(game.getDescription())){
            Picasso.with(context).load(Uri.parse(game.getDescription())).into(imageView);
        }

        // Both handlers pass the captured game and listener; only the action string differs,
        // PlayTapped here and CardTapped below.
        playNow.setOnClickListener(v -> playNow(context, game, PowerWall.OverlayInsightParams.Action.PlayTapped.toString(), listener));

        gameView.setOnClickListener(view -> {
            playNow(context, game, PowerWall.OverlayInsightParams.Action.CardTapped.toString(), listener);
        });

        return gameView;
    }

    public void playNow(Context context, PowerWallCard game, String action, PowerWallFeedAdapter.FeedCallBackListener listener) {

        // Event "859" is also sent by the news card and by the opt-in; the name, type, action and
        // button fields tell them apart.
        InsightEvent event = new InsightEvent("859");
        event.set("contextid", PowerWall.getPWContextId());
        event.set("name", PowerWall.OverlayInsightParams.Name.GAME.toString());
        event.set("type", PowerWall.OverlayInsightParams.Type.Card.toString());
        if (!TextUtils.isEmpty(action)) {
            event.set("action", action);
        }
        // The article id is added only for a non-null game with a non-empty id; a null game still
        // reaches loadFullView below.
        if (game != null && !TextUtils.isEmpty(game.getId())) {
            event.set("article_id", game.getId());
        }
        event.set("source", Util.isKeyguardLocked() ? "lockscreen" : "homescreen");
        event.set("buttonname", "PLAY_NOW");
        Insights.send(event);
        // Sets a static flag on TriggerService that any code reading it sees.
        TriggerService.PLAY_NOW_TAPPED = true;

        // Whether the ad is primed is checked against the current time before the opportunity is
        // queued.
        PowerWall.putPowerWallOpportunityInQueueAndRequestAd(context, AdPrime.isAdPrimeWithWaitTimeCheck(System.currentTimeMillis()));

        if (!PowerWallOptinUtil.isPowerWallEnabled()) {
            String optInMessage = SharedPrefs.get(AppKeys.OPT_IN_MESSAGE, null);
            // Prefers the stored opt-in message and falls back to the games subtitle string when
            // none is saved.
            Toast.makeText(context, optInMessage != null? optInMessage : context.getString(R.string.games_sub_title), Toast.LENGTH_LONG).show();
            // Not silent, so enablePowerWall starts the powerwall through the listener when one is
            // given.
            NewsWallUtil.enablePowerWall(false, PowerWall.getOptInModeString(), listener, PowerWallCardType.Game.toString());
        }
        if(listener != null) {
            listener.loadFullView(game, false);
        }

    }
}
