/*
 * Base model of a feed card that Gson fills from the card's JSON.
 */
package com.allefen.sdk;

/**
 * A card of the powerwall feed.
 */
public class PowerWallCard {

    /**
     * The constructor never sets id or type; they stay null unless Gson fills them from JSON.
     */
    private String id;
    private String type;
    private String title;
    private String cardTitle;
    private String description;

    public PowerWallCard(String title, String cardTitle, String description) {
        this.title = title;
        this.cardTitle = cardTitle;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    /** The card's type, as PowerWallCardType's toString. */
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getDescription() {
        return description;
    }
}
