/*
 * Template for numeric formatters. Subclasses supply getValue and setValue; this class turns the
 * value into text with a DecimalFormat and parses text back with FloatParser.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.text.FloatParser;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class BaseFloatFormatter extends BaseLogEntryFormatter {
    private DecimalFormat mDecimalFormat;

    public BaseFloatFormatter(Context context) {
        super(context);
        // Runs the possibly overridden format choice. Overrides can use getSettings here because
        // the base constructor has already stored it.
        setDecimalFormat();
    }

    /**
     * The default shows one to two fraction digits, rounded half up; in a locale using a dot, 2
     * shows as "2.0".
     */
    protected void setDecimalFormat() {
        NumberFormat nf = NumberFormat.getInstance();
        if (nf instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat)nf;
            df.setRoundingMode(RoundingMode.HALF_UP);
            df.setMinimumFractionDigits(1);
            df.setMaximumFractionDigits(2);
            setDecimalFormat(df);
        }
    }

    protected void setDecimalFormat(DecimalFormat decimalFormat) {
        mDecimalFormat = decimalFormat;
    }

    protected abstract Float getValue();
    protected abstract void setValue(Float fValue);

    @Override
    public String getValueAsString() {
        Float fValue = getValue();
        return format(fValue);
    }

    @Override
    public void setValueFromString(String sValue) {
        Float fValue = FloatParser.parse(sValue);
        setValue(fValue);
    }

    /**
     * Null, NaN and 0 all format as null, so zero is treated as no value.
     */
    protected String format(Float value) {
        return value != null && !value.isNaN() && !value.equals(Float.valueOf(0f)) ? mDecimalFormat.format(value) : null;
    }
}
