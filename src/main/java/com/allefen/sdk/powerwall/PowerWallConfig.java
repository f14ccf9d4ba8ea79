/*
 * Supplies the hours of the day at which the powerwall starts, read from shared preferences, with
 * a default of 8, 12, 16 and 20.
 */
package com.allefen.sdk.powerwall;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AppKeys;

/**
 * PowerWallConfig class holds the start hours of the day for the PowerWall.
 * 
 */
public class PowerWallConfig {

    public static int[] DEFAULT_POWERWALL_START_HOURS = new int[] {
        8, 12, 16, 20
    };

    private static final PowerWallConfig defaultPowerwall = new PowerWallConfig(DEFAULT_POWERWALL_START_HOURS);

    private int[] startHours;

    public PowerWallConfig(int[] hours) {
        // Keeps the given array itself, so the default instance shares
        // DEFAULT_POWERWALL_START_HOURS and any change to that array changes the default.
        startHours = hours;
    }

    public int[] getStartHours() {
        return startHours;
    }

    public static PowerWallConfig getPowerWallConfig() {
        // Falls back to the default instance when no config is stored.
        return SharedPrefs.get(AppKeys.POWERWALL_CONFIG, defaultPowerwall);
    }
}
