/*
 * Shows the log entries one day per page in a horizontal pager, with today on the last page. The
 * pager's adapter creates a day fragment for each page. The day fragments' buttons call
 * showNextPage and showPreviousPage, which stay within the adapter's page range. Leaving the
 * activity with back clears the log entry held by the application.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.meldalio.android.junior.util.SoundUtil;

public class EntriesActivity extends BaseActivity {

    private ViewPager mViewPager;

    private EntryPagesAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The layout is set before super.onCreate, in the same order EditEntryActivity uses.
        setContentView(R.layout.activity_entries);
        super.onCreate(savedInstanceState);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        // The adapter's constructor sets itself as the pager's adapter and page listener, so no
        // further wiring is needed here.
        mViewPagerAdapter = new EntryPagesAdapter(this,
                mViewPager,
                EntriesDayFragment.class);

        // Start on the last page, which shows today.
        mViewPager.setCurrentItem(mViewPagerAdapter.getCount() - 1);
    }

    /**
     * Scrolls to the next page.
     */
    public void showNextPage() {

        int newIndex = mViewPager.getCurrentItem() + 1;
        // With 365 pages the last index is 364, which is today, so the next page from there does
        // nothing.
        if (newIndex < mViewPagerAdapter.getCount())
            mViewPager.setCurrentItem(newIndex);
    }

    /**
     * Scrolls to the previous page.
     */
    public void showPreviousPage() {
        int newIndex = mViewPager.getCurrentItem() - 1;
        // Index 0 is the oldest day shown, so there is no page before it.
        if (newIndex >= 0)
            mViewPager.setCurrentItem(newIndex);
    }

    @Override
    public void onBackPressed() {
        SoundUtil.playSound(this, SoundUtil.SOUND_PREVIOUS);
        //go back, no log is current any more
        ((JuniorApplication) getApplication()).setCurrentLogEntry(null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // References are dropped once the activity is destroyed.
        mViewPagerAdapter = null;
        mViewPager = null;

        super.onDestroy();
    }
}
