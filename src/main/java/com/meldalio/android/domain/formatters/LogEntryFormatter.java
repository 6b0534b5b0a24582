/*
 * Contract for two-way conversion between a log entry field and text. It works over one entry or
 * over an entry list with its summary math, and it can match the text against search terms.
 */
package com.meldalio.android.domain.formatters;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.util.LogEntriesMath;

import java.util.List;

public interface LogEntryFormatter {
    public void setValueFromString(String value);

    public String getValueAsString();

    public void setLogEntry(LogEntry entry);

    public LogEntry getLogEntry();

    public void setLogEntries(List<LogEntry> entryList);

    public void setLogEntries(List<LogEntry> entryList, LogEntriesMath logEntriesMath);

    public void setLogEntriesMath(LogEntriesMath logEntriesMath);

    public List<LogEntry> getLogEntries();

    public LogEntriesMath getLogEntriesMath();

    public boolean isMatchingSearchTerms(CharSequence... searchTerms);
}
