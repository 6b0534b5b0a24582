/*
 * Formats and parses a log entry's blood glucose value and classifies it against the therapy
 * settings' thresholds. Display precision depends on the configured unit. The classification
 * always reads the settings-free measurement, so it is compared directly with the MgDl-named
 * thresholds.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.domain.TherapySettings;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class BaseBloodGlucoseFormatter extends BaseFloatFormatter {
    public BaseBloodGlucoseFormatter(Context context) {
        super(context);
    }

    @Override
    protected void setDecimalFormat() {
        // mg/dL shows whole numbers; the other unit shows exactly one decimal, rounded half up in
        // the device locale.
        if (getSettings().isUnitMgDl()) {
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
    public Float getValue() {
        return getLogEntry() != null ? getLogEntry().getBloodGlucoseMeasurement(getSettings()) : null;
    }

    protected Float getValueInMgDl() {
        return getLogEntry() != null ? getLogEntry().getBloodGlucoseMeasurement() : null;
    }

    @Override
    public void setValue(Float fValue) {
        getLogEntry().setBloodGlucoseMeasurement(getSettings(), fValue);
    }

    public static enum ValueIs {
        NOT_SET,
        HYPO,
        LOW,
        GOOD,
        HIGH,
        HYPER
    }

    /**
     * A reading equal to the low limit is HYPO, one between goal low and goal high inclusive is
     * GOOD, and one equal to the high limit is HYPER. With limits 70, 80, 140 and 180, a reading
     * of 75 is LOW and 180 is HYPER. Null, NaN or 0 give NOT_SET.
     */
    public ValueIs valueIs() {
        TherapySettings settings = getSettings();
        Float count = getValueInMgDl();
        if (count != null && !count.isNaN() && !count.equals(Float.valueOf(0f))) {
            return (
                    count <= settings.getBloodGlucoseLowMgDl() ? ValueIs.HYPO :
                            count < settings.getBloodGlucoseGoalLowMgDl() ? ValueIs.LOW :
                                    count <= settings.getBloodGlucoseGoalHighMgDl() ? ValueIs.GOOD:
                                        count < settings.getBloodGlucoseHighMgDl() ? ValueIs.HIGH : ValueIs.HYPER
                    );
        }
        else {
            return ValueIs.NOT_SET;
        }
    }
}
