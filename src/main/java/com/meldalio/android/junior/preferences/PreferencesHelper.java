/*
 * Static getters and setters for app-level flags and a list of new mentee log entry ids. All of
 * them live in the private SharedPreferences file named by PREFS_MY_SUGR_CORE from
 * PreferencesHelperCore. Every boolean getter defaults to false when its key is absent, so a fresh
 * install reads as not a mentor, not registered, welcome not shown and app not rated. Every setter
 * writes through commit(), which saves synchronously before it returns.
 */
package com.meldalio.android.junior.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldalio.android.preferences.PreferencesHelperCore;

public class PreferencesHelper extends PreferencesHelperCore {

	/**
	 * The first three keys are public so other code can read or write them directly in the same
	 * file. The last two are private and can only be reached through the methods here.
	 */
	public static final String PREF_IS_CURRENT_USER_MENTOR = "PREF_IS_CURRENT_USER_MENTOR";
	public static final String PREF_IS_CURRENT_DEVICE_REGISTERED_ON_MELDALIO = "PREF_IS_CURRENT_DEVICE_REGISTERED_ON_MELDALIO";
	public static final String PREF_MENTEE_NEW_LOG_ENTRY_IDS = "PREF_MENTEE_NEW_LOG_ENTRY_IDS";
	private static final String PREF_WELCOME_MESSAGE_SHOWN = "PREF_WELCOME_MESSAGE_SHOWN";
	private static final String PREF_APP_RATED = "PREF_APP_RATED";

	public static boolean isCurrentUserMentor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_IS_CURRENT_USER_MENTOR, false);
	}

	public static void setIsCurrentUserMentor(Context context, boolean isMentor) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_IS_CURRENT_USER_MENTOR, isMentor);
		// commit() finishes the disk write before returning; its success flag is not passed back
		// to the caller.
		editor.commit();
	}

	public static boolean isDeviceRegisteredOnMeldaLio(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_IS_CURRENT_DEVICE_REGISTERED_ON_MELDALIO, false);
	}

	public static void setIsDeviceRegisteredOnMeldaLio(Context context, boolean isRegistered) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_IS_CURRENT_DEVICE_REGISTERED_ON_MELDALIO, isRegistered);
		editor.commit();
	}

	/**
	 * The ids are stored as one string joined by SEPERATOR, and there is no setter for them in
	 * this class. A missing or empty value gives an empty array instead of null, so callers can
	 * always iterate. String.split treats SEPERATOR as a regex and drops trailing empty pieces, so
	 * two ids followed by a trailing separator still yield a two-element array.
	 */
	public static String[] getNewMenteeLogEntryIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		String preferenceString = prefs.getString(PREF_MENTEE_NEW_LOG_ENTRY_IDS, null);
		if (preferenceString != null && preferenceString.length() > 0) {
			return preferenceString.split(SEPERATOR);
		} else {
			return new String[0];
		}
	}

	public static boolean isWelcomeMessageShown(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_WELCOME_MESSAGE_SHOWN, false);
	}

	public static void setWelcomeMessageShown(Context context, boolean isShown) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_WELCOME_MESSAGE_SHOWN, isShown);
		editor.commit();
	}

	/**
	 * Stores whether the user has rated the app; isAppRated reads the same key back, defaulting to
	 * false.
	 */
	public static void setAppRated(Context context, boolean hasRated) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_APP_RATED, hasRated);
		editor.commit();
	}

	public static boolean isAppRated(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_APP_RATED, false);
	}
}
