/*
 * Checks StringUtils.split chunking, and UserCountry's device country lookup from the SIM country
 * ISO, which is cached in a static field.
 */
package com.allefen.sdk.util;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void splitCutsPiecesOfAtMostSize() {
        // The last piece holds the remainder, and a string shorter than the size comes back as one
        // piece.
        assertArrayEquals(new String[] {"abc", "def"}, StringUtils.split("abcdef", 3));
        assertArrayEquals(new String[] {"abc", "def", "g"}, StringUtils.split("abcdefg", 3));
        assertArrayEquals(new String[] {"ab"}, StringUtils.split("ab", 3));
    }

    @Test
    public void deviceCountryIsParsedFromTelephonyAndCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache is reached by reflection so each case can clear it, and the finally block
        // restores it for other tests.
        Field cache = UserCountry.class.getDeclaredField("deviceCountryCode");
        cache.setAccessible(true);
        Object before = cache.get(null);
        try {
            // Pairs of SIM ISO and expected code. Lower case is accepted, and a name that is not a
            // country code gives XX.
            String[] cases = {"gb", "GB", "china", "CN", "Atlantis", "XX"};
            for (int i = 0; i < cases.length; i += 2) {
                cache.set(null, null);
                shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(cases[i]);
                assertEquals(CountryCode.valueOf(cases[i + 1]), UserCountry.getDeviceCountryCode(app));
            }
            // The cache is not cleared here, so the XX cached for "Atlantis" comes back although
            // the SIM now says "us".
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
            assertEquals(CountryCode.XX, UserCountry.getDeviceCountryCode(app));
        } finally {
            cache.set(null, before);
        }
    }
}
