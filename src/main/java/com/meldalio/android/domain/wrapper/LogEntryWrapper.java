/*
 * Plain holder for a single LogEntry; it can start empty and be filled through the setter, or be
 * built around an existing entry.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.LogEntry;

/**
 * Holds one LogEntry, null until set.
 */
public class LogEntryWrapper {

    private LogEntry logEntry;

    public LogEntryWrapper() {
    }

    public LogEntryWrapper(LogEntry logEntry) {
        this.logEntry = logEntry;
    }

    public LogEntry getLogEntry() {
        return logEntry;
    }

    public void setLogEntry(LogEntry logEntry) {
        this.logEntry = logEntry;
    }

}
