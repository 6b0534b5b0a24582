/*
 * Routes the launch by who is logged in, then builds the child's dashboard. Each redirect starts
 * the other screen, finishes this one and returns, so nothing below it runs. The new-entry button
 * places a fresh log entry in JuniorApplication for the editor to pick up. The sync button runs
 * LogEntrySyncTask, whose progress callbacks drive the progress bar and whose finish refreshes the
 * points from the database.
 */
package com.meldalio.android.junior;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.enums.LogEntryStatus;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.mentor.MainMentorActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.LogEntrySyncTask;
import com.meldalio.android.util.MLog;

import java.sql.SQLException;
import java.util.Date;
import java.util.TimeZone;

/**
 * The launcher. With nobody logged in it opens the intro, with a parent logged in the parent's
 * screen; a child sees the dashboard: the points earned, today's stars and the bubble, with the
 * buttons for a new entry, the entries, the settings and a sync.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        if (PreferencesHelper.getUserNameCurrentlyLoggedIn(this) == null) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        if (PreferencesHelper.isCurrentUserMentor(this)) {
            startActivity(new Intent(this, MainMentorActivity.class));
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // The therapy settings open on top while the dashboard below is still built, so going back
        // from them lands here.
        if (extras != null && extras.getBoolean("EXTRA_SHOW_THERAPY_SETTINGS")) {
            startActivity(new Intent(this, TherapySettingsActivity.class));
        }
        // Extras can be null when the launcher starts the activity, and setUpBubble checks for
        // that.
        setUpBubble(extras);

        findViewById(R.id.ib_start).setOnClickListener(new AnimatedOnClickListener(this) {
            @Override
            public void onClickAnimated(View v) {
                SoundUtil.playSound(MainActivity.this, SoundUtil.SOUND_LOGGING);
                // The new entry starts with the current time, status NEW and the logged-in
                // username; the editor reads it from the application object, not from the intent.
                LogEntry entry = new LogEntry();
                entry.setDate(new Date());
                entry.setStatus(LogEntryStatus.NEW);
                entry.setUserId(PreferencesHelper.getUserNameCurrentlyLoggedIn(MainActivity.this));
                ((JuniorApplication) getApplication()).setCurrentLogEntry(entry);
                MixpanelHelper.track(MainActivity.this, MixpanelHelper.LOGGING_NEW_ENTRY, getDataBaseHelper());
                startActivity(new Intent(MainActivity.this, EditEntryActivity.class));
            }
        });
        findViewById(R.id.ib_show_entries).setOnClickListener(new AnimatedOnClickListener(this) {
            @Override
            public void onClickAnimated(View v) {
                SoundUtil.playSound(MainActivity.this, SoundUtil.SOUND_LOGGING);
                startActivity(new Intent(MainActivity.this, EntriesActivity.class));
            }
        });
        findViewById(R.id.ib_settings).setOnClickListener(new AnimatedOnClickListener(this) {
            @Override
            public void onClickAnimated(View v) {
                // The request code is matched in onActivityResult to catch a logout from settings.
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), REQUEST_SETTINGS);
            }
        });
        mProgress = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.button_sync).setOnClickListener(new AnimatedOnClickListener(this) {
            @Override
            public void onClickAnimated(View v) {
                sync();
            }
        });
        showPoints();
    }

    private void setUpBubble(Bundle extras) {
        TextView bubble = (TextView) findViewById(R.id.text_bubble);
        ImageView junior = (ImageView) findViewById(R.id.image_junior);
        // Hyper takes precedence over hypo, then the one-time welcome text, then the default
        // greeting.
        if (extras != null && extras.getBoolean("EXTRA_IS_HYPER")) {
            bubble.setText(R.string.dashboard_hyper);
            junior.setImageResource(R.drawable.junior_hyper);
        } else if (extras != null && extras.getBoolean("EXTRA_IS_HYPO")) {
            bubble.setText(R.string.dashboard_hypo);
            junior.setImageResource(R.drawable.junior_hypo);
        } else if (!PreferencesHelper.isWelcomeMessageShown(this)
                && (extras == null || !extras.getBoolean("EXTRA_IS_RESUMED"))) {
            // The welcome text shows at most once: the flag is saved right away, and a resumed
            // start never shows it.
            bubble.setText(R.string.dashboard_first_start);
            PreferencesHelper.setWelcomeMessageShown(this, true);
        } else {
            bubble.setText(R.string.dashboard_start);
        }
        junior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.showBubbleDialog(MainActivity.this, R.string.dashboard_help,
                        R.drawable.elements_bubble_green, 0);
            }
        });
    }

    /**
     * All points in the text, today's points (local day) as stars.
     */
    private void showPoints() {
        try {
            long now = System.currentTimeMillis();
            // Local day number: the UTC milliseconds are shifted by the zone offset and then
            // divided down to whole days. At 79,200,000 ms (22:00 UTC on day 0) with an offset of
            // +7,200,000, the sum is 86,400,000, which is local day 1.
            long today = (now + TimeZone.getDefault().getOffset(now)) / 1000 / 60 / 60 / 24;
            int allPoints = getDataBaseHelper().getLogEntriesDao().getAllPoints();
            int todaysPoints = getDataBaseHelper().getLogEntriesDao().getPointsForDay(today);
            ((TextView) findViewById(R.id.text_points)).setText(String.valueOf(allPoints));
            ((StarsView) findViewById(R.id.stars_view)).fillStarsDashBoard(todaysPoints, 0, null);
        } catch (SQLException e) {
            // On a database error, the points keep whatever they showed before.
            MLog.e(TAG, "Could not read the points.", e);
        }
    }

    private void sync() {
        // The backend URL is passed as a string resource id.
        LogEntrySyncTask task = new LogEntrySyncTask(this, getDataBaseHelper(), R.string.default_backend_url);
        task.setShowProgress(new LogEntrySyncTask.ShowProgress() {
            @Override
            public void setMax(int max) {
                mProgress.setMax(max);
            }

            @Override
            public void incrementProgressBy(int progress) {
                mProgress.incrementProgressBy(progress);
            }

            @Override
            public void hide() {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void show() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
        task.setOnFinishedListener(new LogEntrySyncTask.OnFinished() {
            @Override
            public void onFinished(Context context, Object result) {
                // The task can finish after the activity has started closing, and then the views
                // are left alone.
                if (!isFinishing()) {
                    showPoints();
                }
            }
        });
        // The bar is reset and shown before execute, so a second sync starts from zero.
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings reports a logout through this extra; the dashboard then closes instead of
        // staying open for a user who is no longer logged in.
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(RESULT_SETTINGS_LOGOUT, false)) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }
}
