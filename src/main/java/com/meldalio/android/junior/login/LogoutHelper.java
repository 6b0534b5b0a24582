/*
 * Logs the user out of the app, either after confirmation or at once. A checked logout first
 * queries the local database for log entries with status NEW or UPDATED. If any exist, or the
 * query fails, it shows a non-cancelable progress dialog and runs LogEntrySyncTask. When that task
 * finishes it queries again to choose between the unsynchronized-data warning and the plain
 * confirmation. The positive button of both dialogs calls logout(false), which unregisters push
 * messaging, wipes local data, hands RESULT_OK with the logout extra to the caller and restarts at
 * IntroActivity. Every step works on the single BaseActivity passed to the constructor.
 */
package com.meldalio.android.junior.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.enums.LogEntryStatus;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.GCMIntentService;
import com.meldalio.android.junior.IntroActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.preferences.UserInputPersistance;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.net.LogEntrySyncTask;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class to logout from the app
 * 
 */

public class LogoutHelper {


    /**
     * Obtained once in the constructor and deleted during an unchecked logout.
     */
    private TherapySettings mSettings;

    private BaseActivity mActivity;

     /**
      * Created lazily by showProgressDialog and then reused, so one helper holds at most one
      * progress dialog.
      */
     private ProgressDialog mProgressDialog;

    private static final String TAG = "LogoutHelper";
    /**
     * @param activity
     */
    public LogoutHelper(BaseActivity activity) {
        super();
        mActivity = activity;
        // The settings are looked up with the application context, not the activity itself.
        mSettings = TherapySettings.getInstance(activity.getApplicationContext());
    }

    
    /**
     * Logs the user out. If user has unsynchronized log entries a dialog appears warning the user.
     * 
     * @param checkedLogout
     *            if unsynchronized log entries should be checked when user wants to logout
     */
    public void logout(boolean checkedLogout) {
        // The checked path only shows dialogs and deletes nothing; confirming re-enters this
        // method with false.
        if (checkedLogout) {
            if (hasUnsynchedLogEntries()) {
                showProgressDialog(mActivity, R.string.saving_entries);
                LogEntrySyncTask syncTask = new LogEntrySyncTask(mActivity, mActivity.getDataBaseHelper(),
                        R.string.default_backend_url);
                syncTask.setOnFinishedListener(new LogEntrySyncTask.OnFinished() {

                    @Override
                    public void onFinished(Context context, Object result) {
                        // Dismissal is skipped if the activity is already finishing by the time
                        // the sync ends.
                        dismissProgressDialog(mActivity);
                        // The database is queried a second time because entries may still be
                        // pending after the sync; in either case the user still has to confirm.
                        if (hasUnsynchedLogEntries()) {
                            showUnsynchronizedDataDialog();
                        } else {
                            showReallyLogOutDialog();
                        }

                    }
                });
                // The task runs asynchronously, so logout returns before the sync ends and the
                // rest continues in the listener above.
                syncTask.execute();
            } else {
                showReallyLogOutDialog();
            }

        } else {
            // The unchecked path logs out immediately, without any dialog.
            SoundUtil.playSound(mActivity, SoundUtil.SOUND_LOGOUT);
            String regId = GCMRegistrar.getRegistrationId(mActivity);
            // An empty registration id is treated as not registered, so both unregister calls are
            // skipped.
            if (!regId.equals("")) {
                GCMRegistrar.unregister(mActivity);
                GCMIntentService.unregisterFromMeldalio(mActivity, regId, mActivity.getDataBaseHelper());
            }
            // This runs after the unregister call, which receives the database helper while its
            // data still exists.
            mActivity.getDataBaseHelper().deleteAll();
            mSettings.deleteTherapySettings();
            PreferencesHelper.deleteAll(mActivity);
            UserInputPersistance.clearStoredUserInputs(mActivity);
            Intent data = new Intent();
            // The caller's onActivityResult reads this extra; MainMentorActivity finishes itself
            // when it arrives for REQUEST_SETTINGS.
            data.putExtra(BaseActivity.RESULT_SETTINGS_LOGOUT, true);
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
            Intent intent = new Intent(mActivity, IntroActivity.class);
            // A new task that clears the old one closes every screen of the logged-out user.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);

        }
    }
    
    /**
     * Checks for unsynchronized log entries, which are entries of status 1 or 2.
     * 
     * @return true if there are any unsynchronized log entries, false otherwise
     */
    private boolean hasUnsynchedLogEntries() {
        List<LogEntry> unsynchedEntries = null;
        try {
            unsynchedEntries = mActivity.getDataBaseHelper().getLogEntriesDao()
                    .getLogEntriesWithStatus(LogEntryStatus.NEW, LogEntryStatus.UPDATED);
        } catch (SQLException e) {
            Log.e(TAG, "Error while getting unsynchronized log entries from db.", e);
        }
        // A failed query (null) counts as pending, so the warning is shown; an empty result means
        // nothing is pending.
        return unsynchedEntries == null || unsynchedEntries.size() > 0;
    }

    /**
     * Shows a dialog which informs the user that there are unsynchronized changes and ask if the user really wants to quit.
     */
    public void showUnsynchronizedDataDialog() {
        // No dialog appears if the activity is finishing, so the logout then goes no further.
        if (!mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.warning)
                    .setMessage(R.string.warning_unsynchronized_changes_would_get_lost)
                    .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming logs out at once, and the pending entries are deleted
                            // with the rest of the database.
                            logout(false);
                            
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * Shows an dialog which asks if the user really wants to logout.
     */
    public void showReallyLogOutDialog() {
        // Shown both after a successful sync and when nothing was pending; "yes" performs the
        // unchecked logout.
        if (!mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.logout).setMessage(R.string.really_logout)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout(false);

                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
        }

    }

    /**
     * Only the title changes on reuse, and show is called only if the dialog isn't already
     * visible; nothing happens while the activity is finishing.
     */
    private void showProgressDialog(BaseActivity activity, int titleId) {
        if (!activity.isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.setTitle(titleId);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }
    
    /**
     * Leaves things unchanged if the activity is finishing or no dialog was ever created.
     */
    private void dismissProgressDialog(BaseActivity activity) {
        if (!activity.isFinishing() && mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
