/*
 * Reads and writes bolus insulin units for a log entry, or reports the bolus sum of an entry list
 * when no single entry is set. A forced pen or pump type selects which stored field is used.
 * Otherwise the therapy settings decide through the entry's settings-aware accessors.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.domain.TherapySettings;

public class BaseBolusFormatter extends BaseFloatFormatter {
    private String mForcedType;

    /**
     * Off by default; see getValue for the fallback it enables.
     */
    private boolean mIsGetTypeWithValue=false;

    public BaseBolusFormatter(Context context) {
        super(context);
    }

    /**
     * @param forcedType "PEN", "PUMP" or null
     */
    public void setForcedType(String forcedType) {
        if (forcedType != null && !TherapySettings.INSULINE_TYPE_PEN.equals(forcedType) && !TherapySettings.INSULINE_TYPE_PUMP.equals(forcedType)) {
            throw new IllegalArgumentException("Forced Type must be TherapySettings.INSULINE_TYPE_PEN, TherapySettings.INSULINE_TYPE_PUMP or null");
        }
        this.mForcedType = forcedType;
    }

    public void setGetTypeWithValue(boolean isGetTypeWithValue) {
        this.mIsGetTypeWithValue = isGetTypeWithValue;
    }

    @Override
    protected Float getValue() {
        Float value;
        if (getLogEntry() != null) {
            // When this mode is enabled and the settings-chosen units are null, NaN or 0, the
            // other type's units are returned directly. For example, with pen configured, the pump
            // normal units are returned. Otherwise control falls through, so a forced type still
            // applies.
            if(mIsGetTypeWithValue){
                Float insulineBolusUnits = getLogEntry().getInsulineBolusUnits(getSettings());

                // fall back to the other insulin type when the configured one has no value
                if(insulineBolusUnits == null || insulineBolusUnits.isNaN() || insulineBolusUnits.floatValue() == 0f){
                    return getSettings().isInsulineTypePen() ? getLogEntry().getPumpBolusNormalUnits() : getLogEntry().getPenBolusInjectionUnits();
                }
            }

            if (TherapySettings.INSULINE_TYPE_PEN.equals(mForcedType)) {
                value = getLogEntry().getPenBolusInjectionUnits();
            }
            else if (TherapySettings.INSULINE_TYPE_PUMP.equals(mForcedType)) {
                value = getLogEntry().getPumpBolusNormalUnits();
            }
            else {
                value = getLogEntry().getInsulineBolusUnits(getSettings());
            }
        }
        else {
            // In list mode this is the sum from LogEntriesMath, or null when neither source is
            // set.
            value = getLogEntriesMath() != null ? Float.valueOf(getLogEntriesMath().getBolusSum()) : null;
        }
        return value;
    }

    /**
     * Writes go to the same field that getValue reads when no fallback applies; a log entry must
     * be set.
     */
    @Override
    protected void setValue(Float fValue) {
        if (TherapySettings.INSULINE_TYPE_PEN.equals(mForcedType)) {
            getLogEntry().setPenBolusInjectionUnits(fValue);
        }
        else if (TherapySettings.INSULINE_TYPE_PUMP.equals(mForcedType)) {
            getLogEntry().setPumpBolusNormalUnits(fValue);
        }
        else {
            getLogEntry().setInsulineBolusUnits(getSettings(), fValue);
        }
    }
}
