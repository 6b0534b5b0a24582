/*
 * Holds a list of LogEntry objects that maps to and from the JSON array named by ARRAY_NAME, can
 * grow one entry at a time, can be iterated, and reports the largest modifiedAt among its entries;
 * the list stays null until a constructor, setter or add supplies one.
 */
package com.meldalio.android.domain.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldalio.android.domain.LogEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogEntryArrayWrapper implements Iterable<LogEntry> {
    public static final String ARRAY_NAME = "logEntry";

    /**
     * Protected so subclasses can map this same list under another JSON name.
     */
    protected List<LogEntry> logEntries;

    public LogEntryArrayWrapper() {
    }

    public LogEntryArrayWrapper(LogEntry logEntry) {
        logEntries = new ArrayList<>();
        logEntries.add(logEntry);
    }

    @JsonProperty(ARRAY_NAME)
    public List<LogEntry> getLogEntries() {
        return logEntries;
    }

    @JsonProperty(ARRAY_NAME)
    public void setLogEntries(List<LogEntry> logEntries) {
        this.logEntries = logEntries;
    }

    public LogEntry get(int pos) {
        // A null list gives null for any position; otherwise an out-of-range position throws from
        // the list.
        return logEntries == null ? null : logEntries.get(pos);
    }

    public void add(LogEntry logEntry) {
        if (logEntries == null) {
            logEntries = new ArrayList<>();
        }
        logEntries.add(logEntry);
    }

    @Override
    public Iterator<LogEntry> iterator() {
        // Needs the list set first, by the one-entry constructor, setLogEntries or add.
        return logEntries.iterator();
    }

    /**
     * Calculates the latest modifiedAt timestamp contained in the logEntries array.
     *
     * @return the latest modifiedAt timestamp
     */
    public long getLatestModifiedAt() {
        long latestTimeStamp = 0;
        if (logEntries == null || logEntries.size() == 0) {
            return latestTimeStamp;
        }
        // Keeps a running maximum from zero: modifiedAt values 5, 9 and 3 give 9, and values that
        // are all zero or below leave 0.
        for(LogEntry logEntry: logEntries) {
            long modifiedAt = logEntry.getModifiedAt();
            if (modifiedAt > latestTimeStamp) {
                latestTimeStamp = modifiedAt;
            }
        }

        return latestTimeStamp;
    }
}
