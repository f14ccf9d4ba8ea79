/*
 * Checks that analytics reach both back ends. A tap on the first feed card must show up as a
 * Firebase log line and as an Amplitude event. A long user property given to
 * FirebaseInsightsPlugin must arrive in Firebase in 36-character pieces. Tagged shared preferences
 * must become user properties in both back ends. The Firebase side is read from log lines written
 * under the FirebaseAnalytics tag. The Amplitude side is polled with waitUntil, and only rows
 * after the id noted before acting are searched.
 */
package net.quanevio.analytics;

import android.app.Activity;
import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AppKeys;
import com.allefen.sdk.OverlayActivity;
import com.allefen.sdk.R;
import com.allefen.sdk.powerwall.PowerWallOptinUtil;
import com.allefen.testing.StubCloudRule;
import com.amplitude.api.AmplitudeRows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InsightsTest {

    @Rule
    public StubCloudRule cloud = new StubCloudRule();

    /**
     * Returns only the messages, in logging order; the exact-list check below counts on this log
     * holding nothing but the current test's lines.
     */
    private static List<String> firebase() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void cardTapReachesFirebaseAndAmplitude() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(OverlayActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ViewPager pager = activity.findViewById(R.id.power_feed_viewpager);
        StubCloudRule.waitUntil("cards", () -> pager.getChildCount() > 0);
        long last = AmplitudeRows.lastId(false);
        pager.getChildAt(0).performClick();
        // This is asserted at once, with no wait, so the Firebase event must be logged during
        // performClick itself, while the Amplitude row is polled for.
        assertTrue(firebase().stream().anyMatch(m -> m.startsWith("event E859 Bundle") && m.contains("article_id=n-101")));
        StubCloudRule.waitUntil("amplitude event", () -> AmplitudeRows.after(false, last).stream()
                .anyMatch(e -> e.contains("\"event_type\":\"859\"") && e.contains("\"article_id\":\"n-101\"")));
    }

    @Test
    public void longUserPropertiesReachFirebaseInPiecesAndNullClears() {
        FirebaseInsightsPlugin plugin = new FirebaseInsightsPlugin(RuntimeEnvironment.getApplication());
        // v is 80 characters long. v.substring(44) is exactly 36 long and stays one property,
        // while v itself splits into 36, 36 and 8 characters under p, p_1 and p_2.
        String v = "0123456789".repeat(8);
        plugin.setUserProperty("k", v.substring(44));
        plugin.setUserProperty("p", v);
        // Clearing k gives a single null because k was one piece. Giving p a short value first
        // nulls p_1 and p_2 and then sets p, so p itself is never nulled.
        plugin.setUserProperty("k", null);
        plugin.setUserProperty("p", "short");
        assertEquals(List.of("userProperty k=" + v.substring(44), "userProperty p=" + v.substring(0, 36),
                "userProperty p_1=" + v.substring(36, 72), "userProperty p_2=" + v.substring(72),
                "userProperty k=null", "userProperty p_1=null", "userProperty p_2=null", "userProperty p=short"), firebase());
    }

    @Test
    public void taggedPrefsBecomeUserPropertiesInBothPlugins() {
        long last = AmplitudeRows.lastId(true);
        SharedPrefs.put(AppKeys.OPT_IN_PREFERENCE, "News");
        // In Firebase the string preference arrives with its JSON quotes and the boolean arrives
        // without them. Amplitude gets both as strings under $set, and the removal as an $unset
        // with "-".
        PowerWallOptinUtil.setPowerWallEnabled(true);
        SharedPrefs.put(AppKeys.OPT_IN_MESSAGE, "untagged");
        SharedPrefs.remove(AppKeys.OPT_IN_PREFERENCE);
        assertTrue(firebase().containsAll(List.of("userProperty optInPreference=\"News\"",
                "userProperty powerwallEnabled=true", "userProperty optInPreference=null")));
        assertFalse(firebase().toString().contains("untagged"));
        StubCloudRule.waitUntil("amplitude identifies", () -> Stream.of("$set\":{\"optInPreference\":\"\\\"News\\\"\"}",
                "$set\":{\"powerwallEnabled\":\"true\"}", "$unset\":{\"optInPreference\":\"-\"}")
                .allMatch(AmplitudeRows.after(true, last).toString()::contains));
        // This runs after the wait above, so it searches the same rows that held the tagged
        // identifies.
        assertFalse(AmplitudeRows.after(true, last).toString().contains("optInMessage"));
    }
}
