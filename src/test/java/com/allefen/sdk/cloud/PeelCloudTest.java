/*
 * Checks cloud-backed card and news fetching against the stub server, and how
 * PowerWallCardsManager stores, expires and round-trips cards. Also covers the disk cache size
 * rule and region substitution in URLs. update() turns the callback API into a future and runs the
 * looper until it completes.
 */
package com.allefen.sdk.cloud;

import android.app.Application;

import com.allefen.sdk.Cards;
import com.allefen.sdk.GameCard;
import com.allefen.sdk.PowerWallCard;
import com.allefen.sdk.R;
import com.allefen.sdk.model.News;
import com.allefen.sdk.powerwall.NewsCard;
import com.allefen.sdk.powerwall.PowerWallCardsManager;
import com.allefen.sdk.util.CountryCode;
import com.allefen.sdk.util.Json;
import com.allefen.sdk.util.UserCountry;
import com.allefen.testing.StubCloudRule;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import retrofit2.Response;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PeelCloudTest {

    @Rule
    public StubCloudRule cloud = new StubCloudRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PowerWallCardsManager cards = PowerWallCardsManager.getInstance();

    private Cards update(CountryCode cc) {
        CompletableFuture<Cards> got = new CompletableFuture<>();
        // A failed update completes with null so tests can assert failure. The fetch time 42 is
        // read back later.
        cards.updateLatestCards(cc, 42L, (ok, result, msg) -> got.complete(ok ? result : null));
        StubCloudRule.waitUntil("cards", got::isDone);
        return got.join();
    }

    @Test
    public void cardsOfTheDeviceCountryAreStoredAndReturnedWithKeyAndSecret() throws Exception {
        CountryCode cc = UserCountry.getDeviceCountryCode(app);
        File f = new File("stubs/cloud/data/cards/" + cc + ".json");
        // The expected body is the stub file for the device country, or an empty card list when
        // there is none. Its {base} placeholder is replaced with the stub server's address.
        String want = f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "{cards:[]}";
        Object stub = JsonParser.parseString(want.replace("{base}", "http://127.0.0.1:18089"));
        // JSON trees are compared, so field order and formatting do not matter.
        assertEquals(stub, Json.gson().toJsonTree(update(cc)));
        assertEquals(stub, Json.gson().toJsonTree(cards.getLatestCards()));
        assertEquals(42L, cards.getCardsFetchTime());
        assertTrue(cloud.server.requests.contains("/powerwall/cards?country=" + cc));
        // The server records each request's credentials as key:secret.
        assertTrue(cloud.server.credentials.contains(app.getString(R.string.cloud_api_key) + ":"
                + app.getString(R.string.cloud_api_secret)));
    }

    @Test
    public void failedCardsUpdateReportsFailureAndKeepsTheStoredCards() {
        Cards old = new Cards(List.of(JsonParser.parseString("{type:Game,id:old}").getAsJsonObject()));
        PowerWallCardsManager.TestAccess.injectTestData(old, 7L);
        // With the server down the update fails, and both the seeded cards and fetch time 7 must
        // survive.
        cloud.server.stop();
        assertNull(update(CountryCode.US));
        assertEquals("old", cards.getLatestCards().getPowerWallCards().get(0).getId());
        assertEquals(7L, cards.getCardsFetchTime());
    }

    @Test
    public void newsComesForAKnownIdAndFailsForAnUnknownOne() throws Exception {
        CountryCode cc = UserCountry.getDeviceCountryCode(app);
        NewsResourceClient client = PeelCloud.getNewsResourceClient(app);
        News news = client.getNews("n-102", cc).execute().body();
        assertEquals("n-102", news.getId());
        assertEquals("Local team wins the final", news.getTitle());
        assertTrue(news.getContent().startsWith("After a goalless ninety minutes"));
        // An unknown id gives an unsuccessful response rather than an exception.
        Response<News> unknown = client.getNews("n-999", cc).execute();
        assertFalse(unknown.isSuccessful());
        assertTrue(cloud.server.requests.contains("/news/n-102?country=" + cc));
    }

    @Test
    public void cardsKeepTypeAndOrderThroughThePrefsRoundTripAndOtherTypesAreLeftOut() {
        // Of six cards, only News and Game types are kept: Horoscope, a missing type and a null
        // type are dropped. The kept ones stay in order. The loop checks both the seeded object
        // and the copy read back from prefs.
        Cards seeded = Json.gson().fromJson("{cards:[{type:News,id:a,source:S,urlToImage:u},{type:Game,id:b,"
                + "description:d},{type:Horoscope,id:c},{id:e},{type:null},{type:News,id:f}]}", Cards.class);
        PowerWallCardsManager.TestAccess.injectTestData(seeded, 1L);
        for (Cards c : new Cards[]{seeded, cards.getLatestCards()}) {
            List<PowerWallCard> l = c.getPowerWallCards();
            assertEquals(3, l.size());
            NewsCard a = (NewsCard) l.get(0);
            assertEquals("a S u News", a.getId() + " " + a.getSource() + " " + a.getUrlToImage() + " " + a.getType());
            assertEquals(GameCard.class, l.get(1).getClass());
            assertEquals("b d", l.get(1).getId() + " " + l.get(1).getDescription());
            assertEquals(NewsCard.class, l.get(2).getClass());
            assertEquals("f", l.get(2).getId());
        }
    }

    @Test
    public void cardsExpireAnHourAfterTheFetchAndAreThenRemoved() {
        long t = 1_000_000_000L;
        PowerWallCardsManager.TestAccess.injectTestData(new Cards(List.of()), t);
        // One hour is 3,600,000 ms. One ms short is still valid, and at exactly one hour the cards
        // are removed and the fetch time resets to 0. After that even t itself counts as expired.
        assertFalse(cards.isCardsExpired(t + 3_599_999));
        assertNotNull(cards.getLatestCards());
        assertTrue(cards.isCardsExpired(t + 3_600_000));
        assertNull(cards.getLatestCards());
        assertEquals(0L, cards.getCardsFetchTime());
        assertTrue(cards.isCardsExpired(t));
    }

    @Test
    public void diskCacheIsTwoPercentOfThePartitionWithin5And50MiB() throws Exception {
        Method size = PeelCloud.class.getDeclaredMethod("calculateDiskCacheSize", File.class);
        size.setAccessible(true);
        File dir = app.getCacheDir();
        // partitions of 100 MiB, 1 GiB and 16 GiB in 4 KiB blocks
        long[][] cases = {{25_600, 5 << 20}, {262_144, (1L << 30) / 50}, {4_194_304, 50 << 20}};
        for (long[] c : cases) {
            ShadowStatFs.registerStats(dir, (int) c[0], 0, 0);
            assertEquals(c[1], size.invoke(null, dir));
        }
    }

    @Test
    public void regionInTheEnvBecomesItsLowerCaseNameWhateverTheLocale() {
        Locale saved = Locale.getDefault();
        // Turkish lower-cases "I" to a dotless ı, so a locale-dependent lower-casing of ASIA would
        // not give "asia".
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals("https://asia.c.test/powerwall/", PeelUrls.POWERWALL.getUrl("https://{region}.c.test", DeploymentRegion.ASIA));
            assertEquals("http://h/eu/ads/", PeelUrls.ADS.getUrl("http://h/{region}/", DeploymentRegion.EU));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
