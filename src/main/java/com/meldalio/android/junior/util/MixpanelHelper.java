/*
 * Sends analytics events to Mixpanel through one lazily created, process-wide MixpanelAPI client.
 * The first track call creates the client with the live token and registers super properties (app
 * version, device model with OS release, and country) that Mixpanel attaches to every later event.
 * Each track call then reads the log and uploaded-image counts from the database, plus mode,
 * therapy type and glucose unit from settings, and sends them with the given event name. flush
 * pushes queued events and does nothing until track has run once.
 */
package com.meldalio.android.junior.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.databae.LogEntryDao;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.junior.preferences.PreferencesHelper;

import java.sql.SQLException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelHelper {

    private static final String ALPHA_TOKEN = "YOUR_MIXPANEL_ALPHA_TOKEN";
    private static final String LIVE_TOKEN = "YOUR_MIXPANEL_LIVE_TOKEN";
    /**
     * Created once by init and shared by every later track and flush call; it stays null until the
     * first track.
     */
    private static MixpanelAPI mixpanel;
    private static String TAG = "Mixpanel";

    /**
     * Event names passed to track as its event argument; they are sent verbatim, so changing a
     * value sends a different event name.
     */
    public static String FIRST_TIMER = "First Timer";
    public static String OPEN_APP = "Open App";
    public static String LOGIN = "Login";
    public static String LOGIN_CHILD_SUCCEEDED = "Login Child Succeeded";
    public static String LOGIN_PARENT_SUCCEEDED = "Login Parent Succeeded";

    public static String REGISTRATION_START = "Register 1";
    public static String REGISTRATION_SUCCEEDED = "Register 2";

    public static String REACHED_10_POINTS = "Reach 10 points";
    public static String REACHED_30_POINTS = "Reach 30 points";
    public static String REACHED_50_POINTS = "Reach 50 points";

    public static String LOGGING_NEW_ENTRY = "Logging – New Entry";
    public static String LOGGING_EDIT_ENTRY = "Logging – Edit Entry";

    public static String LOGGING_SAVE_ENTRY = "Logging – Save Entry";
    public static String LOGGING_SAVE_AND_SEND_ENTRY = "Logging – Send and save entry";
    public static String LOGGING_CONTEXT_ADDED = "Logging – Context Added";
    public static String LOGGING_BLOOD_GLUCOSE_ADDED = "Logging – Blood Glucose Added";
    public static String LOGGING_BLOOD_GLUCOSE_IMAGE_ADDED = "Logging – Image Blood Glucose Added";
    public static String LOGGING_MEAL_ADDED = "Logging – Meal Added";
    public static String LOGGING_MEAL_IMAGE_ADDED = "Logging – Image Meal Added";
    public static String LOGGING_BOLUS_ADDED = "Logging – Bolus Added";
    public static String LOGGING_BASAL_ADDED = "Logging – Basal Added";
    public static String LOGGING_TEMP_BASAL_ADDED = "Logging – Temp Basal Added";
    public static String LOGGING_NOTE_ADDED = "Logging – Note Added";

    public static String THERAPY_SETTINGS_OPENED = "Settings Opened";
    public static String THERAPY_SETTINGS_SAVED = "Settings Saves";

    /**
     * A format pattern rather than a ready name: callers must fill in %d, e.g.
     * String.format(REACHED_N_LOGS, 100) gives "Reach 100 logs".
     */
    public static String REACHED_N_LOGS = "Reach %d logs";

    public static String NOTIFICATION_RECEIVED = "Notification Received";
    public static String NOTIFICATION_OPENED = "Notification Opened";

    public static String CONTACT_CHILD = "Contact child";
    public static String CONTACT_CALL = "Contact: Call";
    public static String CONTACT_SEND_MESSAGE = "Contact: Send message";

    private static void init(Context context) {
        // The null check means only the first call builds the client and registers the super
        // properties; later calls return at once.
        if(mixpanel == null) {
            // The application context is passed so the long-lived static client does not hold on
            // to an activity.
            mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), LIVE_TOKEN);
            // set super properties which will be sent with each event/action
            JSONObject properties = new JSONObject();
            try {
                // get version
                try {
                    // If the package can't be found, app_version is left out and the other super
                    // properties are still set.
                    properties.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {}
                properties.put("Device", Build.MODEL + " " + Build.VERSION.RELEASE);
                properties.put("Land", Locale.getDefault().getCountry());
            } catch (JSONException e) {
                // JSON errors are rethrown unchecked rather than handled, so init either registers
                // all properties or fails.
                throw new RuntimeException(e);
            }
            // register the super properties
            mixpanel.registerSuperProperties(properties);
        }
    }

    public static void track(Context context, String event, DatabaseHelper helper) {
        // init mixpanel
        init(context);

        JSONObject properties = new JSONObject();
        // The counts start at zero so that, if the database query fails, the event is still sent
        // with 0 for both.
        long logsCount = 0;
        long uploadedPhotosCount = 0;
        try {
            LogEntryDao logDao = helper.getLogEntriesDao();
            logsCount = logDao.getCount();
            uploadedPhotosCount = logDao.getUploadedImagesCount();
        } catch (SQLException e) {
            Log.e(TAG, "Error while getting log entries count.", e);
        }
        TherapySettings therapySettings = TherapySettings.getInstance(context);
        try {
            // Mode is "Parents" when the current user is a mentor, otherwise "Kids".
            properties.put("Mode", (PreferencesHelper.isCurrentUserMentor(context) ? "Parents" : "Kids"));
            properties.put("Therapy Typ", therapySettings.getInsolineType());
            // The unit is lowercased before sending, so values that differ only in case are
            // reported the same.
            properties.put("bgunit", therapySettings.getBloodGlucoseUnit().toLowerCase());
            properties.put("Anzahl der Logs", logsCount);
            properties.put("Anzahl Fotos", uploadedPhotosCount);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Mixpanel merges these event properties with the super properties registered in init.
        mixpanel.track(event, properties);
    }

    /**
     * Does nothing if no event has been tracked yet, because the client is created only by track.
     */
    public static void flush() {
        if(mixpanel != null)
            mixpanel.flush();
    }

}
