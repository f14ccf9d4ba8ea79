/*
 * Fills the wall's full-view container with either one card's detail or the settings card, using
 * one shared stateless instance. A news card appears at once from its own text and is updated in
 * place on the UI thread when its article arrives from the news resource call. The settings card
 * reads and rewrites the not-interested type list in prefs and passes Disable on to the feed
 * listener. destroy clears what renderFullView built and restores the footer text.
 */
package com.allefen.sdk.powerwall;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.GameCard;
import com.allefen.sdk.PowerWallCard;
import com.allefen.sdk.R;
import com.allefen.sdk.cloud.PeelCloud;
import com.allefen.sdk.model.News;
import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.UserCountry;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a card in full, and the settings card, in the wall's full view.
 */
public class PowerWallFullViewRenderer {

    private static final String LOG_TAG = PowerWallFullViewRenderer.class.getName();

    private static final PowerWallFullViewRenderer renderer = new PowerWallFullViewRenderer();

    public static PowerWallFullViewRenderer getInstance() {
        return renderer;
    }

    private PowerWallFullViewRenderer() {
    }

    /**
     * Shows the card with its own text at once; a news card's article replaces that text when it
     * arrives. The footer turns into Back and shows, then the callback runs.
     */
    public void renderFullView(Context context, PowerWallCard card, RelativeLayout fullViewLayout, TextView footerCloseButton,
                               LinearLayout swipeDismissLayout, RelativeLayout closeButtonBorder, AppThread.OnComplete<Void> onComplete) {
        // Clearing first leaves only one full view in the container, even when a card is opened
        // twice.
        fullViewLayout.removeAllViews();
        // Inflated against the container to get its layout params, but attached only after the
        // fields are filled.
        View view = LayoutInflater.from(context).inflate(R.layout.pw_full_view, fullViewLayout, false);
        final TextView title = view.findViewById(R.id.full_view_title);
        final TextView source = view.findViewById(R.id.full_view_source);
        final TextView body = view.findViewById(R.id.full_view_body);
        final ImageView image = view.findViewById(R.id.full_view_image);
        title.setText(card.getTitle());
        if (card instanceof NewsCard) {
            source.setText(((NewsCard) card).getSource());
            body.setText(card.getDescription());
            showImage(context, image, ((NewsCard) card).getUrlToImage());
            // Called after the card's own text is set, so that text stays shown until the article
            // call succeeds, and stays for good if it fails.
            fetchArticle(context, card.getId(), title, source, body, image);
        } else {
            source.setVisibility(View.GONE);
            // A game card shows its card title as the body and takes the image URL from its
            // description; any other non-news type shows its description and hides the image.
            body.setText(card instanceof GameCard ? card.getCardTitle() : card.getDescription());
            showImage(context, image, card instanceof GameCard ? card.getDescription() : null);
        }
        fullViewLayout.addView(view);
        fullViewLayout.setVisibility(View.VISIBLE);

        footerCloseButton.setText(R.string.command_back);
        footerCloseButton.setVisibility(View.VISIBLE);
        swipeDismissLayout.setVisibility(View.VISIBLE);
        closeButtonBorder.setVisibility(View.VISIBLE);
        // Runs on the caller's thread with no result, after the footer has been switched; the
        // article fetch may still be pending.
        if (onComplete != null) {
            onComplete.execute(true, null, "full view rendered");
        }
    }

    private static void showImage(Context context, ImageView image, String url) {
        // A null or empty URL hides the image view; otherwise the view is made visible and Picasso
        // loads the URL into it asynchronously.
        if (TextUtils.isEmpty(url)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            Picasso.with(context).load(Uri.parse(url)).into(image);
        }
    }

    private static void fetchArticle(final Context context, String id, final TextView title, final TextView source,
                                     final TextView body, final ImageView image) {
        // A card without an id keeps its own text, and no request is made.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        PeelCloud.getNewsResourceClient(context).getNews(id, UserCountry.getDeviceCountryCode(context)).enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                final News news = response.body();
                // An error status or an empty body only logs the HTTP code and leaves the card's
                // text in place.
                if (!response.isSuccessful() || news == null) {
                    Log.d(LOG_TAG, "article " + id + " not fetched: " + response.code());
                    return;
                }
                AppThread.uiPost(LOG_TAG, "show article", () -> {
                    // Only non-empty article fields overwrite; an article with content but no
                    // title keeps the card's title and shows the article text as the body.
                    if (!TextUtils.isEmpty(news.getTitle())) title.setText(news.getTitle());
                    if (!TextUtils.isEmpty(news.getSource())) source.setText(news.getSource());
                    if (!TextUtils.isEmpty(news.getContent())) body.setText(news.getContent());
                    if (!TextUtils.isEmpty(news.getUrlToImage())) showImage(context, image, news.getUrlToImage());
                });
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                Log.d(LOG_TAG, "article " + id + " not fetched", t);
            }
        });
    }

    /** Empties the full view and gives the footer back its swipe text. */
    public void destroy(RelativeLayout fullViewLayout, TextView footerCloseButton) {
        // Only the children and the footer text change; the container's visibility and the
        // footer's visibility stay as renderFullView left them.
        fullViewLayout.removeAllViews();
        footerCloseButton.setText(R.string.swipe_to_unlock);
    }

    /**
     * The settings card: a switch per card type that marks it not interested, and a button that
     * disables the wall.
     */
    public void renderSettingsCard(Context context, RelativeLayout fullViewLayout, final PowerWallFeedAdapter.FeedCallBackListener listener,
                                   TextView footerCloseButton) {
        fullViewLayout.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.pw_settings_card, fullViewLayout, false);
        ViewGroup switches = view.findViewById(R.id.settings_switches);
        List<String> banned = PowerWallUiUtil.notInterestedTypes();
        // One switch per constant in declaration order, so child 0 is News and child 1 is Game.
        for (final PowerWallCardType type : PowerWallCardType.values()) {
            Switch typeSwitch = new Switch(context);
            typeSwitch.setText(context.getString(R.string.not_interested_in, type.toString()));
            typeSwitch.setTextColor(context.getResources().getColor(R.color.pw_text, null));
            // The state is set before the listener is attached, so restoring the saved state
            // writes nothing to prefs.
            typeSwitch.setChecked(banned.contains(type.toString()));
            typeSwitch.setOnCheckedChangeListener((button, checked) -> setNotInterested(type, checked));
            switches.addView(typeSwitch);
        }
        // Disable only calls the listener; this class never changes the opt-in state itself.
        view.findViewById(R.id.settings_disable).setOnClickListener(v -> listener.disablePowerWall());
        fullViewLayout.addView(view);
        fullViewLayout.setVisibility(View.VISIBLE);
        footerCloseButton.setVisibility(View.VISIBLE);
    }

    private static void setNotInterested(PowerWallCardType type, boolean notInterested) {
        // Works on a fresh copy, and removing before adding keeps each type at most once: [News]
        // with Game checked becomes [News, Game], and unchecking News then gives [Game], which
        // replaces the stored array.
        List<String> banned = PowerWallUiUtil.notInterestedTypes();
        banned.remove(type.toString());
        if (notInterested) {
            banned.add(type.toString());
        }
        SharedPrefs.put(PowerWallUiUtil.NOT_INTERESTED, banned.toArray(new String[0]));
    }
}
