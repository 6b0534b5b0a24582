/*
 * Validator for a log entry's exercise duration; range checking is delegated to LogEntryValidator
 * and any typed input is accepted.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

public class ActivityDurationValidator extends BaseLogEntryItemValidator {

    public ActivityDurationValidator(LogEntry entry){
        super(entry);
    }

    @Override
    public boolean isValid() {
        return LogEntryValidator.isActivityDurationValid(getLogEntry());
    }

    @Override
    public boolean isValueSet() {
        Integer duration = getLogEntry().getExerciseDuration();
        // Zero counts as not set, like null.
        return duration != null && duration != 0;
    }

    @Override
    public boolean isAcceptableInput(CharSequence newInput) {
        return true;
    }
}
