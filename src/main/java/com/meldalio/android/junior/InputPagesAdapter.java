/*
 * Keeps a TabHost and a ViewPager on the same position and supplies the pager's fragments from the
 * tab list. Tabs must be added through addTab so the list, the TabHost and the pages keep the same
 * order. A tab change records the position being left in a history, unless showPrevious caused the
 * change, and then moves the pager. A page change moves the tab and sets up that page's fragment.
 * Fragments are found again by the tag FragmentPagerAdapter gives them.
 */
package com.meldalio.android.junior;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.meldalio.android.junior.views.InterceptAbleViewPager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Joins the tabs of a TabHost with the pages of a ViewPager: one fragment per tab, its tag the
 * tab's. Pages change only through the tabs, not by swiping. The tabs shown before are kept in a
 * history for going back, and the fragment that comes to the front sets up its controls.
 */
public class InputPagesAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final FragmentActivity mActivity;
    private final TabHost mTabHost;
    private final InterceptAbleViewPager mViewPager;
    /**
     * Same order as the TabHost's tabs, so a list index is both the tab index and the page
     * position.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    /**
     * Positions that were left, oldest first and newest last; showPrevious takes from the end.
     */
    private final LinkedList<Integer> mHistory = new LinkedList<Integer>();
    private int mCurrentTab = 0;
    /**
     * True only while showPrevious changes the tab, so onTabChanged does not record the tab being
     * left. Going from 0 to 2 to 3 leaves the history [0, 2]; going back removes 2 and shows it,
     * and the history becomes [0] rather than [0, 3].
     */
    private boolean mIsGoingBack = false;

    private static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** Tabs need a content view; the pages show the content instead. */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // An empty view with zero minimum size, since the pager shows the real content.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public InputPagesAdapter(FragmentActivity activity, TabHost tabHost, InterceptAbleViewPager pager) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnInterceptTouchEventListener(new InterceptAbleViewPager.OnInterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        });
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setIndicator(tabSpec.getTag());
        tabSpec.setContent(new DummyTabFactory(mActivity));
        mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        mTabHost.addTab(tabSpec);
        // Tells the pager that the page count grew.
        notifyDataSetChanged();
    }

    /**
     * Removes the oldest tab from the history.
     */
    public void deleteFirstFromHistory() {
        if (!mHistory.isEmpty()) {
            mHistory.removeFirst();
        }
    }

    /**
     * Shows the tab shown before the current one.
     *
     * @return false when there is none.
     */
    public boolean showPrevious() {
        if (mHistory.isEmpty()) {
            return false;
        }
        mIsGoingBack = true;
        mTabHost.setCurrentTab(mHistory.removeLast());
        mIsGoingBack = false;
        return true;
    }

    public Fragment getExistingItem(String tag) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tag.equals(tag)) {
                return getExistingItem(i);
            }
        }
        return null;
    }

    public Fragment getExistingItem(int position) {
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
        // id>:<position>, so this finds a fragment already made, and gives null before the page is
        // first created.
        return mActivity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + mViewPager.getId() + ":" + position);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        Fragment fragment = Fragment.instantiate(mActivity, info.clss.getName(), info.args);
        // The page that is already current when its fragment is first made also gets its controls
        // set up, since onPageSelected may have run before this fragment existed.
        if (position == mViewPager.getCurrentItem() && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).checkedSetupControls();
        }
        return fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        if (position != mCurrentTab && !mIsGoingBack) {
            mHistory.add(mCurrentTab);
        }
        mCurrentTab = position;
        // The two listeners call each other; each moves the other to the position it already
        // shows, which ends the round.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
        Fragment fragment = getExistingItem(position);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).checkedSetupControls();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
