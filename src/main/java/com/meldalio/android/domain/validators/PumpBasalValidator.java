/*
 * Validator for pump basal entries that only reports whether a temporary basal is set; validity
 * and typed input are always accepted.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

public class PumpBasalValidator extends BaseLogEntryItemValidator {

    public PumpBasalValidator(LogEntry entry){
        super(entry);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isValueSet() {
        // A value counts as set only when the duration is positive.
        return getLogEntry().getPumpTemporaryBasalDuration() != null
                && getLogEntry().getPumpTemporaryBasalDuration() > 0;
    }

    @Override
    public boolean isAcceptableInput(CharSequence newInput) {
        return true;
    }
}
