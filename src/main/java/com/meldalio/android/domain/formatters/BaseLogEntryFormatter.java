/*
 * Holds the state the formatters share: a single log entry or an entry list with its
 * LogEntriesMath, plus the application context and therapy settings. Subclasses that support lists
 * check the single entry first and fall back to the math. Search matching runs against whatever
 * getValueAsString produces.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.formatters.matcher.LogEntryMatcher;
import com.meldalio.android.util.LogEntriesMath;

import java.util.List;

public abstract class BaseLogEntryFormatter implements LogEntryFormatter {
    private LogEntry mEntry;
    private List<LogEntry> mEntryList;
    private LogEntriesMath mLogEntriesMath;
    private Context mContext;
    private TherapySettings mSettings;

    public BaseLogEntryFormatter(Context context) {
        // Keeps the application context rather than the caller's, and reads the settings once
        // here.
        mContext = context.getApplicationContext();
        mSettings = TherapySettings.getInstance(context);
    }

    /**
     * Does not clear the list or math; subclasses that check the entry first ignore them while an
     * entry is set.
     */
    @Override
    public void setLogEntry(LogEntry entry) {
        mEntry = entry;
    }

    @Override
    public LogEntry getLogEntry() {
        return mEntry;
    }

    @Override
    public void setLogEntries(List<LogEntry> entryList) {
        mEntryList = entryList;
        // Builds a fresh math object over the list; the other overload shares one that is already
        // computed.
        mLogEntriesMath = new LogEntriesMath(entryList, TherapySettings.getInstance(getContext()));
    }

    @Override
    public void setLogEntries(List<LogEntry> entryList, LogEntriesMath logEntriesMath) {
        mEntryList = entryList;
        mLogEntriesMath = logEntriesMath;
    }

    @Override
    public List<LogEntry> getLogEntries() {
        return mEntryList;
    }

    public TherapySettings getSettings() {
        return mSettings;
    }

    public Context getContext() {
        return mContext;
    }

    protected CharSequence getText(int id) {
        return mContext.getText(id);
    }

    @Override
    public LogEntriesMath getLogEntriesMath() {
        return mLogEntriesMath;
    }

    @Override
    public void setLogEntriesMath(LogEntriesMath mLogEntriesMath) {
        this.mLogEntriesMath = mLogEntriesMath;
    }

    @Override
    public boolean isMatchingSearchTerms(CharSequence... searchTerms) {
        return LogEntryMatcher.isStringMatching(getValueAsString(), searchTerms);
    }
}
