/*
 * Validator for pen basal insulin units that delegates range checks to LogEntryValidator and
 * accepts typed values with up to two decimals.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

import java.util.regex.Pattern;

public class PenBasalValidator extends BaseLogEntryItemValidator {

    private final Pattern mPattern;

    public PenBasalValidator(LogEntry entry){
        super(entry);
        mPattern = Pattern.compile("(([1-9][0-9]?)|0)((\\.|,)[0-9]{0,2}?)?");
    }

    @Override
    public boolean isValid() {
        return LogEntryValidator.isPenBasalValid(getLogEntry());
    }

    @Override
    public boolean isValueSet() {
        Float value = getLogEntry().getPenBasalInjectionUnits();
        // Null or NaN means unset; unlike bolus and carbs, zero counts as a set value.
        return value != null && !Float.isNaN(value);
    }

    @Override
    public boolean isAcceptableInput(CharSequence newInput) {
        return mPattern.matcher(newInput).matches();
    }
}
