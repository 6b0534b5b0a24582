/*
 * Handles GCM callbacks for the mentor side. On registration, the registration id is posted to the
 * backend and success is recorded in preferences. On each incoming message, the mentee data in the
 * extras becomes a status-bar notification that opens MainMentorActivity. The sender's display
 * name is looked up in the local mentee list. One static DatabaseHelper serves both the instance
 * callbacks and the static register/unregister methods: getDataBaseHelper acquires it lazily and
 * onDestroy releases it. The static methods take a helper argument, so other code can register or
 * unregister with a helper it already holds.
 */
package com.meldalio.android.junior;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.databae.UserDao;
import com.meldalio.android.domain.DeviceTokenInput;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.enums.AppPlatform;
import com.meldalio.android.domain.enums.NotificationAppVersion;
import com.meldalio.android.domain.enums.NotificationTokenType;
import com.meldalio.android.domain.wrapper.ApnsDeviceTokenWrapper;
import com.meldalio.android.domain.wrapper.DeviceTokenInputWrapper;
import com.meldalio.android.junior.mentor.MainMentorActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.net.RestTask;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    public static final String NOTIFICATION_DATE = "from";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Extra keys read in onMessage; the log entry id and mentee email are also forwarded to
     * MainMentorActivity when the notification is tapped.
     */
    public static final String MENTEE_LOGENTRY_ID = "menteeLogEntryId";
    public static final String MENTEE_EMAIL_ADDRESS = "menteeEmailAddress";

    public static final String BLOOD_GLUCOSE_MEASUREMENT = "bloodGlucoseMeasurement";
    public static final String INSULINE_BOLUSE = "insulin";
    public static final String CARBOHYDRATES = "carbohydrates";

    /**
     * Shared by every instance and by the static entry points; it stays null until
     * getDataBaseHelper is first called and again after onDestroy.
     */
    private static DatabaseHelper mDbHelper = null;

    /**
     * SENDER_ID is handed to GCMBaseIntentService, which uses it as the sender for the GCM
     * registration.
     */
    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        // Registers with the backend using this service's lazily acquired helper, which supplies
        // the request credentials.
        registerOnMeldaLio(context, registrationId, getDataBaseHelper(context));
    }

    /**
     * Builds a DeviceTokenInput (platform ANDROID, token type PROD, package name as app
     * identifier, version V1) and POSTs it asynchronously through RestTask. Only an HTTP 200 sets
     * the registered flag in preferences. Any other status, such as 201 or a failed request with a
     * null status, is logged and leaves the flag as it was.
     */
    public static void registerOnMeldaLio(final Context context, final String registrationId,
            DatabaseHelper dbHelper) {
        DeviceTokenInput dti = new DeviceTokenInput();
        // The GCM registration id goes into the token field; unregisterFromMeldalio later deletes
        // by this same id.
        dti.setApnsToken(registrationId);
        dti.setAppPlatform(AppPlatform.ANDROID);
        dti.setTokenType(NotificationTokenType.PROD);
        dti.setAppIdentifier(context.getPackageName());
        dti.setAppVersion(NotificationAppVersion.V1);
        DeviceTokenInputWrapper dtiw = new DeviceTokenInputWrapper(dti);

        final RestTask.Builder builder = new RestTask.Builder(context,
                ApnsDeviceTokenWrapper.class, HttpMethod.POST, R.string.default_backend_url);
        // The request carries credentials read through dbHelper, so the helper must still be open
        // when this is called.
        builder.setCredentialsFromDb(dbHelper).setSendObject(dtiw)
                .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                        if (status == HttpStatus.OK) {
                            PreferencesHelper.setIsDeviceRegisteredOnMeldaLio(context, true);
                        } else {
                            Log.e(TAG, "Device registration on MeldaLio failed: HTTP_STATUS: "
                                    + status + " Exception: " + exception, exception);
                        }
                    }
                }).build().execute();
    }

    /**
     * The first call acquires the helper through OpenHelperManager. Later calls return that same
     * instance until onDestroy clears it, after which the next call acquires a new one.
     */
    protected static DatabaseHelper getDataBaseHelper(Context context) {
        if (mDbHelper == null) {
            mDbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return mDbHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only a helper this class acquired, then resets the field so a later
        // getDataBaseHelper acquires it afresh; because the field is static, this also affects
        // callers of the static methods.
        if (mDbHelper != null) {
            OpenHelperManager.releaseHelper();
            mDbHelper = null;
        }
    }

    /**
     * GCM unregistration does nothing here; removing the backend record is done by calling
     * unregisterFromMeldalio.
     */
    @Override
    protected void onUnregistered(final Context context, String registrationId) {
    }

    /**
     * Sends an asynchronous DELETE for the registration id. Only 204 NO_CONTENT clears the
     * registered flag; any other status is logged and the flag stays set.
     */
    public static void unregisterFromMeldalio(final Context context, final String registrationId,
            DatabaseHelper dbHelper) {
        RestTask.Builder builder = new RestTask.Builder(context,
                ApnsDeviceTokenWrapper.class, HttpMethod.DELETE, R.string.default_backend_url);
        builder.setCredentialsFromDb(dbHelper).setId(registrationId)
                .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                        if (status == HttpStatus.NO_CONTENT) {
                            PreferencesHelper.setIsDeviceRegisteredOnMeldaLio(context, false);
                        } else {
                            Log.e(TAG, "Device unregistration on MeldaLio failed:" + " HTTP_STATUS: "
                                    + status, exception);
                        }
                    }
                }).build().execute();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A message without extras produces no notification.
        if (extras != null) {
            // Any missing extra is null here and appears as the text "null" in the message built
            // below.
            String logEntryId = extras.getString(MENTEE_LOGENTRY_ID);
            String menteeEmail = extras.getString(MENTEE_EMAIL_ADDRESS);
            String bloodGlucose = extras.getString(BLOOD_GLUCOSE_MEASUREMENT);
            String insuline = extras.getString(INSULINE_BOLUSE);
            String carbos = extras.getString(CARBOHYDRATES);

            // get mentees name
            List<Mentoring> mentorings = null;
            // Loads the mentorings of the currently logged-in user. A SQLException is logged and
            // leaves mentorings null, which leads to the email fallback below.
            try {
                UserDao userDao = getDataBaseHelper(context).getUserDao();
                String userId = PreferencesHelper.getUserNameCurrentlyLoggedIn(this);
                mentorings = userDao.getMentees(userId);
            } catch (SQLException e) {
                Log.e(TAG, "Error while getting mentees from db.", e);
            }

            User mentee = null;
            // Takes the mentee whose email is the sender's.
            if ((mentorings != null) && (mentorings.size() > 0)) {
                // The first mentoring whose mentee email equals the sender's wins; entries with a
                // null mentee are skipped.
                for (Mentoring mentoring : mentorings) {
                    if (mentoring.getMentee() != null && menteeEmail != null
                            && menteeEmail.equals(mentoring.getMentee().getEmailAddress())) {
                        mentee = mentoring.getMentee();
                        break;
                    }
                }
            }

            // With a matching mentee the first name is shown; with no match, or a failed lookup,
            // the raw sender email is shown instead.
            String userName;
            if (mentee != null) {
                userName = mentee.getFirstName();
            } else {
                // fallback
                userName = menteeEmail;
            }

            String title = context.getString(R.string.new_entry);
            // Four lines of the form "label: value", for example "…: 120" for the glucose line
            // when the bloodGlucoseMeasurement extra is "120".
            String message = context.getString(R.string.from) + ": " + userName + "\n"
                    + context.getString(R.string.blood_glucose) + ": " + bloodGlucose + "\n"
                    + context.getString(R.string.insuline) + ": " + insuline + "\n"
                    + context.getString(R.string.carbohyrdates) + ": " + carbos + "\n";
            generateNotification(context, title, message, logEntryId, menteeEmail);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {

    }

    @Override
    public void onError(Context context, String errorId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Posts a notification whose tap opens MainMentorActivity with the log entry id and mentee
     * email, then records a NOTIFICATION_RECEIVED tracking event.
     */
    private static void generateNotification(Context context, String title, String message,
            String menteeLogEntryId, String menteeEmail) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        Intent notificationIntent = new Intent(context, MainMentorActivity.class);
        // Adds a fresh random UUID under "extra_id", so each launch intent carries a distinct
        // value.
        notificationIntent.putExtra("extra_id", UUID.randomUUID().toString());
        notificationIntent.putExtra(MainMentorActivity.EXTRA_LOG_ENTRY_ID, menteeLogEntryId);
        notificationIntent.putExtra(MainMentorActivity.EXTRA_MENTEE_ID, menteeEmail);
        // If MainMentorActivity is already on top, it receives this intent instead of a new
        // instance being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the newest message.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, intent);
        // Tapping dismisses the notification; DEFAULT_ALL turns on the default sound, vibration
        // and lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        // Fixed id 0, so a new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0, notification);

        // track notification
        MixpanelHelper.track(context, MixpanelHelper.NOTIFICATION_RECEIVED,
                getDataBaseHelper(context));
    }

}
