/*
 * Builds one pager page per powerwall card, choosing the game or the news renderer by the card's
 * class, and hands each renderer the listener so the page's buttons can reach the wall.
 */
package com.allefen.sdk.powerwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.allefen.sdk.Cards;
import com.allefen.sdk.GameCard;
import com.allefen.sdk.PowerWallCard;

import java.util.List;

/**
 * The powerwall's card pager: a page per card, rendered by the card's renderer.
 */
public class PowerWallFeedAdapter extends PagerAdapter {

    /**
     * What the cards and the settings card ask of the wall.
     */
    public interface FeedCallBackListener {
        void loadFullView(PowerWallCard powerWallCard, boolean requestedByFeeds);

        void startPowerWall(Context context);

        void disablePowerWall();
    }

    private final Context context;
    private final List<PowerWallCard> cards;
    private final FeedCallBackListener listener;

    public PowerWallFeedAdapter(Context context, Cards cards, FeedCallBackListener listener) {
        this.context = context;
        // The list returned here is the one that getCount and instantiateItem index by position.
        this.cards = cards.getPowerWallCards();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PowerWallCard card = cards.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any card that is not a GameCard is cast to NewsCard, so every other card in the list
        // must be a NewsCard or the cast throws ClassCastException.
        View page = card instanceof GameCard
                ? GameCardRenderer.getInstance().renderGameCard(context, inflater, (GameCard) card, listener)
                : NewsCardRenderer.getInstance().renderNewsCard(context, inflater, (NewsCard) card, listener);
        // The pager expects instantiateItem to attach the page itself; the returned page is the
        // key that isViewFromObject matches by identity and that destroyItem removes.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
