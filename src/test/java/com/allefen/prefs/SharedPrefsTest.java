/*
 * Checks SharedPrefs through typed keys under Robolectric: each value type round-trips, a missing
 * key gives the supplied default, puts and removes reach registered listeners, and the powerwall
 * config and interstitial waits read back what was stored.
 */
package com.allefen.prefs;

import com.allefen.sdk.AppKeys;
import com.allefen.sdk.ads.InterstitialSource;
import com.allefen.sdk.powerwall.PowerWallConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @Test
    public void eachKeyTypeRoundTripsAndListenersHearPutAndRemove() {
        List<String> heard = new ArrayList<>();
        SharedPrefs.addListener(new Prefs.EventListener() {
            public <T> void onPut(TypedKey<T> key, T value) {
                heard.add(key.getName() + "=" + value);
            }

            public <T> void onRemove(TypedKey<T> key) {
                heard.add("-" + key.getName());
            }
        });
        TypedKey<Long> l = new TypedKey<>("l", Long.class);
        TypedKey<String[]> a = new TypedKey<>("a", String[].class);
        SharedPrefs.put(l, Long.MAX_VALUE);
        SharedPrefs.put(AppKeys.MAX_AD_STACK_SIZE, 7);
        // The embedded quotes check that string values are stored verbatim.
        SharedPrefs.put(AppKeys.OPT_IN_MESSAGE, "say \"hi\"");
        SharedPrefs.put(new TypedKey<>("b", Boolean.class), true);
        SharedPrefs.put(a, new String[] {"x", "y"});
        assertEquals(Long.MAX_VALUE, (long) SharedPrefs.get(l));
        assertEquals(7, (int) SharedPrefs.get(AppKeys.MAX_AD_STACK_SIZE));
        assertEquals("say \"hi\"", SharedPrefs.get(AppKeys.OPT_IN_MESSAGE));
        assertTrue(SharedPrefs.get(new TypedKey<>("b", Boolean.class)));
        assertArrayEquals(new String[] {"x", "y"}, SharedPrefs.get(a));
        // With no config stored, getPowerWallConfig reports the start hours 8, 12, 16 and 20.
        assertArrayEquals(new int[] {8, 12, 16, 20}, PowerWallConfig.getPowerWallConfig().getStartHours());
        SharedPrefs.put(AppKeys.POWERWALL_CONFIG, new PowerWallConfig(new int[] {6, 18}));
        assertArrayEquals(new int[] {6, 18}, PowerWallConfig.getPowerWallConfig().getStartHours());
        SharedPrefs.remove(l);
        assertFalse(SharedPrefs.contains(l));
        // After remove the key is gone, and get with a default returns that default, 3.
        assertEquals(3L, (long) SharedPrefs.get(l, 3L));
        // containsAll is used rather than equals because other puts are heard too and their order
        // isn't checked.
        assertTrue(heard.containsAll(List.of("l=" + Long.MAX_VALUE, "maxAdStackSize=7", "b=true", "-l")));
    }

    @Test
    public void interstitialWaitsAreKeptInPrefs() {
        InterstitialSource source = InterstitialSource.POWERWALL;
        // With nothing stored, the powerwall source's wait is already over at time 1.
        assertTrue(source.isNextAllowedTimeExpired(1));
        source.setNextAllowedInterstitialTime(3_000_000, 5000);
        // Per this assertion, the stored time is 3_000_000 × 1000 + 5000.
        assertEquals(3_000_005_000L, (long) SharedPrefs.get(AppKeys.POWERWALL_SOURCE_WAIT));
        // The bound is inclusive: one millisecond before it is still waiting, and the exact time
        // is allowed.
        assertFalse(source.isNextAllowedTimeExpired(3_000_004_999L));
        assertTrue(source.isNextAllowedTimeExpired(3_000_005_000L));
        // The APP source is not held back by the powerwall source's stored wait.
        assertTrue(InterstitialSource.APP.isNextAllowedTimeExpired(1));
    }
}
