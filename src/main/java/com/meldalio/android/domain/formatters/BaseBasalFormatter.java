/*
 * Formats basal insulin for a log entry, choosing between the pen injection units and the entry's
 * pump basal string. Pen units go through the inherited float formatting. A forced type overrides
 * the therapy setting, and the optional type-with-value mode falls back to the other insulin type
 * when the preferred one is empty.
 */
package com.meldalio.android.domain.formatters;

import android.content.Context;

import com.meldalio.android.domain.TherapySettings;

public class BaseBasalFormatter extends BaseFloatFormatter {
    /**
     * Null means the therapy settings' pen/pump choice decides.
     */
    private String mForcedType;
    private boolean mIsGetTypeWithValue;

    public BaseBasalFormatter(Context context) {
        super(context);
    }

    /**
     * @param forcedType "PEN", "PUMP" or null
     */
    public void setForcedType(String forcedType) {
        if (forcedType != null && !TherapySettings.INSULINE_TYPE_PEN.equals(forcedType) && !TherapySettings.INSULINE_TYPE_PUMP.equals(forcedType)) {
            throw new IllegalArgumentException("Forced Type must be TherapySettings.INSULINE_TYPE_PEN, TherapySettings.INSULINE_TYPE_PUMP or null");
        }
        mForcedType = forcedType;

    }

    public String getForcedType() {
        return mForcedType;
    }

    public void setGetTypeWithValue(boolean isGetTypeWithValue) {
        this.mIsGetTypeWithValue = isGetTypeWithValue;
    }

    @Override
    public String getValueAsString() {
        String value = null;
        if(getLogEntry() != null) {
            // When enabled, an empty result for the configured type returns the other type's value
            // at once. A non-empty result falls through, so a forced type still decides the final
            // value.
            if (mIsGetTypeWithValue){
                String superString;

                if(getSettings().isInsulineTypePen()){
                    superString = super.getValueAsString();
                }else{
                    superString = getLogEntry().getPumpBasalString();
                }

                // fall back to the other insulin type when the configured one has no value
                if(superString == null || superString.length()==0 || superString.equals("")){
                    return getSettings().isInsulineTypePen()?getLogEntry().getPumpBasalString():super.getValueAsString();
                }
            }

            if (TherapySettings.INSULINE_TYPE_PEN.equals(mForcedType)) {
                value = super.getValueAsString();
            } else if (TherapySettings.INSULINE_TYPE_PUMP.equals(mForcedType)) {
                value = getLogEntry().getPumpBasalString();
            } else if (getSettings().isInsulineTypePen()) {
                value = super.getValueAsString();
            } else {
                value = getLogEntry().getPumpBasalString();
            }
        }
        return value;
    }

    /**
     * Only pen units are parsed and stored; in pump mode the input is discarded.
     */
    @Override
    public void setValueFromString(String sValue) {
        if(getSettings().isInsulineTypePen()){
            super.setValueFromString(sValue);
        }
    }

    /**
     * Supplies the pen units that super.getValueAsString formats; the pump value bypasses this
     * path.
     */
    @Override
    protected Float getValue() {
        return getLogEntry() != null ? getLogEntry().getPenBasalInjectionUnits() : null;
    }

    /**
     * Needs a log entry to be set.
     */
    @Override
    protected void setValue(Float fValue) {
        getLogEntry().setPenBasalInjectionUnits(fValue);
    }

}
