/*
 * Drives the overlay activity end to end under Robolectric against a stubbed cloud. Each test
 * opens the wall, clicks its pages and footer, and checks visibility, footer texts, prefs,
 * broadcasts and sent insights. open waits until the pager has its adapter and then runs the
 * animations so their listeners fire. Static state survives between tests, so the pending card is
 * cleared before each test, and insights records only events sent after it is called.
 */
package com.allefen.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allefen.sdk.ads.AdManagerInterstitial;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.allefen.sdk.events.InsightsPlugin;
import com.allefen.sdk.powerwall.PowerWall;
import com.allefen.sdk.powerwall.PowerWallBackgroundManager;
import com.allefen.sdk.powerwall.PowerWallOptinUtil;
import com.allefen.sdk.powerwall.PowerWallUiUtil;
import com.allefen.testing.StubCloudRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayActivityTest {

    /**
     * Stubs the cloud for each test; the card count, article text and background width asserted
     * below come from it.
     */
    @Rule
    public StubCloudRule cloud = new StubCloudRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity a;

    @Before
    public void noPendingCard() {
        // A card left pending by the lock-screen test would otherwise open in the next test's
        // wall.
        PowerWall.setPowerWallCard(null);
    }

    private void open(Intent intent) {
        a = Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();
        // Cards load asynchronously, so the pager has no adapter until the cloud reply is handled.
        StubCloudRule.waitUntil("cards", () -> pager().getAdapter() != null);
        animate();
    }

    private void open() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private ViewPager pager() {
        return a.findViewById(R.id.power_feed_viewpager);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The insights sent from now on, each as its name and properties (one plugin, however many apps ran). */
    private static List<String> insights() {
        List<String> sent = new CopyOnWriteArrayList<>();
        // The plugin stays registered after the test because the plugin list is static; the
        // returned list receives only events sent after this call.
        Insights.addPlugin(new InsightsPlugin() {
            @Override
            public void send(InsightEvent event) {
                // Each entry is the event name, a space, and then [key=value, ...] in property
                // order.
                sent.add(event.getName() + " " + event.props());
            }

            @Override
            public void setUserProperty(String name, String value) {
            }
        });
        return sent;
    }

    /** The wall's exit ran: the dismiss broadcast went out and the activity finished. */
    private void assertDismissed() {
        animate();
        assertTrue(a.isFinishing());
        // shadowOf(app) records the broadcasts that were sent, so the dismiss action must be among
        // them.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> PowerWall.ACTION_POWER_WALL_DISMISS.equals(i.getAction())));
    }

    /** The first pager page's view with this id. */
    private View onPage(int id) {
        // Checks pager children from index 0; the loop ends only at a match, so the id must be on
        // some attached page.
        for (int i = 0; ; i++) {
            View found = pager().getChildAt(i).findViewById(id);
            if (found != null) return found;
        }
    }

    /** Runs the view animations (and so their listeners) through 5 s of looper time. */
    private void animate() {
        for (int i = 0; i < 50; i++) {
            // Robolectric doesn't draw, so each step advances every view animation to the current
            // uptime by hand, and that is what fires their start and end listeners.
            step(a.getWindow().getDecorView());
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void step(View v) {
        Animation an = v.getAnimation();
        if (an != null) an.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            step(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void wallOpensWithClockDateAndTheCloudsCards() {
        open();
        // The stub cloud supplies three cards.
        assertEquals(3, pager().getAdapter().getCount());
        assertTrue(text(R.id.time).matches("\\d{1,2}:\\d\\d [AP]M"));
        assertTrue(text(R.id.date).matches("\\S+, \\S+ \\d{1,2}"));
    }

    @Test
    public void clockShowsTwelveHourTimeWithMidnightAndNoonAsTwelve() {
        open();
        TimeZone zone = TimeZone.getDefault();
        // Target local times in minutes after midnight: 30 is 12:30 AM, 750 is 12:30 PM and 547 is
        // 9:07 AM.
        int[] minutes = {30, 750, 547};
        String[] shown = {"12:30 AM", "12:30 PM", "9:07 AM"};
        try {
            for (int i = 0; i < minutes.length; i++) {
                long day = 86_400_000L;
                // This offset moves now onto the target minute plus 5 s. With now at 10:00:00 UTC
                // and a target of 00:30, (1800000 + 5000 − 36000000) mod 86400000 gives 52205000
                // ms.
                long offset = Math.floorMod(minutes[i] * 60_000L + 5_000 - Calendar.getInstance().getTimeInMillis(), day);
                // Offsets over half a day are folded negative, so 52205000 becomes −34195000 ms,
                // about −9.5 h, which gives the same local time within a ±12 h zone.
                TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
                shadowOf(getMainLooper()).idle();
                assertEquals(shown[i], text(R.id.time));
            }
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void readMoreOpensTheArticleAndTheBackFooterClosesIt() {
        open();
        onPage(R.id.feed_read_more).performClick();
        // The body first shows the card's own text and switches to the fetched article once it
        // arrives.
        StubCloudRule.waitUntil("article", () -> text(R.id.full_view_body).startsWith("The park floats"));
        assertEquals(VISIBLE, shown(R.id.full_view_layout));
        assertEquals(a.getString(R.string.command_back), text(R.id.slide_dismiss));
        // With a full view open, the footer click closes the full view instead of dismissing the
        // wall.
        a.findViewById(R.id.swipe_dismiss_layout).performClick();
        assertEquals(GONE, shown(R.id.full_view_layout));
        assertEquals(a.getString(R.string.swipe_to_unlock), text(R.id.slide_dismiss));
        assertFalse(a.isFinishing());
    }

    @Test
    public void playNowOpensTheGameAndBackClosesIt() {
        open();
        onPage(R.id.feed_play_now).performClick();
        assertEquals(VISIBLE, shown(R.id.full_view_layout));
        assertEquals("Banana Toss", text(R.id.full_view_title));
        a.onBackPressed();
        assertEquals(GONE, shown(R.id.full_view_layout));
    }

    @Test
    public void settingsCardBansGamesFromTheNextFeedAndDisableExits() {
        open();
        a.findViewById(R.id.settings_powerwall).performClick();
        // The gear opts the wall in asynchronously before the settings card shows.
        StubCloudRule.waitUntil("opt-in from the gear", PowerWallOptinUtil::isPowerWallEnabled);
        assertEquals(VISIBLE, shown(R.id.full_view_layout));
        // Child 1 is the Game switch, following PowerWallCardType's declaration order.
        Switch game = (Switch) ((ViewGroup) a.findViewById(R.id.settings_switches)).getChildAt(1);
        assertEquals("Not interested in Game", game.getText().toString());
        game.setChecked(true);
        a.findViewById(R.id.settings_disable).performClick();
        animate();
        assertTrue(a.isFinishing());
        assertFalse(PowerWallOptinUtil.isPowerWallEnabled());
        open();
        // The reopened feed drops the game card, leaving two of the three.
        assertEquals(2, pager().getAdapter().getCount());
    }

    @Test
    public void optInOkTurnsTheWallOn() {
        open();
        assertEquals(VISIBLE, shown(R.id.news_opt_in_layout));
        a.findViewById(R.id.news_opt_in_ok_button).performClick();
        shadowOf(getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertTrue(PowerWallOptinUtil.isPowerWallEnabled());
        assertEquals(GONE, shown(R.id.news_opt_in_layout));
        assertEquals(VISIBLE, shown(R.id.swipe_dismiss_layout));
        assertEquals(GONE, shown(R.id.news_optin_footer));
        // Recording starts after the opt-in, so only insights from the page change are counted.
        List<String> sent = insights();
        pager().setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, sent.stream().filter(e -> e.startsWith("859 ") && e.contains("article_position=1")).count());
    }

    @Test
    public void swipeFooterDismissesTheWall() {
        open();
        a.findViewById(R.id.swipe_dismiss_layout).performClick();
        assertDismissed();
        assertTrue(PowerWallOptinUtil.isPowerWallEnabled());
    }

    @Test
    public void closeIconDismissesTheWallWithTheLastAdRequestTime() {
        // Taken before open, so any ad request time set during the test is at least this value.
        long before = System.currentTimeMillis();
        open();
        onPage(R.id.feed_play_now).performClick();
        // Back closes the game's full view so the close icon can be reached.
        a.onBackPressed();
        List<String> sent = insights();
        assertEquals(VISIBLE, shown(R.id.close_powerwall));
        a.findViewById(R.id.close_powerwall).performClick();
        assertDismissed();
        assertTrue(AdManagerInterstitial.adRequestedTimeInMillis >= before);
        // The first recorded insight must be 855, and because props prints as [..., uuid=...] in
        // set order, uuid must be its last property and equal the ad request time.
        assertTrue(sent.get(0).startsWith("855 ") && sent.get(0).endsWith("uuid=" + AdManagerInterstitial.adRequestedTimeInMillis + "]"));
    }

    @Test
    public void cardTappedOnTheLockScreenUnlocksAndOpensInTheNextWall() {
        open();
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        // With the keyguard locked, a tap doesn't open the card in place; the wall finishes and
        // starts PinInvokeActivity.
        keyguard.setKeyguardLocked(true);
        onPage(R.id.feed_read_more).performClick();
        assertEquals(GONE, shown(R.id.full_view_layout));
        animate();
        assertTrue(a.isFinishing());
        Intent pin = shadowOf(a).getNextStartedActivity();
        assertEquals(PinInvokeActivity.class.getName(), pin.getComponent().getClassName());
        Activity unlock = Robolectric.buildActivity(PinInvokeActivity.class, pin).setup().get();
        // After unlocking, PinInvokeActivity finishes and starts the next wall, which opens
        // straight into the tapped card's full view.
        keyguard.setKeyguardLocked(false);
        assertTrue(unlock.isFinishing());
        open(shadowOf(unlock).getNextStartedActivity());
        assertEquals(VISIBLE, shown(R.id.full_view_layout));
        assertEquals("City opens its first floating park", text(R.id.full_view_title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundLoadsFromTheCloudIsSavedShowsOnReopenAndOfflineShowsTheDefault() {
        File saved = new File(PowerWallBackgroundManager.BG_PATH);
        // A background saved by an earlier run would make the download checked here unnecessary.
        saved.delete();
        saved.getParentFile().mkdirs();
        open();
        StubCloudRule.waitUntil("background urls", () -> PowerWallUiUtil.getPowerWallBackgroundUrl() != null);
        // A time tick prompts the wall to load a background from the fetched URL list.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StubCloudRule.waitUntil("saved background", saved::isFile);
        animate();
        ImageView scene = a.findViewById(R.id.background_scene);
        // 60 is the width of the image from the stub cloud, which shows that the downloaded image
        // is the one displayed.
        assertEquals(60, ((BitmapDrawable) scene.getDrawable()).getBitmap().getWidth());

        a.finish();
        open();
        ImageView reopened = a.findViewById(R.id.background_scene);
        assertEquals(60, ((BitmapDrawable) reopened.getDrawable()).getBitmap().getWidth());

        // With no active network, the next tick falls back to the bundled default drawable.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StubCloudRule.waitUntil("default background",
                () -> shadowOf(reopened.getDrawable()).getCreatedFromResId() == R.drawable.default_pw_morning_afternoon);
    }
}
