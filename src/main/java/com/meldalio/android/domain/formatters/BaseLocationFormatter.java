/*
 * Exposes a log entry's location text for display and editing.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.domain.LogEntry;

public class BaseLocationFormatter extends BaseLogEntryFormatter {
    public BaseLocationFormatter(Context context) {
        super(context);
    }

    @Override
    public String getValueAsString() {
        LogEntry logEntry = getLogEntry();
        return logEntry != null ? logEntry.getLocationText() : null;
    }

    @Override
    public void setValueFromString(String sValue) {
        // An empty string is stored as null, so a cleared field and an unset one look the same; a
        // log entry must be set.
        if (sValue != null) {
            sValue = sValue.length() == 0 ? null : sValue;
        }

        getLogEntry().setLocationText(sValue);
    }

}
