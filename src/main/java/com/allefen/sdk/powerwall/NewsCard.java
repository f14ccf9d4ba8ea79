/*
 * A powerwall card that adds a source line and an image URL to the three texts it passes to
 * PowerWallCard; the full view renderer shows the source and hides the image when the URL is
 * empty.
 */
package com.allefen.sdk.powerwall;

import com.allefen.sdk.PowerWallCard;

/**
 * A news card: a headline with its source and image.
 */
public class NewsCard extends PowerWallCard {

    private String source;
    private String urlToImage;

    public NewsCard(String title, String cardTitle, String description) {
        super(title, cardTitle, description);
    }

    public String getSource() {
        return source;
    }

    public String getUrlToImage() {
        return urlToImage;
    }
}
