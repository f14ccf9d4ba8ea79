/*
 * Works out the device's country once per process and keeps it as a CountryCode. The ISO string is
 * sought from the SIM, then the network, then a system property read by reflection, then an HTC
 * rule, then the locale. toCountryCode maps that string onto the enum, and CountryCode.XX is used
 * when nothing matches.
 */
package com.allefen.sdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.allefen.sdk.Util;

import java.lang.reflect.Method;

/**
 * Utility class for user country
 * 
 */
public class UserCountry {

	private static final String LOG_TAG = UserCountry.class.getName();

	private static CountryCode deviceCountryCode;

	/**
	 * Returns country code.
	 */
	public static CountryCode getDeviceCountryCode(Context context) {
		// The result is cached in a static field, so later calls ignore their context and return
		// the first answer, XX included.
		if (deviceCountryCode == null) {
			deviceCountryCode = toCountryCode(getCountryCodeIso(context));
			if (deviceCountryCode == null) {
				deviceCountryCode = CountryCode.XX;
			}
		}
		return deviceCountryCode;
	}

	/** Returns the country ISO code from telephony, system properties or, as a last resort, the device's locale. */
	private static String getCountryCodeIso(Context context) {
		String countryIso = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			countryIso = tm.getSimCountryIso();

			if (TextUtils.isEmpty(countryIso)) {
				countryIso = tm.getNetworkCountryIso();
				Log.d(LOG_TAG, "### country code from telephony: " + countryIso);
			}
		}

		if (TextUtils.isEmpty(countryIso)) {
			try {
				// android.os.SystemProperties is reached by reflection; any failure, such as the
				// class or method being absent, is swallowed and the lookup moves on.
				Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				countryIso = (String) get.invoke(c, "ro.csc.countryiso_code");
				Log.d(LOG_TAG, "### country code from ro.csc.countryiso_code: " + countryIso);
			} catch (Exception ignored) {
			}
		}

		// On HTC devices that lack the com.android.vending package, a still-empty result is taken
		// to mean China.
		if (TextUtils.isEmpty(countryIso) && Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
			if (!Util.isAppInstalled(context, "com.android.vending")) {

				countryIso = "CN";
				Log.d(LOG_TAG, "### country code is set to China: " + countryIso);
			}
		}

		if (TextUtils.isEmpty(countryIso)) {

			countryIso = context.getResources().getConfiguration().locale.getCountry();
			Log.d(LOG_TAG, "### country code from locale: " + countryIso);
		}

		return countryIso;
	}

	/**
	 * Parse the given country into a country code.
	 */
	private static CountryCode toCountryCode(String country) {
		if (TextUtils.isEmpty(country)) {
			return null;
		}

		try {
			// Upper-casing lets ISO strings like "cn" match the enum name CN; full names such as
			// "Hong Kong" fail here and fall through to the name checks.
			return CountryCode.valueOf(country.toUpperCase());
		} catch (Exception e) {
			// Do nothing here.
		}

		if ("china".equalsIgnoreCase(country)) {
			return CountryCode.CN;
		} else if ("Hong Kong".equalsIgnoreCase(country)) {
			return CountryCode.HK;
		} else if ("Taiwan".equalsIgnoreCase(country)) {
			return CountryCode.TW;
		} else if ("South Korea".equalsIgnoreCase(country)) {
			return CountryCode.KR;
		}

		try {
			return CountryCode.valueOf(country);
		} catch (Exception ignored) {
		}

		return null;
	}

}
