/*
 * Main screen for a logged-in mentor. It reads the first mentee (child) and the mentor from the
 * local database, fetches the child's log entries from the backend, saves them locally and shows
 * them as day pages in a ViewPager. When the database holds no entries it shows a welcome screen
 * instead. Fetches send the stored last-modified value as If-Modified-Since: a 200 reply is saved
 * through SaveLogsTask, which on success advances that value and reloads the pager, while 304 only
 * hides the progress layout. Call and text buttons contact the child, first asking for a phone
 * number if none is stored. onCreate also handles push registration and a terms-of-service check,
 * and onResume refetches entries and reloads user data.
 */
package com.meldalio.android.junior.mentor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.meldalio.android.databae.LogEntryDao;
import com.meldalio.android.databae.SaveLogsTask;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.Tos;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.wrapper.LogEntryArrayWrapper;
import com.meldalio.android.domain.wrapper.TosWrapper;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.EntryPagesAdapter;
import com.meldalio.android.junior.GCMIntentService;
import com.meldalio.android.junior.JuniorApplication;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.SettingsActivity;
import com.meldalio.android.junior.TherapySettingsActivity;
import com.meldalio.android.junior.TosChangedActivity;
import com.meldalio.android.junior.dialogs.AddPhoneNumberDialog;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.ContactUtil;
import com.meldalio.android.junior.util.LoadUserDataHelper;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.RestTask;

import java.sql.SQLException;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class MainMentorActivity extends BaseActivity {

    public static final String EXTRA_LOG_ENTRY_ID = "EXTRA_LOG_ENTRY_ID";

    /**
     * String extra storing the id of a mentee.
     */
    public static final String EXTRA_MENTEE_ID = "EXTRA_MENTEE_ID";

    public static final String TAG = MainMentorActivity.class.getSimpleName();

    /**
     * Shown when a fetch starts and hidden when it ends; set to null in onDestroy, and the async
     * callbacks test for that.
     */
    private View mProgressLayout;

    /**
     * Replaced with a new adapter on every loadList call.
     */
    private EntryPagesAdapter mViewPagerAdapter;

    private ViewPager mViewPager;

    private ScrollView mScrollViewNoEntries;

    /**
     * The first mentee found for the logged-in user; when null, onCreate starts no fetch and gives
     * the call and text buttons no listeners.
     */
    private User mChild;
    
    private User mMentor;

    private LoadUserDataHelper mLoadUserDataHelper;
    
    /**
     * Lets only one entry fetch run at a time; a new one starts only when this is null or
     * finished.
     */
    private RestTask restTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_mentor);
        super.onCreate(savedInstanceState);
        // register GCM
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        // An empty id means no registration yet, so one is requested; otherwise the stored id is
        // sent to the backend unless preferences mark that as already done.
        String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
        } else {
            boolean isRegisteredOnMeldaLio = PreferencesHelper.isDeviceRegisteredOnMeldaLio(this);
            if (!isRegisteredOnMeldaLio) {
                GCMIntentService.registerOnMeldaLio(this, regId, getDataBaseHelper());
            }
        }

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // if extra is set, therapy settings activity is shown.
            boolean showTherapySettings = extras.getBoolean("EXTRA_SHOW_THERAPY_SETTINGS");
            if (showTherapySettings) {
                Intent therapySettingsIntent = new Intent(this, TherapySettingsActivity.class);
                startActivity(therapySettingsIntent);
            }

        }

        ImageButton settingsButton = (ImageButton) findViewById(R.id.ib_settings);
        settingsButton.setOnClickListener(new AnimatedOnClickListener(this) {

            @Override
            public void onClickAnimated(View v) {
                Intent intent = new Intent(MainMentorActivity.this, SettingsActivity.class);
                // The request code is matched in onActivityResult to catch a logout from settings.
                startActivityForResult(intent, REQUEST_SETTINGS);

            }
        });
        mProgressLayout = findViewById(R.id.layout_progress);
        // Both users are read before the button listeners and loadList use them.
        mChild = getChildUserFromDb();
        mMentor = getMentorUserFromDb();
        if (mChild != null) {
            getRemoteEntries(mChild.getEmailAddress());
            ImageButton callButton = (ImageButton) findViewById(R.id.ib_call);
            callButton.setOnClickListener(new AnimatedOnClickListener(this) {

                @Override
                public void onClickAnimated(View v) {
                    // The number is read at click time, so after a number is saved through the
                    // dialog, later clicks call directly.
                    String phoneNumber = mChild.getPhoneNumber();
                    if (phoneNumber != null && phoneNumber.length() != 0) {
                        call(phoneNumber);
                    } else {
                        mChild.setPassword(mMentor.getPassword());
                        AddPhoneNumberDialog dialog = new AddPhoneNumberDialog(MainMentorActivity.this, mChild);
                        dialog.setOnPhoneNumberSavedListener(new AddPhoneNumberDialog.OnPhoneNumberSavedListener() {

                            @Override
                            public void onPhoneNumberSaved(User user) {
                                // The saved user replaces mChild, which is why later clicks find
                                // the number.
                                mChild = user;
                                call(user.getPhoneNumber());
                            }
                        });
                        dialog.show();
                    }
                }
            });
            callButton.setEnabled(true);

            ImageButton textButton = (ImageButton) findViewById(R.id.ib_text);
            // Same flow as the call button, but it opens an SMS composer.
            textButton.setOnClickListener(new AnimatedOnClickListener(this) {

                @Override
                public void onClickAnimated(View v) {
                    String phoneNumber = mChild.getPhoneNumber();
                    if (phoneNumber != null && phoneNumber.length() != 0) {
                        composeSMS(phoneNumber);
                    } else {
                        mChild.setPassword(mMentor.getPassword());
                        AddPhoneNumberDialog dialog = new AddPhoneNumberDialog(MainMentorActivity.this, mChild);
                        dialog.setOnPhoneNumberSavedListener(new AddPhoneNumberDialog.OnPhoneNumberSavedListener() {

                            @Override
                            public void onPhoneNumberSaved(User user) {
                                mChild = user;
                                composeSMS(user.getPhoneNumber());
                            }
                        });
                        dialog.show();

                    }

                }
            });
            textButton.setEnabled(true);
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mScrollViewNoEntries = (ScrollView) findViewById(R.id.sroll_view_no_entries);
        loadList();

        // In this class the stored time is updated only on a 204 reply. 24 * 60 * 60 * 1000l is
        // 86,400,000 ms, so a check recorded 25 hours ago runs again and one recorded 23 hours ago
        // does not.
        long lastLaterPress = PreferencesHelper.getLastTosCheckedDate(this);
        if (System.currentTimeMillis() - 24 * 60 * 60 * 1000l > lastLaterPress) {
            // silently check if there is a pending tos change
            new RestTask.Builder(this, TosWrapper.class, HttpMethod.GET, R.string.default_backend_url)
                    .setId("pending")
                    .setCredentialsFromDb(getDataBaseHelper())
                    .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

                        @Override
                        public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                            // On 200 a pending terms change exists: it is stored as the
                            // application's shared object before TosChangedActivity starts, and no
                            // check time is recorded here.
                            if (HttpStatus.OK.equals(status)) {
                                Tos tos = ((TosWrapper) result).getTos();
                                ((JuniorApplication) getApplication()).setSharedObject(tos);
                                Intent intent = new Intent(MainMentorActivity.this, TosChangedActivity.class);
                                startActivity(intent);
                            } else if (HttpStatus.NO_CONTENT.equals(status)) {
                                // On 204 nothing is pending, so the time is recorded and the next
                                // check waits at least 24 hours.
                                PreferencesHelper.setLastTosCheckedDate(MainMentorActivity.this,
                                        System.currentTimeMillis());
                            }

                        }
                    }).build().execute();
        }
    }

    /**
     * Shows the next view pager page with entries, if a other page should be shown.
     */
    public void showNextPage() {
        int newIndex = mViewPager.getCurrentItem() + 1;
        // With 5 pages and the current index 4, the new index 5 is not below the count, so nothing
        // moves.
        if (newIndex < mViewPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(newIndex);
        }
    }

    /**
     * Shows the previous view pager page with entries, if a other page should be shown.
     */
    public void showPreviousPage() {
        int newIndex = mViewPager.getCurrentItem() - 1;
        // On page 0 the new index is -1, and the call is ignored.
        if (newIndex >= 0) {
            mViewPager.setCurrentItem(newIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entries are refetched on every resume; a user-data reload starts only if no earlier
        // helper is still running.
        if (mChild != null) {
            getRemoteEntries(mChild.getEmailAddress());
            if (mLoadUserDataHelper == null || mLoadUserDataHelper.isFinished()) {
                mLoadUserDataHelper = new LoadUserDataHelper(this, new LoadUserDataHelper.OnLoadUserFinished() {

                    @Override
                    public void onLoadUserFinished() {
                        // Both users are re-read from the database after the backend load, and the
                        // button listeners use the refreshed mChild on their next click.
                        mChild = getChildUserFromDb();
                        mMentor = getMentorUserFromDb();

                    }
                });
                mLoadUserDataHelper.loadUserAndMentoringDataFromBackend();
            }
        }
        // Shows what is stored now; a successful fetch and save calls loadList again later.
        loadList();

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A settings result carrying the logout extra finishes this activity too; every other
        // result goes to the base class.
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK && data != null) {
            boolean isLoggedOut = data.getBooleanExtra(RESULT_SETTINGS_LOGOUT, false);
            if (isLoggedOut) {
                finish();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // With these views nulled, late network or save callbacks that test mProgressLayout do
        // nothing after destruction.
        mProgressLayout = null;
        mScrollViewNoEntries = null;
        mViewPager = null;
        mViewPagerAdapter = null;
        super.onDestroy();
    }

    
    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so this screen stays
        // alive until logout.
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for the new intent. With extras, the named mentee's entries are
        // fetched and a notification-opened event is tracked, and a missing mentee id falls back
        // to the current child inside getRemoteEntries.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String menteeEmail = extras.getString(EXTRA_MENTEE_ID);
            getRemoteEntries(menteeEmail);
            MixpanelHelper.track(this, MixpanelHelper.NOTIFICATION_OPENED, getDataBaseHelper());
        }

    }

    private void composeSMS(String phoneNumber) {
        ContactUtil.composeSMS(this, phoneNumber);
        // Both the general contact event and the message-specific one are tracked.
        MixpanelHelper.track(this, MixpanelHelper.CONTACT_CHILD, getDataBaseHelper());
        MixpanelHelper.track(this, MixpanelHelper.CONTACT_SEND_MESSAGE, getDataBaseHelper());
        
    }

    private void call(String phoneNumber) {
        ContactUtil.call(this, phoneNumber);
        MixpanelHelper.track(this, MixpanelHelper.CONTACT_CHILD, getDataBaseHelper());
        MixpanelHelper.track(this, MixpanelHelper.CONTACT_CALL, getDataBaseHelper());
    }

    /**
     * Returns the mentee of the first mentoring that has one; null when the query fails, returns
     * no rows, or no mentoring has a mentee.
     */
    private User getChildUserFromDb() {
        List<Mentoring> mentorings = null;
        User child = null;
        try {
            mentorings = getDataBaseHelper().getUserDao().getMentees(
                    PreferencesHelper.getUserNameCurrentlyLoggedIn(this));
        } catch (SQLException e) {
            Log.e(TAG, "Error while getting mentorings from DB.", e);
        }
        if (mentorings != null && mentorings.size() > 0) {
            for (Mentoring mentoring : mentorings) {
                child = mentoring.getMentee();
                if (child != null) {
                    break;
                }
            }
        }
        return child;
    }
    
    private User getMentorUserFromDb() {
        User mentor  = null;
        try {
           // Looked up by the user name stored as currently logged in; null after a query error.
           mentor = getDataBaseHelper().getUserDao().getUser(PreferencesHelper.getUserNameCurrentlyLoggedIn(this));
        } catch (SQLException e) {
            Log.e(TAG, "Error while getting mentorings from DB.", e);
        }
       return mentor;
    }

    /**
     * Starts the background task to get the log entries of the passed mentee.
     * 
     * @param menteeEmail
     *            the mentee of which the entries should be get. If null, the email of the current child is used.
     */
    public void getRemoteEntries(String menteeEmail) {
        // The layout is shown even if a fetch is already running and no new task starts; that
        // task's callback hides it.
        mProgressLayout.setVisibility(View.VISIBLE);
        if (menteeEmail == null) {
            if (mChild != null) {
                menteeEmail = mChild.getEmailAddress();
            }
        }

        // RestTask is an AsyncTask, and an AsyncTask instance can run only once, so a finished one
        // is replaced with a new instance.
        if (restTask == null || restTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            // The request path is "mentees/" plus the email, and If-Modified-Since comes from
            // preferences, so the server can answer 304 when nothing changed.
            restTask = new RestTask.Builder(this, LogEntryArrayWrapper.class, HttpMethod.GET, R.string.default_backend_url)
                    .setCredentialsFromDb(getDataBaseHelper())
                    .setId("mentees/" + menteeEmail)
                    .setIfModifiedSince(PreferencesHelper.getLastModified(this))
                    .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

                        @Override
                        public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                            // Results can arrive after the activity started finishing or was
                            // destroyed, which clears the views; they are ignored then.
                            if (!isFinishing() && mProgressLayout != null) {
                                // On 200 the entries go to saveLogs, which hides the progress
                                // layout only after the local save ends.
                                if (HttpStatus.OK.equals(status)) {
                                    LogEntryArrayWrapper wrapper = (LogEntryArrayWrapper) result;
                                    List<LogEntry> entries = wrapper.getLogEntries();
                                    saveLogs(entries, wrapper.getLatestModifiedAt());
                                } else if (HttpStatus.NOT_MODIFIED.equals(status)) {
                                    // nothing changed
                                    mProgressLayout.setVisibility(View.GONE);
                                } else {
                                    // A 401 also asks for the changed password; every other
                                    // failure just hides the progress layout and logs.
                                    if (HttpStatus.UNAUTHORIZED.equals(status)) {
                                        Dialogs.showEnterChangedPasswordDialog(MainMentorActivity.this, false);
                                    }
                                    mProgressLayout.setVisibility(View.GONE);
                                    Log.e(TAG, "Error while loading log entry form server", exception);
                                }

                            }
                        }
                    }).build();
            restTask.execute();
        }
    }

    /**
     * newLastModified comes from the response and is stored only after a successful save. A failed
     * save keeps the old value, so the next fetch asks for the same changes again.
     */
    private void saveLogs(List<LogEntry> entries, final long newLastModified) {
        LogEntryDao entryDao;
        try {
            entryDao = getDataBaseHelper().getLogEntriesDao();
        } catch (SQLException e) {
            Log.e(TAG, "Error while getting log entry dao.", e);
            // Nothing is saved, and the stored last-modified value stays unchanged.
            return;
        }
        SaveLogsTask task = new SaveLogsTask(entryDao, entries);
        task.setOnPostExecuteListener(new SaveLogsTask.OnPostExecuteListener() {

            @Override
            public void onPostExecute(Boolean isSuccessful) {
                if (!isFinishing() && mProgressLayout != null) {
                    // A zero value is never stored, so the previous If-Modified-Since stays in
                    // use.
                    if (isSuccessful && newLastModified != 0) {
                        // save last modified if remote entries successfully synchronized.
                        PreferencesHelper.setLastModified(MainMentorActivity.this, newLastModified);

                    }
                    mProgressLayout.setVisibility(View.GONE);
                    loadList();
                }

            }
        });
        task.execute();
    }

    private void loadList() {
        // A count query error leaves count at 0, so the empty-state screen is shown then as well.
        if (!isFinishing()) {
            long count = 0;
            try {
                count = getDataBaseHelper().getLogEntriesDao().getCount();
            } catch (SQLException e) {
                Log.e(TAG, "Error occurred while getting log entries count", e);
            }
            if (count == 0) {
                mScrollViewNoEntries.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                TextView helloNameText = (TextView) findViewById(R.id.text_hello_name);
                helloNameText.setText(String.format(getString(R.string.hello_name), mMentor.getFirstName()));
                // The texts and the app link name the child, so they are set only when a mentee is
                // stored locally.
                if (mChild != null) {
                    TextView yourOnParentSideText = (TextView) findViewById(R.id.text_your_on_parent_side);
                    // Masking with 0xFFFFFF drops the alpha byte of the ARGB color, and %06X pads
                    // to six hex digits; an opaque 0xFF1E88E5 becomes #1E88E5 for the HTML text.
                    String sColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.blue));
                    String childFirstNameUppercase = mChild.getFirstName().toUpperCase();
                    String text = String.format(getString(R.string.your_on_the_parent_side_description),
                            childFirstNameUppercase, sColor);
                    yourOnParentSideText.setText(Html.fromHtml(text));
                    TextView sendAppLinkText = (TextView) findViewById(R.id.text_send_app_link);
                    sendAppLinkText.setText(Html.fromHtml(String.format(getString(R.string.send_app_link_per_sms),
                            childFirstNameUppercase, sColor)));
                    View v = findViewById(R.id.layout_send_app_link);
                    v.setOnClickListener(new AnimatedOnClickListener(this) {

                        @Override
                        public void onClickAnimated(View v) {
                            sendSms();
                        }
                    });
                }
            } else {
                mScrollViewNoEntries.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }
            // A fresh adapter is built on each call, and the pager moves to its last index, count
            // - 1.
            mViewPagerAdapter = new EntryPagesAdapter(this, mViewPager, EntriesDayMentorFragment.class);
            mViewPager.setCurrentItem(mViewPagerAdapter.getCount() - 1);
            mViewPagerAdapter.notifyDataSetChanged();
            

        }
    }
    
    /**
     * Like the call button: sends the store link by SMS, or first asks for a number and sends once
     * it is saved.
     */
    private void sendSms() {
        String phoneNumber = mChild.getPhoneNumber();
        if (phoneNumber != null && phoneNumber.length() != 0) {
            ContactUtil.composeSMS(MainMentorActivity.this, mChild.getPhoneNumber(),
                    getString(R.string.play_store_app_url));
        } else {
            mChild.setPassword(mMentor.getPassword());
            AddPhoneNumberDialog dialog = new AddPhoneNumberDialog(MainMentorActivity.this, mChild);
            dialog.setOnPhoneNumberSavedListener(new AddPhoneNumberDialog.OnPhoneNumberSavedListener() {
                
                @Override
                public void onPhoneNumberSaved(User user) {
                    mChild = user;
                    ContactUtil.composeSMS(MainMentorActivity.this, user.getPhoneNumber(),
                            getString(R.string.play_store_app_url));
                                       }
            });
            dialog.show();
        }
    }

}
