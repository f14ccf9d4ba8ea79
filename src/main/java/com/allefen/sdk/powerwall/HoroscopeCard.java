package com.allefen.sdk.powerwall;

import com.allefen.sdk.PowerWallCard;

/**
 * Represents a horoscope powerwall card info
 *
 */
public class HoroscopeCard extends PowerWallCard {

    /**
     * Adds no state of its own; all fields are held by PowerWallCard.
     */
    public HoroscopeCard(String title, String cardTitle, String description) {
        super(title, cardTitle, description);
    }
}
