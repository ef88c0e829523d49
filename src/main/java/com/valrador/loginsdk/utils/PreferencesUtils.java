/*
 * Reads and writes strings and booleans in the default SharedPreferences of the given context.
 * Every write goes through commit, so it is stored when the method returns, and the returned
 * boolean says whether storing succeeded.
 */
package com.valrador.loginsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Small values kept across starts, in the application's default shared preferences. */
public class PreferencesUtils {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The stored string, or null when the key is unset. */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static boolean putString(Context context, String key, String value) {
		// In SharedPreferences, putting a null string has the same effect as removing the key.
		return prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * An unset key reads as false.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean remove(Context context, String key) {
		return prefs(context).edit().remove(key).commit();
	}
}
