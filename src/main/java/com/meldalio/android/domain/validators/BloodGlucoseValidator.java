/*
 * Validator for a log entry's blood glucose value. Its typing rules depend on the display unit
 * chosen at construction, and range checking is delegated to LogEntryValidator.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

import java.util.regex.Pattern;

public class BloodGlucoseValidator extends BaseLogEntryItemValidator implements Validator {

    public final static String PATTERN_ALLOWED_INPUT_MGDL = "[1-9][0-9]{0,2}";
    /**
     * mg/dL takes whole numbers 1 to 999 with no leading zero. mmol/L takes 0 or 1 to 99 with an
     * optional dot or comma and at most one decimal, so "5,6" passes and "5.67" fails.
     */
    public final static String PATTERN_ALLOWED_INPUT_MMOL_L = "(([1-9][0-9]?)|0)((\\.|,)[0-9]?)?";

    /**
     * The unit dependent pattern, that decides, if an input is allowed to be entered
     */
    private Pattern mPattern;


    public BloodGlucoseValidator(LogEntry entry, boolean isUnitMgDl){
        super(entry);
        if ( isUnitMgDl ) {
            mPattern = Pattern.compile(PATTERN_ALLOWED_INPUT_MGDL);
        } else {
            mPattern = Pattern.compile(PATTERN_ALLOWED_INPUT_MMOL_L);
        }
    }

    @Override
    public boolean isValid() {
        return LogEntryValidator.isBloodGlucoseValid(getLogEntry());
    }

    @Override
    public boolean isValueSet() {
        Float value = getLogEntry().getBloodGlucoseMeasurement();
        return value != null && !Float.isNaN(value);
    }

    @Override
    public boolean isAcceptableInput(CharSequence newInput) {
        return mPattern.matcher(newInput).matches();
    }
}
