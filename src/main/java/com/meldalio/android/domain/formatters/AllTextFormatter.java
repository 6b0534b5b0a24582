/*
 * Builds one line of text for a single log entry by joining its tag names, meal description,
 * exercise description and note with " / ", skipping null or empty parts. With no entry, or
 * nothing to join, it yields null.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.util.TagsUtilBase;

public class AllTextFormatter extends BaseLogEntryFormatter {
    private final TagsUtilBase mTagUtil;

    public AllTextFormatter(Context context, TagsUtilBase tagUtil) {
        super(context);
        mTagUtil = tagUtil;
    }

    private static final String SEPERATOR = " / ";

    @Override
    public String getValueAsString() {
        String value = null;
        LogEntry logEntry = getLogEntry();
        if (logEntry != null) {
            StringBuilder sb = new StringBuilder();
            final String tagsString = mTagUtil.getNamesString(logEntry.getTags());
            append(sb,tagsString);
            append(sb,logEntry.getMealDescriptionText());
            append(sb,logEntry.getExerciseDescriptionText());
            append(sb,logEntry.getNote());

            // Every appended part is followed by the separator, so the last one is cut off: tags
            // "a" and note "b" build "a / b / ", which is trimmed to "a / b".
            if (sb.length() > SEPERATOR.length()) {
                sb.setLength(sb.length() - SEPERATOR.length());
            }

            if (sb.length() != 0) {
                value = sb.toString();
            }
        }
        return value;
    }

    private void append(StringBuilder builder, String value) {
        if (value != null && value.length()>0) {
            builder.append(value)
                    .append(SEPERATOR);
        }
    }

    /**
     * Writing is ignored, so this formatter is read-only.
     */
    @Override
    public void setValueFromString(String sValue) {
    }

}
