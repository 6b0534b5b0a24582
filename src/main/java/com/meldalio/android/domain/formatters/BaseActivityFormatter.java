/*
 * Shows exercise duration as text through TextUtil: a single log entry's own duration, otherwise
 * the summed activity duration from the list's LogEntriesMath, and null when neither is set.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.util.TextUtil;

public class BaseActivityFormatter extends BaseLogEntryFormatter {

    public BaseActivityFormatter(Context context) {
        super(context);
    }

    @Override
    public String getValueAsString() {
        String value = null;
        if(getLogEntry() != null) {
            value = TextUtil.getDurationString(getLogEntry().getExerciseDuration());
        } else if(getLogEntriesMath() != null) {
            value = TextUtil.getDurationString(getLogEntriesMath().getActivityDurationSum());
        }
        return value;
    }

    /**
     * Input is ignored.
     */
    @Override
    public void setValueFromString(String sValue) {
    }

}
