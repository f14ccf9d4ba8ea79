/*
 * Checks that PowerWallUiUtil drops card JSON whose type is listed as not interested in
 * SharedPrefs, and that PowerWallCardsManager expires its cards one hour after the fetch.
 */
package com.allefen.sdk.powerwall;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.Cards;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PowerWallRulesTest {

    private static JsonObject card(String type) {
        JsonObject card = new JsonObject();
        card.addProperty("type", type);
        return card;
    }

    @Test
    public void onlyCardTypesMarkedNotInterestedAreFilteredOut() {
        // Only Game is marked. Cards with no type or a null type are kept, and order is preserved.
        // A null Cards gives an empty list.
        SharedPrefs.put(PowerWallUiUtil.NOT_INTERESTED, new String[]{"Game"});
        List<JsonObject> kept = Arrays.asList(card("News"), new JsonObject(), card(null));
        List<JsonObject> all = Arrays.asList(kept.get(0), card("Game"), kept.get(1), kept.get(2));
        assertEquals(kept, PowerWallUiUtil.filterCardsWithPrefs(new Cards(all)).getCardJson());
        assertTrue(PowerWallUiUtil.filterCardsWithPrefs(null).getCardJson().isEmpty());
    }

    @Test
    public void cardsExpireOneHourAfterTheirFetchAndAreThenDropped() {
        PowerWallCardsManager cards = PowerWallCardsManager.getInstance();
        long fetched = 1_700_000_000_000L;
        // With nothing seeded in this test, the manager reports its cards as expired.
        assertTrue(cards.isCardsExpired(fetched));
        PowerWallCardsManager.TestAccess.injectTestData(new Cards(Arrays.asList(card("News"))), fetched);
        assertFalse(cards.isCardsExpired(fetched + 3_599_999));
        // At exactly one hour the cards count as expired, and reading them afterwards gives null.
        assertTrue(cards.isCardsExpired(fetched + 3_600_000));
        assertNull(cards.getLatestCards());
    }
}
