package com.meldalio.android.junior;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.enums.LogEntryStatus;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.InterceptAbleViewPager;

import java.sql.SQLException;

/**
 * Activity for editing and creating a log entry.
 */
public class EditEntryActivity extends BaseActivity {

    /**
     * The extra key, value is the tag of the {@link Fragment} that should be loaded on start.
     */
    public static final String EXTRA_FIRST_TAB_TO_SHOW_TAG = "EXTRA_FIRST_TAB_TO_SHOW_TAG";

    private static final String TAG = "EditEntryActivity";

    /**
     * This is the object that contains the different fragments for the possible input fields.
     */
    private TabHost mTabHost;
    /**
     * Viewpager that manages the {@link #mTabsAdapter}
     */
    private InterceptAbleViewPager mViewPager;
    /**
     * Movement between the different tabs is handled by this object
     */
    private InputPagesAdapter mTabsAdapter;
    /**
     * If invalid input has been submit previously, then this is set to the corresponding
     * {@link Fragment}. If a user goes back with the same invalid input twice, then the invalid
     * input will be discarded.
     */
    private BaseEditFragment mPreviousInvalidDataFragment = null;
    /**
     * The original data when this activity is launched. Used to save from accidental data loss if
     * the user leaves the activity without saving. Null if user is creating new entry.
     */
    private LogEntry mOriginalEntry = null;

    /**
     * Creates the tabs and, if requested, loads the log entry to edit.
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Six tabs are added below in a fixed order, each under its fragment's TAG. onBackPressed
        // and EntriesDayFragment pick tabs by the same TAGs.
        setContentView(R.layout.activity_logentry);
        super.onCreate(savedInstanceState);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup() called before any tab is added to it.
        mTabHost.setup();

        mViewPager = (InterceptAbleViewPager) findViewById(R.id.view_pager);
        mTabsAdapter = new InputPagesAdapter(this, mTabHost, mViewPager);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        mTabsAdapter.addTab(mTabHost.newTabSpec(SelectTagFragment.TAG),
                SelectTagFragment.class,
                null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(BloodGlucoseFragment.TAG),
                BloodGlucoseFragment.class,
                null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(MealFragment.TAG),
                MealFragment.class,
                null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(InsulineFragment.TAG),
                InsulineFragment.class,
                null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(NoteFragment.TAG),
                NoteFragment.class,
                null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(SummaryFragment.TAG),
                SummaryFragment.class,
                null);
        // The starting-tab extra alone decides whether an existing entry is loaded. Without it the
        // activity edits the application's current entry, if there is one.
        if (extras != null) {
            String startingTag = extras.getString(EXTRA_FIRST_TAB_TO_SHOW_TAG);

            if (startingTag != null) {
                String id = extras.getString(EXTRA_LOG_ENTRY_ID);
                // A recreated activity keeps the entry being edited, while the application still
                // holds it, and its tab. The original is read from the database again.
                boolean keepEdits = savedInstanceState != null && currentEntry != null;
                try {
                    LogEntry entry = getDataBaseHelper().getLogEntriesDao().getLogEntry(id);
                    // The clone is taken after the status change, so the status alone never counts
                    // as an unsaved change in exitActivityChecked.
                    entry.setStatus(LogEntryStatus.UPDATED);
                    if (!keepEdits) {
                        currentEntry = entry;
                        JuniorApplication app = (JuniorApplication) getApplication();
                        app.setCurrentLogEntry(currentEntry);
                    }
                    mOriginalEntry = entry.makeClone();
                } catch (SQLException e) {
                    // On failure mOriginalEntry stays null, so leaving from the first tab will not
                    // ask about discarding changes.
                    Log.e(TAG, "Error while loading log: " + e);
                }

                mTabHost.setCurrentTabByTag(keepEdits ? savedInstanceState.getString("tab") : startingTag);
                // First tab should not be in back history. 
                mTabsAdapter.deleteFirstFromHistory();
                // Returning here skips the saved-state restore below. The intent extras survive
                // recreation, so the activity reopens on the starting tab with the entry from the
                // database unless it keeps the edits.
                return;
            }
        }
        // Activity already created -> restore current tab
        if (savedInstanceState != null) {
            //We do not know what happened, so App could have been tinkered with in background
            //Check if Data is still ok before restoring old view
            JuniorApplication app = (JuniorApplication) getApplication();
            // The saved tab is restored only while the application still holds a current entry.
            // Otherwise no tab is restored and MainActivity is opened instead.
            boolean restoreOldView = app.getCurrentLogEntry() != null;
            if (restoreOldView) {
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
                // ensure that the first tab should not be in back history
                mTabsAdapter.deleteFirstFromHistory();
            }
            else {
                //our app is in a bad state, just load Main Screen without restoring 
                finish();
                Intent myIntent = new Intent(this, MainActivity.class);
                myIntent.putExtra("EXTRA_IS_RESUMED", true);
                startActivity(myIntent);
            }
        }
    }

    /**
     * The summary needs to be reloaded when the user gets back to the summary and the log entry has
     * been modified. Therefore we call {@link BaseFragment#setUpControls()} on the current
     * {@link Fragment}.
     * 
     * @param hasFocus whether the window has focus
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // We need to be sure that the tab host is initialized and so that the
        // user isn't hitting the closing button.
        if (mTabHost != null && hasFocus && !isFinishing()) {
            // This also runs after dialogs close. It refreshes the visible page so the summary
            // reflects edits made on other tabs.
            Fragment fragment = getFragmentByTag(mTabHost.getCurrentTabTag());
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setUpControls();
            }
        }

    }

    /**
     * Sets the current tab of fragments.
     * 
     * @param tag the tag of the tab
     */
    public void setCurrentTabByTag(final String tag) {
        //if invalid Shake And butto pressed again, do not switch
        if (!isCurrentFragmentInvalidShakeView(false)) {
            // Switching is blocked while the current page is invalid. Passing false means repeated
            // attempts show the error again but never clear the input.
            mTabHost.setCurrentTabByTag(tag);
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks in onWindowFocusChanged and onSaveInstanceState rely on these fields
        // being cleared here.
        mTabHost = null;
        mViewPager = null;
        mTabsAdapter = null;
        mPreviousInvalidDataFragment = null;

        super.onDestroy();
    }

    /**
     * Displays the previous screen.
     * 
     * @return true if the back navigation has been handled here, false otherwise
     */
    public boolean showPrevious() {
        // Back is consumed while the current page is invalid. The first press shows the error, and
        // a second press on the same page clears its values.
        return isCurrentFragmentInvalidShakeView(true) ? true : mTabsAdapter.showPrevious();
    }

    /**
     * Gets the fragment by using the tag.
     * 
     * @param tag the tag of the fragment
     * @return the existing fragment
     */
    public Fragment getFragmentByTag(final String tag) {
        return mTabsAdapter.getExistingItem(tag);
    }

    @Override
    public void onBackPressed() {
        if (!showPrevious()) {
            // Only the first tab asks before leaving. On other tabs with no history left, the
            // default back behaviour runs.
            if (SelectTagFragment.TAG.equals(mTabHost.getCurrentTabTag())) {
                exitActivityChecked();
                SoundUtil.playSound(this, SoundUtil.SOUND_DELETED);
            }
            else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Checks if the current {@link Fragment} is a {@link BaseEditFragment} and if so, checks if the
     * field of this {@link BaseEditFragment} are valid. If invalid than input data will be
     * displayed immediately.
     * To display invalid data, {@link BaseEditFragment#showError()} will be called.
     * 
     * @param isBack Different actions will be performed, if a user is backing or
     *            switching tabs.
     * @return true if the current {@link Fragment} is a {@link BaseEditFragment}, and the fields
     *         are not valid. Else false.
     */
    private boolean isCurrentFragmentInvalidShakeView(final boolean isBack) {
        // Example: back on an invalid page shows the error, shakes and returns true. A second back
        // on the same page clears its values without shaking and returns true. Any valid or
        // non-edit page resets the tracking.
        Fragment fragment = mTabsAdapter.getExistingItem(mViewPager.getCurrentItem());
        boolean isInvalid = false;
        if (fragment instanceof BaseEditFragment && !((BaseEditFragment) fragment).isValid()) {
            if (fragment != mPreviousInvalidDataFragment) {
                // user missed to fill invalid input, if first
                // mistake is corrected, he should keep new input
                mPreviousInvalidDataFragment = (BaseEditFragment) fragment;
                mPreviousInvalidDataFragment.showError();
            }
            else {
                // user missed to fill invalid input the second time?
                if (isBack) {
                    mPreviousInvalidDataFragment.clearValues();
                    mPreviousInvalidDataFragment = null;
                    return true;
                }
                else {
                    // error will be shown again
                    mPreviousInvalidDataFragment.showError();
                }
            }
            SoundUtil.playSound(this, SoundUtil.SOUND_DELETED);
            // Lets shake this screen
            View v = fragment.getView();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            v.startAnimation(shake);
            isInvalid = true;
        }
        else {
            mPreviousInvalidDataFragment = null;
        }
        return isInvalid;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTabHost != null) {
            // onCreate reads this back under the same "tab" key.
            outState.putString("tab", mTabHost.getCurrentTabTag());
        }
    }

    public void exitActivityChecked() {
        // Only edits of an existing entry are checked. New entries have no original and leave
        // without a prompt.
        if (mOriginalEntry != null
                && mOriginalEntry.hasUnEqualValues(currentEntry, mOriginalEntry)) {

            SoundUtil.playSound(EditEntryActivity.this, SoundUtil.SOUND_DELETED);
            // user is editing existing entry, let him know we have unsaved changes
            new AlertDialog.Builder(EditEntryActivity.this).setTitle(R.string.really_discard_changes)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This calls the base class directly, so this class's override and its
                            // checks do not run a second time.
                            EditEntryActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        else {
            super.onBackPressed();
        }

    }
}
