/*
 * Supplies one day page of the mentor's entry pager. The page loads that day's log entries from
 * the local database and wraps them in a MenteeEntriesAdapter. Its next and previous day buttons
 * drive MainMentorActivity's page navigation. getListAdapter overrides the base fragment's hook,
 * receiving the day as the long named epochDay, and the fragment keeps no state of its own.
 */
package com.meldalio.android.junior.mentor;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.junior.BaseEntriesDayFragment;
import com.meldalio.android.junior.EntriesActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.listeners.AnimatedOnClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EntriesDayMentorFragment extends BaseEntriesDayFragment {

    /*
     * (non-Javadoc)
     * @see
     * com.meldalio.android.junior.BaseEntriesDayFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setBackgroundDrawable(null);
        mListView.setDivider(null);
        ImageButton nextDayButton = (ImageButton) findViewById(R.id.ib_next_day);
        // The cast requires this fragment to be hosted by MainMentorActivity; under any other host
        // a click throws ClassCastException.
        nextDayButton.setOnClickListener(new AnimatedOnClickListener(getActivity()) {

            @Override
            public void onClickAnimated(View v) {
                ((MainMentorActivity) getActivity()).showNextPage();
            }
        });
        ImageButton prevDayButton = (ImageButton) findViewById(R.id.ib_prev_day);
        // At the first page showPreviousPage ignores the click, and likewise showNextPage at the
        // last one.
        prevDayButton.setOnClickListener(new AnimatedOnClickListener(getActivity()) {

            @Override
            public void onClickAnimated(View v) {
                ((MainMentorActivity) getActivity()).showPreviousPage();
            }
        });

    }

    /*
     * (non-Javadoc)
     * @see
     * com.meldalio.android.junior.BaseEntriesDayFragment#getListAdapter(long)
     */
    @Override
    protected ListAdapter getListAdapter(long epochDay) {
        List<LogEntry> logEntries = new ArrayList<LogEntry>();
        try {
            // On a query error logEntries stays empty, and the adapter is built with no entries.
            logEntries = getDataBaseHelper().getLogEntriesDao().getLogEntriesForDay(epochDay);
        } catch (SQLException e) {
            Log.e(EntriesActivity.class.getSimpleName(), "Error while loading logs", e);
        }
        // TherapySettings is fetched with the activity context each time an adapter is built.
        return new MenteeEntriesAdapter(getActivity(), logEntries, TherapySettings.getInstance(getActivity()));
    }

}
