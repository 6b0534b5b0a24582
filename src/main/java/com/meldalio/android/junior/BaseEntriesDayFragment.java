/*
 * Base for fragments that list entries of one day: the day arrives in the arguments as days since
 * the epoch, is held in a UTC calendar, and loadList turns it back into an epoch day to label the
 * header and fetch the subclass's adapter for that day.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.android.text.UtcDateFormat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public abstract class BaseEntriesDayFragment extends BaseFragment {

    /**
     * The key string differs from the constant's name; the stored value is a day count since the
     * epoch, not milliseconds.
     */
    public static final String ARG_EPOCH_DAY = "ARG_DATE";
    public static final String ARG_HAS_NEXT = "ARG_HAS_NEXT";

    protected DateFormat mDateFormatDay;
    protected DateFormat mDateFormatDate;

    protected ListView mListView;

    protected Calendar mCalendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_entries_day, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // read current list state
        mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Bundle args = getArguments();
        // Without arguments the next-day button stays visible and the calendar keeps the current
        // time; with arguments a missing ARG_HAS_NEXT reads as false and a missing day as 0.
        boolean hasNext = true;
        if (args != null) {
            long epochDay = args.getLong(ARG_EPOCH_DAY);
            mCalendar.setTimeInMillis(epochDay * 24 * 60 * 60 * 1000);
            hasNext = args.getBoolean(ARG_HAS_NEXT);
        }

        mDateFormatDay = UtcDateFormat.getInstance(getString(R.string.date_format_day));
        mDateFormatDate = UtcDateFormat.getInstance(getString(R.string.date_format_date));

        mListView = (ListView) findViewById(R.id.list_view);

        ImageButton ib = (ImageButton) findViewById(R.id.ib_next_day);
        // The layout must contain ib_next_day, since the button is used directly.
        if (!hasNext) {
            ib.setVisibility(View.INVISIBLE);
        }

        loadList();
    }

    @Override
    public void onDestroy() {
        mCalendar = null;
        mDateFormatDate = null;
        mDateFormatDay = null;
        mListView = null;
        super.onDestroy();
    }

    abstract protected ListAdapter getListAdapter(long epochDay);

    @Override
    protected void setUpControls() {

    }

    public void loadList() {

        // Integer division drops the time of day; today is also counted in UTC days, so near local
        // midnight the "today" label follows the UTC date.
        long epochDay = (mCalendar.getTimeInMillis() / 1000) / 60 / 60 / 24;
        long today = (System.currentTimeMillis() / 1000) / 60 / 60 / 24;

        TextView tv;

        tv = (TextView) findViewById(R.id.text_day);
        if (epochDay == today) {
            tv.setText(R.string.today);
        }
        else {
            tv.setText(mDateFormatDay.format(mCalendar.getTime()));
        }

        tv = (TextView) findViewById(R.id.text_date);
        tv.setText(mDateFormatDate.format(mCalendar.getTime()));

        mListView.setAdapter(getListAdapter(epochDay));
    }

}
