/*
 * Lists the log entries of a single day as one page of EntriesActivity. The next and previous day
 * buttons ask that activity to move its pager. Tapping an entry opens EditEntryActivity on the
 * summary tab with the entry's id. The list adapter for a day is built from a database query for
 * that epoch day.
 */
package com.meldalio.android.junior;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.listeners.AnimatedOnClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EntriesDayFragment extends BaseEntriesDayFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class call comes first, because the handlers below use mListView and views
        // found through findViewById.
        super.onActivityCreated(savedInstanceState);

        ((ImageButton) findViewById(R.id.ib_next_day))
                .setOnClickListener(new AnimatedOnClickListener(getActivity()) {

                    // The cast means this fragment works only when it is hosted by
                    // EntriesActivity.
                    @Override
                    public void onClickAnimated(final View v) {
                        ((EntriesActivity) EntriesDayFragment.this.getActivity()).showNextPage();
                    }
                });

        ((ImageButton) findViewById(R.id.ib_prev_day))
                .setOnClickListener(new AnimatedOnClickListener(getActivity()) {
                    @Override
                    public void onClickAnimated(final View v) {
                        ((EntriesActivity) EntriesDayFragment.this.getActivity()).showPreviousPage();
                    }
                });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Navigate to the edit activity. 
                // Set tag of first tab to summary 
                LogEntry log = (LogEntry) mListView.getItemAtPosition(position);
                // EditEntryActivity reads both extras. Because the first-tab tag is present, it
                // loads the entry by this id from the database, marks it UPDATED and keeps a clone
                // to detect unsaved changes.
                Intent intent = new Intent(getActivity(), EditEntryActivity.class);
                intent.putExtra(EditEntryActivity.EXTRA_FIRST_TAB_TO_SHOW_TAG,
                        SummaryFragment.TAG);
                // The id is read back with getString in EditEntryActivity.
                intent.putExtra(BaseActivity.EXTRA_LOG_ENTRY_ID, log.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Receives the epoch day of this page and returns an adapter for the entries of that day.
     */
    @Override
    protected ListAdapter getListAdapter(long epochday) {
        // If the query throws, the adapter receives an empty list.
        List<LogEntry> logEntries = new ArrayList<LogEntry>();
        try {
            // Replaces the empty list only when the query succeeds.
            logEntries = getDataBaseHelper().getLogEntriesDao().getLogEntriesForDay(epochday);
        } catch (SQLException e) {
            Log.e(EntriesActivity.class.getSimpleName(), "Error while loading logs", e);
            e.printStackTrace();
        }
        return new EntriesAdapter(getActivity(), logEntries);
    }
}
