/*
 * Validator for bolus insulin in which either a nonzero pen bolus or a nonzero pump bolus counts
 * as a set value; typed input allows up to two decimals.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

import java.util.regex.Pattern;

public class BolusValidator extends BaseLogEntryItemValidator{

    private final Pattern mPattern;

    public BolusValidator(LogEntry entry){
        super(entry);
        // Accepts 0 or 1 to 99, then optionally a dot or comma and up to two digits, so "12.25"
        // and "3," pass while "100" fails.
        mPattern = Pattern.compile("(([1-9][0-9]?)|0)((\\.|,)[0-9]{0,2}?)?");
    }

    @Override
    public boolean isValid() {
        return LogEntryValidator.isBolusValid(getLogEntry());
    }

    @Override
    public boolean isValueSet() {
        Float penValue = getLogEntry().getPenBolusInjectionUnits();
        Float pumpValue = getLogEntry().getPumpBolusNormalUnits();
        return penValue != null && !Float.isNaN(penValue) && penValue != 0
                || pumpValue != null && !Float.isNaN(pumpValue) && pumpValue != 0;
    }

    @Override
    public boolean isAcceptableInput(CharSequence newInput) {
        return mPattern.matcher(newInput).matches();
    }
}
