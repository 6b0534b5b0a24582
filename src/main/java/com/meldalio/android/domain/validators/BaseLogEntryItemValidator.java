package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

/**
 * Holds the entry being checked. Subclasses read it on every call, so it must be non-null before
 * use.
 */
public abstract class BaseLogEntryItemValidator implements Validator {

    /**
     * The LogEntry that contains the item that has to be validated by the current implementation
     */
    private LogEntry mEntry;

    public BaseLogEntryItemValidator(LogEntry entry){
        mEntry = entry;
    }

    /**
     * Lets one validator be reused for another entry.
     */
    public void setLogEntry(LogEntry entry){
        mEntry = entry;
    }

    public LogEntry getLogEntry(){
        return mEntry;
    }
}
