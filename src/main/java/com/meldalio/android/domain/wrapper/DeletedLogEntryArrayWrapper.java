/*
 * Reuses the log entry list wrapper for removed entries: the inherited list is mapped to the JSON
 * name "deletedLogEntry" in place of the parent's name, and getLatestModifiedAt is overridden so
 * these entries add nothing to it.
 */
package com.meldalio.android.domain.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldalio.android.domain.LogEntry;

import java.util.List;

public class DeletedLogEntryArrayWrapper extends LogEntryArrayWrapper {

    public DeletedLogEntryArrayWrapper() {
    }

    /**
     * Starts the inherited list with just this one entry.
     */
    public DeletedLogEntryArrayWrapper(LogEntry deletedLogEntry) {
        super(deletedLogEntry);
    }

    @Override
    @JsonProperty("deletedLogEntry")
    public List<LogEntry> getLogEntries() {
        return logEntries;
    }

    @Override
    @JsonProperty("deletedLogEntry")
    public void setLogEntries(List<LogEntry> logEntries) {
        this.logEntries = logEntries;
    }

    @Override
    public long getLatestModifiedAt() {
        // deleted entries never contribute a modification timestamp
        return 0;
    }

}
