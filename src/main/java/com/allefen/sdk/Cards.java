/*
 * Holds powerwall cards as raw JSON objects and turns them into typed cards on demand, choosing
 * NewsCard or GameCard by each object's type field.
 */
package com.allefen.sdk;

import com.allefen.sdk.powerwall.NewsCard;
import com.allefen.sdk.powerwall.PowerWallCardType;
import com.allefen.sdk.util.Json;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of powerwall cards. Each card is kept as its JSON, so the set survives a Gson round trip
 * with every card's own fields.
 */
public class Cards {

    private List<JsonObject> cards = new ArrayList<>();

    public Cards(List<JsonObject> cards) {
        // The list is kept as given, not copied, so later changes to it show here.
        this.cards = cards;
    }

    /** The cards' JSON, in order. */
    public List<JsonObject> getCardJson() {
        // A null list yields a fresh empty list on each call, so adding to it changes nothing.
        return cards != null ? cards : new ArrayList<>();
    }

    /**
     * The cards in order: news cards as NewsCard and game cards as GameCard; cards of another type
     * are left out.
     */
    public List<PowerWallCard> getPowerWallCards() {
        List<PowerWallCard> result = new ArrayList<>();
        for (JsonObject card : getCardJson()) {
            String typeName = typeOf(card);
            // Type names are compared with the enum's toString; a card of any other type is
            // skipped, so the result can be shorter than the JSON list.
            if (PowerWallCardType.News.toString().equals(typeName)) {
                result.add(Json.gson().fromJson(card, NewsCard.class));
            } else if (PowerWallCardType.Game.toString().equals(typeName)) {
                result.add(Json.gson().fromJson(card, GameCard.class));
            }
        }
        return result;
    }

    /** A card's type, or "" when it has none. */
    public static String typeOf(JsonObject card) {
        JsonElement type = card.get("type");
        return type != null && !type.isJsonNull() ? type.getAsString() : "";
    }
}
