/*
 * Provides one page per day for the 365 days ending today, with the last position showing today.
 * Today's local epoch day is computed once, in the constructor. Each page is created with its
 * epoch day and a flag that tells whether a newer page follows it. The adapter also listens for
 * page changes and plays a sound for each move, depending on its direction.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.meldalio.android.junior.util.SoundUtil;

import java.util.TimeZone;

public class EntryPagesAdapter extends FragmentStatePagerAdapter implements
        ViewPager.OnPageChangeListener {

    private final FragmentActivity mFragmentActivity;
    private final ViewPager mViewPager;

    private Class<?> fragmentClass;

    private long startEpochDay;
    private int prevPosition = -1; // -1 = unset

    public EntryPagesAdapter(final FragmentActivity activity, ViewPager pager,
            Class<?> fragmentClass) {

        super(activity.getSupportFragmentManager());

        mFragmentActivity = activity;
        mViewPager = pager;
        this.fragmentClass = fragmentClass;
        // The adapter attaches itself to the pager, so callers only have to construct it.
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);

        long now = System.currentTimeMillis();
        int utcOffset = TimeZone.getDefault().getOffset(now);

        // Adding the zone offset gives the local day rather than the UTC day. For example, at
        // 23:30 UTC with an offset of +3600000 ms, local time is 00:30, so the result is one day
        // later than the UTC day. A page created after midnight still counts from the day fixed
        // here.
        startEpochDay = (now + utcOffset) / 1000 / 60 / 60 / 24;
    }

    @Override
    public int getCount() {
        // one page per day of the last year
        return 365;
    }

    @Override
    public Fragment getItem(final int position) {

        Bundle args = new Bundle();

        // Position 364 gives an offset of 0, which is today, and position 0 gives -364.
        long dayoffset = -getCount() + 1 + position;

        args.putLong(BaseEntriesDayFragment.ARG_EPOCH_DAY, startEpochDay + dayoffset);
        // False only for the last position, since no newer day exists after it.
        args.putBoolean(BaseEntriesDayFragment.ARG_HAS_NEXT, position < getCount() - 1);

        return Fragment.instantiate(mFragmentActivity, fragmentClass.getName(), args);
    }

    @Override
    public int getItemPosition(final Object object) {

        // Returning POSITION_NONE makes the pager recreate every page whenever the data set is
        // reported as changed.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // While prevPosition is -1 no sound plays. After that, a higher index, which is a newer
        // day, plays the logging sound and a lower index plays the previous sound.
        if (prevPosition > -1 && position > prevPosition) {
            SoundUtil.playSound(mFragmentActivity, SoundUtil.SOUND_LOGGING);
        }
        else if (prevPosition > -1 && position < prevPosition) {
            SoundUtil.playSound(mFragmentActivity, SoundUtil.SOUND_PREVIOUS);
        }
        prevPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }
}
