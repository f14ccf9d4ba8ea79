/*
 * Drives the interstitial ad flow end to end against the stub cloud by opening the overlay
 * activity's card pager, tapping cards, queueing power wall opportunities and showing ads. All
 * tests share the singleton AdManagerInterstitial, which setUp empties first. setUp also records
 * the two interstitial actions from LocalBroadcastManager into a list. Assertions read
 * Robolectric's ShadowLog, where ad loads and shows are logged under the PublisherInterstitialAd
 * tag and analytics events under FirebaseAnalytics. Fills from the network are awaited with
 * StubCloudRule.waitUntil, while shows queued on the main looper are run with idle().
 */
package com.allefen.sdk.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AdUtil;
import com.allefen.sdk.AppKeys;
import com.allefen.sdk.OverlayActivity;
import com.allefen.sdk.R;
import com.allefen.sdk.powerwall.NewsCard;
import com.allefen.sdk.powerwall.Opportunity;
import com.allefen.sdk.powerwall.PowerWall;
import com.allefen.sdk.powerwall.PowerWallOptinUtil;
import com.allefen.sdk.util.Json;
import com.allefen.testing.StubCloudRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubcloud.StubCloudServer;

import android.net.Uri;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    @Rule
    public StubCloudRule cloud = new StubCloudRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AdManagerInterstitial ads = AdManagerInterstitial.getInstance();
    /**
     * Holds actions in arrival order, and the tests compare it with exact lists, so both order and
     * count matter.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        // Empties the stack first so the stack sizes asserted below count only this test's fills.
        ads.clearAdStack();
        PowerWallOptinUtil.setPowerWallEnabled(true);
        IntentFilter filter = new IntentFilter("ACTION_INTERSTITIAL_AD_LOADED");
        filter.addAction("ACTION_INTERSTITIAL_AD_CLOSED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i.getAction());
            }
        }, filter);
    }

    /**
     * Launches the app's launch intent as OverlayActivity, takes it through create, start and
     * resume, and returns its pager. The pager's children are the cards, which appear only once
     * the stub cloud has answered.
     */
    private ViewPager openWall() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(OverlayActivity.class, launch).setup().get().findViewById(R.id.power_feed_viewpager);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static boolean sent(String insight) {
        // The trailing space after the insight number keeps a shorter number from matching a
        // longer one, so "22" cannot match "226".
        return logs("FirebaseAnalytics").stream().anyMatch(m -> m.startsWith("event E" + insight + " "));
    }

    private static void idle() {
        // Runs only the main-looper tasks that are already due and leaves the clock where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardTapRunsThePowerwallWaterfallIntoTheStack() {
        ViewPager pager = openWall();
        StubCloudRule.waitUntil("cards", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // Both counts must reach 3, which ties each stacked ad to exactly one loaded broadcast.
        StubCloudRule.waitUntil("3 fills", () -> ads.getAdStackSize() == 3 && broadcasts.size() == 3);
        // The waterfall request must be for the interstitial unit type and carry the power wall
        // source.
        assertTrue(cloud.server.requests.stream().anyMatch(r -> r.startsWith("/ads/waterfall?adUnitType=INTERSTITIAL") && r.contains("source=powerwall")));
        // binary search over the floors 0.5..2.5: the middle first, then up after each fill
        assertEquals(List.of("load /1000/pw/floor-150", "load /1000/pw/floor-200", "load /1000/pw/floor-250"), logs("PublisherInterstitialAd"));
        assertEquals(Collections.nCopies(3, "ACTION_INTERSTITIAL_AD_LOADED"), broadcasts);
        assertTrue(sent("226") && sent("222"));
    }

    @Test
    public void twoQuickTapsBothFillTheirWaterfalls() throws Exception {
        ViewPager pager = openWall();
        StubCloudRule.waitUntil("cards", () -> pager.getChildCount() > 1);
        pager.getChildAt(0).performClick();
        pager.getChildAt(1).performClick();
        // both answers arrive before the main thread runs their first loads
        long end = System.currentTimeMillis() + 10_000;
        // Polls in real time without idling the looper, so the first loads of both waterfalls stay
        // queued on the main thread until waitUntil below runs it.
        while (logs(AdManagerInterstitial.class.getName()).stream().filter(m -> m.startsWith("Start interstitial")).count() < 2
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The extra 200 ms gives both waterfall answers time to arrive before the main looper
        // starts running their loads.
        Thread.sleep(200);
        // Six is three fills per waterfall, so neither tap's waterfall displaced the other.
        StubCloudRule.waitUntil("6 fills", () -> ads.getAdStackSize() == 6);
    }

    @Test
    public void openingACardFromTheFeedShowsTheTopAdWithinTheWaits() {
        // Fills the stack with three ads, so that the next step finds an ad ready to show.
        PowerWall.putPowerWallOpportunityInQueueAndRequestAd(app, false);
        StubCloudRule.waitUntil("3 fills", () -> ads.getAdStackSize() == 3);
        int opportunities = Opportunity.getCount();
        long t0 = System.currentTimeMillis();
        PowerWall.setPowerWallCard(new NewsCard("title", "card", "text"));
        // Opening the wall with a card set shows the top-floor ad, and the test then waits for the
        // closed broadcast.
        openWall();
        StubCloudRule.waitUntil("close", () -> broadcasts.contains("ACTION_INTERSTITIAL_AD_CLOSED"));
        long t1 = System.currentTimeMillis();
        assertEquals(List.of("show /1000/pw/floor-250"), shows());
        assertTrue(sent("227") && sent("225"));
        assertEquals(2, ads.getAdStackSize());
        assertEquals(opportunities - 1, Opportunity.getCount());
        assertEquals(1, FrequencyCapEnforcer.getInstance().getImpressionCount(t1));
        long global = SharedPrefs.get(AppKeys.INTERSTITIAL_GLOBAL_WAIT);
        // The global wait is set 30 s after the show, so it must fall between t0 + 30 s and t1 +
        // 30 s.
        assertTrue(global >= t0 + 30_000 && global <= t1 + 30_000);
        assertTrue(SharedPrefs.get(AppKeys.POWERWALL_SOURCE_WAIT) >= t0);

        AdUtil.showInterstitial(app); // the global wait holds
        // Each following pair clears one block and sets another: first the source wait alone, then
        // the daily cap of 1 already reached, then the preview skip flag. The count of shows stays
        // at one until all of them are lifted.
        SharedPrefs.put(AppKeys.INTERSTITIAL_GLOBAL_WAIT, 0L);
        SharedPrefs.put(AppKeys.POWERWALL_SOURCE_WAIT, Long.MAX_VALUE);
        AdUtil.showInterstitial(app);
        SharedPrefs.put(AppKeys.POWERWALL_SOURCE_WAIT, 0L);
        SharedPrefs.put(FrequencyCapEnforcer.GLOBAL_MAX_ADS_PER_DAY, 1);
        AdUtil.showInterstitial(app);
        SharedPrefs.put(FrequencyCapEnforcer.GLOBAL_MAX_ADS_PER_DAY, 2);
        PowerWall.isSkipAdForPreview = true;
        AdUtil.showInterstitial(app);
        idle();
        assertEquals(1, shows().size());
        PowerWall.isSkipAdForPreview = false;
        AdUtil.showInterstitial(app);
        idle();
        // The second show takes the next floor down, 200, from the two ads that were left.
        assertEquals(List.of("show /1000/pw/floor-250", "show /1000/pw/floor-200"), shows());
    }

    @Test
    public void showingTwiceShowsTheNextAdOfTheStack() {
        PowerWall.putPowerWallOpportunityInQueueAndRequestAd(app, false);
        StubCloudRule.waitUntil("3 fills", () -> ads.getAdStackSize() == 3);
        ads.showInterstitial(InterstitialSource.POWERWALL, true, app);
        idle();
        ads.showInterstitial(InterstitialSource.POWERWALL, true, app);
        idle();
        // Each show takes the highest floor still stacked, so three fills minus two shows leaves
        // one ad.
        assertEquals(List.of("show /1000/pw/floor-250", "show /1000/pw/floor-200"), shows());
        assertEquals(1, ads.getAdStackSize());
    }

    @Test
    public void aProviderOfAnotherTypeCountsAsNoFill() throws Exception {
        // A waterfall with three providers where binary search starts at the middle one, "mid",
        // whose type OTHER cannot load. That counts as no fill, so the search moves down to "low",
        // which fills. No floor lies between low and mid, so the waterfall ends after one fill,
        // and "high" and "mid" are never loaded.
        File dir = Files.createTempDirectory("waterfall").toFile();
        Files.writeString(new File(dir, "waterfall.json").toPath(), "{\"binarySearch\":true,\"adProviders\":["
                + "{\"placementIds\":[\"low\"],\"providerType\":\"ADEX\",\"adFloor\":1,\"expirationTimeInSeconds\":60},"
                + "{\"placementIds\":[\"mid\"],\"providerType\":\"OTHER\",\"adFloor\":2},"
                + "{\"placementIds\":[\"high\"],\"providerType\":\"ADEX\",\"adFloor\":3}]}");
        // Replaces the rule's server with one that serves this directory on the same port, so the
        // app's configured URL reaches it. The rule's after() then stops the replacement.
        cloud.server.stop();
        cloud.server = StubCloudServer.start(Uri.parse(app.getString(R.string.cloud_base_url)).getPort(), dir);
        ads.loadInterstitial(InterstitialSource.POWERWALL, false, app);
        StubCloudRule.waitUntil("fill", () -> ads.getAdStackSize() == 1);
        assertEquals(List.of("load low"), logs("PublisherInterstitialAd"));
    }

    @Test
    public void aShowAskedForDuringTheLoadFollowsTheFillAndUsesTheAdUp() {
        // Asks for "pending" to be shown while its load is still queued. idle() then runs the
        // loads, and the pending show follows its fill. The later show of "ready" happens at once
        // and leaves it no longer loaded.
        DfpInterstitialAdController pending = ad("pending", 1, 60, null), ready = ad("ready", 1, 60, null);
        pending.showInterstitial(app);
        idle();
        ready.showInterstitial(app);
        assertFalse(ready.isLoaded());
        assertEquals(List.of("show pending", "show ready"), shows());
    }

    private static List<String> shows() {
        return logs("PublisherInterstitialAd").stream().filter(m -> m.startsWith("show")).collect(Collectors.toList());
    }

    @Test
    public void binarySearchMovesUpOnFillAndDownOnNoFill() {
        // Floors 5, 1, 3, 2, 4 sort to 1 through 5, and binary search starts at the middle one, 3.
        // A no-fill moves down to 1, and a fill then moves up to 2. The next fill finds nothing
        // between 2 and 3 and returns null after three attempts. Without binary search, the first
        // provider comes first, and it is floor 5.
        String providers = ",\"adProviders\":[{\"adFloor\":5},{\"adFloor\":1},{\"adFloor\":3},{\"adFloor\":2},{\"adFloor\":4}]}";
        AdWaterfallQueue q = new AdWaterfallQueue(Json.gson().fromJson("{\"binarySearch\":true" + providers, AdWaterfall.class), "g", 0, 0);
        assertEquals(3f, q.getCurrentAdProvider().getAdFloor(), 0);
        assertEquals(1, q.getAdAttemptNumber());
        assertNull(q.getPreviousAdAttemptStatus());
        assertEquals(1f, q.getNextAdProvider(false, "").getAdFloor(), 0);
        assertEquals("NoFill", q.getPreviousAdAttemptStatus());
        assertEquals(2f, q.getNextAdProvider(true, "").getAdFloor(), 0);
        assertEquals("Fill", q.getPreviousAdAttemptStatus());
        assertEquals(3, q.getAdAttemptNumber());
        assertNull(q.getNextAdProvider(true, ""));
        q = new AdWaterfallQueue(Json.gson().fromJson("{\"binarySearch\":false" + providers, AdWaterfall.class), "g", 0, 0);
        assertEquals(5f, q.getCurrentAdProvider().getAdFloor(), 0);
    }

    @Test
    public void stackDropsExpiredAdsAndShowsTheTopFloorEarliestLoadedFirst() throws Exception {
        // Reads the manager's private listener by reflection so that ads built here register in
        // its stack.
        Field f = AdManagerInterstitial.class.getDeclaredField("impressionListener");
        f.setAccessible(true);
        InterstitialAdController.ImpressionListener listener = (InterstitialAdController.ImpressionListener) f.get(ads);
        DfpInterstitialAdController low = ad("low", 1, 60, listener), expired = ad("expired", 3, 60, listener),
                b = ad("b", 2, 60, listener), a = ad("a", 2, 60, listener);
        // Runs the four queued loads. "expired" is then set to be 60 s old, which matches its 60 s
        // expiry, and "a" is set 1 ms older than "b", which has the same floor.
        idle();
        long now = System.currentTimeMillis();
        expired.setAdLoadedTimeInMillis(now - 60_000);
        a.setAdLoadedTimeInMillis(b.getAdLoadedTimeInMillis() - 1);
        // The availability check drops the expired ad, leaving low, b and a.
        assertTrue(ads.isAdAvailableInStackToShow(now));
        assertEquals(3, ads.getAdStackSize());
        // Its load is only queued, so the first show below picks among the loaded ads. That is
        // "a": floor 2, loaded earliest. The idle() then fills "top", which the second show takes,
        // leaving b and low.
        ad("top", 5, 60, listener); // fills while the show of "a" is under way
        ads.showCachedInterstitial(InterstitialSource.POWERWALL);
        idle();
        ads.showCachedInterstitial(InterstitialSource.POWERWALL);
        idle();
        assertEquals(List.of("show a", "show top"), shows());
        assertEquals(2, ads.getAdStackSize());

        long loaded = low.getAdLoadedTimeInMillis();
        // Expiry holds at exactly expiry × 1000 ms after loading, so 59,999 ms is still valid and
        // 60,000 ms is not. A null ad always counts as expired.
        assertFalse(ads.isAdExpired(loaded + 59_999, low));
        assertTrue(ads.isAdExpired(loaded + 60_000, low));
        assertTrue(ads.isAdExpired(0, null));
        DfpInterstitialAdController longLived = ad("long", 1, 3_000_000, null);
        longLived.setAdLoadedTimeInMillis(loaded);
        assertFalse(ads.isAdExpired(loaded + 60_000, longLived));
    }

    /**
     * Builds an ADEX provider with the given floor and expiry in seconds and uses the id as the
     * unit logged in "load"/"show" lines. It starts the load, which completes only when the main
     * looper runs.
     */
    private DfpInterstitialAdController ad(String id, float floor, int expiry, InterstitialAdController.ImpressionListener listener) {
        AdProvider p = Json.gson().fromJson("{\"providerType\":\"ADEX\",\"adFloor\":" + floor + ",\"expirationTimeInSeconds\":" + expiry + "}", AdProvider.class);
        DfpInterstitialAdController ad = new DfpInterstitialAdController(app, InterstitialSource.POWERWALL, p, AdController.Kind.FULL_SCREEN, id, "wf", 30, "run", null, listener);
        ad.loadAd();
        return ad;
    }
}
