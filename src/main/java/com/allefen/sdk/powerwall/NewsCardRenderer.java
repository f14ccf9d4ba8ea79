/*
 * Singleton that inflates the news card for the powerwall feed and handles taps on it. The
 * read-more icon and the card itself both route to readMoreNews, and only the recorded action
 * differs. readMoreNews sends insight event "859" with the NEWS name and READ_MORE button, flags
 * the tap in TriggerService and queues an ad opportunity. If the powerwall is disabled, it opts
 * the user in and shows the stored message. It then hands the card to the listener to open the
 * full view.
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
import com.allefen.sdk.PowerWallCard;
import com.allefen.sdk.R;
import com.allefen.sdk.Statics;
import com.allefen.sdk.TriggerService;
import com.allefen.sdk.Util;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.squareup.picasso.Picasso;

public class NewsCardRenderer {

    private static final String LOG_TAG = NewsCardRenderer.class.getName();

    private static final NewsCardRenderer newsRenderer = new NewsCardRenderer();

    public static NewsCardRenderer getInstance() {
        return newsRenderer;
    }

    private NewsCardRenderer() {
    }

    public View renderNewsCard(final Context context, LayoutInflater inflater, final NewsCard news, final PowerWallFeedAdapter.FeedCallBackListener listener) {
        View newsView = inflater.inflate(R.layout.pw_news_feed, null, false);
        final TextView textTitle = newsView.findViewById(R.id.news_feed_title);
        final TextView cardTitle = newsView.findViewById(R.id.card_title);
        final TextView descText = newsView.findViewById(R.id.news_feed_description);
        final ImageView readMore = newsView.findViewById(R.id.feed_read_more);
        final ImageView imageView = newsView.findViewById(R.id.news_feed_image);
        final TextView sourceName = newsView.findViewById(R.id.feed_source_name);

        // Wraps the title in double quotes, so Storm nears coast is shown with a quote mark on
        // each side.
        textTitle.setText(String.format("\"%s\"", news.getTitle()));
        sourceName.setText(news.getSource());
        descText.setText(news.getDescription());

        // Only a null URL hides the image view; an empty string still shows the view and is passed
        // to Uri.parse.
        String imageUrl = news.getUrlToImage();

        if (imageUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(Uri.parse(imageUrl)).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // A null card title leaves whatever text the layout defines.
        if (news.getCardTitle() != null) {
            cardTitle.setText(news.getCardTitle());
        }

        readMore.setOnClickListener(v -> readMoreNews(news, PowerWall.OverlayInsightParams.Action.ReadMoreTapped.toString(), listener));

        newsView.setOnClickListener(v -> readMoreNews(news, PowerWall.OverlayInsightParams.Action.CardTapped.toString(), listener));

        return newsView;
    }

    /**
     * Takes any PowerWallCard, so the listener can receive card types other than NewsCard; a null
     * card skips only the article id.
     */
    public void readMoreNews(PowerWallCard news, String action, PowerWallFeedAdapter.FeedCallBackListener listener) {

        InsightEvent event = new InsightEvent("859");
        event.set("contextid", PowerWall.getPWContextId());
        event.set("name", PowerWall.OverlayInsightParams.Name.NEWS.toString());
        event.set("type", PowerWall.OverlayInsightParams.Type.Card.toString());
        if (!TextUtils.isEmpty(action)) {
            event.set("action", action);
        }
        if (news != null && !TextUtils.isEmpty(news.getId())) {
            event.set("article_id", news.getId());
        }
        event.set("source", Util.isKeyguardLocked() ? "lockscreen" : "homescreen");
        event.set("buttonname", "READ_MORE");
        Insights.send(event);
        TriggerService.READ_MORE_NEWS_TAPPED = true;

        // Uses the application context from Statics because this method receives no Context.
        PowerWall.putPowerWallOpportunityInQueueAndRequestAd(Statics.appContext(), AdPrime.isAdPrimeWithWaitTimeCheck(System.currentTimeMillis()));

        // Unlike the game card, the opt-in runs before the toast, and the message is read with no
        // fallback string.
        if (!PowerWallOptinUtil.isPowerWallEnabled()) {
            NewsWallUtil.enablePowerWall(false, PowerWall.getOptInModeString(), listener, PowerWallCardType.News.toString());
            Toast.makeText(Statics.appContext(),SharedPrefs.get(AppKeys.OPT_IN_MESSAGE), Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.loadFullView(news, false);
        }

    }
}
