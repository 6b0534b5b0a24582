/*
 * Formats the carbohydrates of one entry, or the carb sum of an entry list, with precision tied to
 * the grams-per-unit setting.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class BaseCarbsFormatter extends BaseFloatFormatter {
    public BaseCarbsFormatter(Context context) {
        super(context);
    }

    @Override
    protected void setDecimalFormat() {
        // At 1 gram per unit whole numbers are shown; any other value shows one decimal, rounded
        // half up.
        if (getSettings().getCarbohydratesGramPerUnit() == 1) {
            setDecimalFormat(new DecimalFormat("0"));
        }
        else {
            NumberFormat nf = NumberFormat.getInstance();
            if (nf instanceof DecimalFormat) {
                DecimalFormat df = (DecimalFormat)nf;
                df.setRoundingMode(RoundingMode.HALF_UP);
                df.setMinimumFractionDigits(1);
                df.setMaximumFractionDigits(1);
                setDecimalFormat(df);
            }
        }
    }

    @Override
    protected Float getValue() {
        return (
                getLogEntry() != null ? getLogEntry().getMealCarbohydrates(getSettings()) :
                    getLogEntriesMath() != null ? Float.valueOf(getLogEntriesMath().getCarbsSum()) : null
                );
    }

    @Override
    protected void setValue(Float fValue) {
        getLogEntry().setMealCarbohydrates(getSettings(), fValue);
    }

    @Override
    public String getValueAsString() {
        // Rebuilds the format on every call, so the settings' current grams-per-unit value is
        // used.
        setDecimalFormat();
        return super.getValueAsString();
    }
}
