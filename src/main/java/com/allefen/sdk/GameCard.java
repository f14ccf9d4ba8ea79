/*
 * Adds no state to PowerWallCard; Cards builds it with Gson when a card's type is Game.
 */
package com.allefen.sdk;

/**
 * A game card; its description is the URL of the game's preview image.
 */
public class GameCard extends PowerWallCard {

    public GameCard(String title, String cardTitle, String description) {
        super(title, cardTitle, description);
    }
}
