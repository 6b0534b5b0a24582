/*
 * Validator for meal carbohydrates whose typed input format depends on carbsPerUnit; range
 * checking is delegated to LogEntryValidator.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

import java.util.regex.Pattern;

public class CarbsValidator extends BaseLogEntryItemValidator {

    private final Pattern mPattern;

    public CarbsValidator(LogEntry entry, int carbsPerUnit){
        super(entry);
        // With carbsPerUnit 1 only whole numbers 1 to 999 can be typed. Otherwise the input is 0
        // or up to three digits, plus one optional decimal after a dot or comma, as in "12.5".
        if(carbsPerUnit == 1){
            mPattern = Pattern.compile("[1-9][0-9]{0,2}");
        } else {
            mPattern = Pattern.compile("(([1-9][0-9]{0,2})|0)((\\.|,)[0-9]?)?");
        }
    }

    @Override
    public boolean isValid() {
        return LogEntryValidator.isMealCarbohydratesValid(getLogEntry());
    }

    @Override
    public boolean isValueSet() {
        Float value = getLogEntry().getMealCarbohydrates();
        return value != null && !Float.isNaN(value) && value != 0;
    }

    @Override
    public boolean isAcceptableInput(CharSequence text) {
        return mPattern.matcher(text).matches();
    }
}
