package com.meldalio.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Static accessors over two preference files. Values in PREFS_MY_SUGR_CORE are wiped by
 * deleteAll(). Values in PREFS_MY_SUGR_CORE_NO_DELETE survive it.
 */
public class PreferencesHelperCore {
	
	protected static final String SEPERATOR = "//;";

	// shared preferences names
	public static final String PREFS_MY_SUGR_CORE = "PREFS_MY_SUGR_CORE";
    /**
     * Holds the first-timer flag and the backend URL. deleteAll() never clears this file.
     */
    public static final String PREFS_MY_SUGR_CORE_NO_DELETE = "PREFS_MY_SUGR_CORE_NO_DELETE";
	
	// shared preferences
	public static final String PREF_LAST_MODIFIED = "PREF_LAST_MODIFIED";
	public static final String PREF_LOG_ENTRIES_TO_DELETE = "PREF_LOG_ENTRIES_TO_DELETE";
	public static final String PREF_LAST_TOS_CHECKED = "PREF_LAST_TOS_CHECKED";
	public static final String PREF_IS_SOUND_ON = "PREF_IS_SOUND_ON";
	public static final String PREF_USER_CURRENTLY_LOGED_IN = "PREF_USER_CURRENTLY_LOGED_IN";
	public static final String PREF_IMAGE_SUB_DIRECTORY = "PREF_IMAGE_SUB_DIRECTORY";
	
	// shared preferences for "no delete" (not cleared by deleteAll())
	public static final String PREF_IS_FIRST_TIMER = "PREF_IS_FIRST_TIMER";
	public static final String PREF_BACKEND_BASE_URL = "PREF_BACKEND_BASE_URL";
	
	public static final String DEFAULT_IMAGE_SUB_DIRECTORY = "MeldaLio";

	/**
	 * Retrieves the user name of the user currently logged in.
	 * @param context The current context
	 * @return The user name of the user currently logged in or null if there is no user logged in
	 */
	public static String getUserNameCurrentlyLoggedIn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
			PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);

		// Null means nobody is logged in.
		return prefs.getString(PreferencesHelperCore.PREF_USER_CURRENTLY_LOGED_IN, null);
	}
	
	/**
	 * Sets the user name of the user currently logged in. If this is set to null no one is considered as currently logged in.
	 */
	public static void setUserNameCurrentlyLoggedIn(Context context, String userName) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

		// Putting null removes the key, so the getter returns null afterwards.
		editor.putString(PREF_USER_CURRENTLY_LOGED_IN, userName);
		// commit() writes synchronously on the calling thread. Its success result is ignored here
		// and in the other setters.
		editor.commit();
	}
	
	/*
	 * Preferences regarding pictures
	 */
	
	public static File getPictureStorageDir(Context context) {
		// Root fallback order: public Pictures, then a "Pictures" child of it, then public DCIM,
		// then /mnt/emmc/Pictures, then /mnt/emmc/DCIM, then a newly made /mnt/emmc/Pictures. If
		// no root exists, the returned directory does not exist either, and callers must cope with
		// that.
		SharedPreferences prefs = context.getSharedPreferences(
			PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
		String picturePath = prefs.getString(
			PreferencesHelperCore.PREF_IMAGE_SUB_DIRECTORY, 
			DEFAULT_IMAGE_SUB_DIRECTORY);

		File rootDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);

		if (!rootDir.exists()) {
			File picturesDir = new File(rootDir, "Pictures");
			
			if (picturesDir.mkdirs()) {
				rootDir = picturesDir;
			}
		}
		
		if (!rootDir.exists()) {
			rootDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM);
		}

		// if the first or second fallback could not be created, try that
		if (!rootDir.exists()) {
			rootDir = new File("/mnt/emmc/Pictures");
		}

		if (!rootDir.exists()) {
			rootDir = new File("/mnt/emmc/DCIM");
		}
		
		if (!rootDir.exists()) {
			rootDir = new File("/mnt/emmc/");
			
			// Pictures is only created when /mnt/emmc itself exists. Otherwise rootDir stays at
			// the missing /mnt/emmc/.
			if (rootDir.exists()) {
				rootDir = new File("/mnt/emmc/Pictures");
				rootDir.mkdir();
			}
		}
		
		// The stored sub directory is relative to the chosen root. With the default it becomes
		// e.g. <root>/MeldaLio.
		File picDir = new File(rootDir, picturePath);

		// mkdir creates one level only and its result is ignored. A nested sub directory needs its
		// parents to exist already.
		if (rootDir.exists() && !picDir.exists()) {
			picDir.mkdir();
		}

		return picDir;
	}
	
	/**
	 * Retrieves the local image file for a given image ID; the file may not exist
	 */
	public static File getImageFileFromId(Context context, String imageId) {
		File picDir = PreferencesHelperCore.getPictureStorageDir(context);

		// Id "abc" maps to <picDir>/abc.jpg. Each call re-resolves the storage directory and may
		// create directories.
		File image = new File(picDir, imageId + ".jpg");

		return image;
	}
	
	public static String getImagePathFromId(Context context, String imageId) {
		File image = PreferencesHelperCore.getImageFileFromId(context, imageId);
		
		return image.getAbsolutePath();
	}
	
	/*
	 * Preferences regarding sound
	 */
	
	public static boolean isSoundOn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
			PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);

		// Sound counts as on until it has been explicitly turned off.
		return prefs.getBoolean(PreferencesHelperCore.PREF_IS_SOUND_ON, true);
	}
	
	/**
	 * Sets the sound on (enabled) or off (disabled) for the application.
	 * @param isOn Value indicating whether sounds should be played (true) or not (false)
	 */
	public static void setIsSoundOn(Context context, boolean isOn) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(PREF_IS_SOUND_ON, isOn);
		editor.commit();
	}
	
	/*
	 * last modified date, in epoch seconds
	 */

	public static long getLastModified(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
			PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);

		// 0 when never set.
		return prefs.getLong(PREF_LAST_MODIFIED, 0);
	}

	/**
	 * Sets the last data modified date.
	 */
	public static void setLastModified(Context context, long epochSecondsLastModified) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(PREF_LAST_MODIFIED, epochSecondsLastModified);
		editor.commit();
	}

	/*
	 * Last date the Terms of Service have been checked
	 */

	public static long getLastTosCheckedDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
			PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);

		// 0 when the terms have never been checked.
		return prefs.getLong(PREF_LAST_TOS_CHECKED, 0);
	}
	
	/**
	 * Sets the last date the Terms of Service have been checked
	 */
	public static void setLastTosCheckedDate(Context context, long value) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(PREF_LAST_TOS_CHECKED, value);
		editor.commit();
	}
    
    /**
     * Deletes all shared preferences of MeldaLio core app other than the "no delete" ones
     */
    public static void deleteAll(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(
    			PreferencesHelperCore.PREFS_MY_SUGR_CORE, Context.MODE_PRIVATE);
    	
		// Also clears the logged-in user name. The first-timer flag and the backend URL live in
		// the other file and are kept.
		prefs.edit().clear().commit();
    }
	
	/**
     * Indicates whether this application was started for the first time after installation (true) or not (false).
     */
    public static boolean isFirstTimer(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelperCore.PREFS_MY_SUGR_CORE_NO_DELETE, Context.MODE_PRIVATE);

		// Read-and-consume: the flag is written false at once, so only the first call after
		// install, or after app data is cleared, returns true.
		boolean isFirstTimer = prefs.getBoolean(PREF_IS_FIRST_TIMER, true);
		
		if (isFirstTimer) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREF_IS_FIRST_TIMER, false);
			editor.commit();
		}
		
		return isFirstTimer;
	}
	
    /**
     * Gets the backend URL away from the preferences
     */
	public static String getBackendBaseUrl(Context context, int resDefaultUrl) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelperCore.PREFS_MY_SUGR_CORE_NO_DELETE, Context.MODE_PRIVATE);
		
        // A stored URL wins. The resource default is returned but not stored.
        return prefs.getString(PREF_BACKEND_BASE_URL, context.getString(resDefaultUrl));
	}
	
	/**
	 * Gets the backend URL away from the preferences without using default URL
	 */
	public static String getBackendBaseUrlWithoutDefault(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelperCore.PREFS_MY_SUGR_CORE_NO_DELETE, Context.MODE_PRIVATE);
		
        // Null distinguishes "never set" from any stored URL.
        return prefs.getString(PREF_BACKEND_BASE_URL, null);
	}
	
	/**
     * Sets a new backend URL in the preferences
     */
	public static void setBackendBaseUrl(Context context, String newBaseUrl) {
		SharedPreferences prefs = context.getSharedPreferences(
		        PreferencesHelperCore.PREFS_MY_SUGR_CORE_NO_DELETE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(PreferencesHelperCore.PREF_BACKEND_BASE_URL, newBaseUrl);
		editor.commit();
	}
}
