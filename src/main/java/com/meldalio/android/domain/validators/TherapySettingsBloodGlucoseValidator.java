/*
 * Checks one of four blood glucose thresholds from TherapySettings, chosen by the type, against
 * its neighbours and the global mg/dL limits. Typed input is filtered by the settings' current
 * unit. The thresholds must stay ordered low <= goalLow < goalHigh <= high.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.enums.BloodGlucoseBoarders;

import java.util.regex.Pattern;

public class TherapySettingsBloodGlucoseValidator implements  Validator {

     private final TherapySettings mSettings;
     private final BloodGlucoseBoarders mType;

    private final Pattern mPatternMgDl;
    private final Pattern mPatternMmolL;

    public TherapySettingsBloodGlucoseValidator(TherapySettings settings, BloodGlucoseBoarders type){
        mSettings = settings;
        mType = type;

        mPatternMgDl = Pattern.compile(BloodGlucoseValidator.PATTERN_ALLOWED_INPUT_MGDL);
        mPatternMmolL = Pattern.compile(BloodGlucoseValidator.PATTERN_ALLOWED_INPUT_MMOL_L);
    }

    @Override
    public boolean isValid() {
        boolean isValid = false;

        // All four thresholds are read in mg/dL on each call, so edits to the other thresholds are
        // seen. For example, low 70, goal 80 to 160 and high 250 pass for every type, while
        // goalLow equal to goalHigh fails only GOAL_LOW and GOAL_HIGH.
        float high = mSettings.getBloodGlucoseHighMgDl();
        float goalHigh = mSettings.getBloodGlucoseGoalHighMgDl();
        float goalLow = mSettings.getBloodGlucoseGoalLowMgDl();
        float low = mSettings.getBloodGlucoseLowMgDl();

        // A type without a case here leaves the result false.
        switch(mType){
            case HYPER:
                if( high >= goalHigh && isBetweenMaxAndMin(high)){
                    isValid = true;
                }
                break;
            case GOAL_HIGH:
                if( goalHigh > goalLow && goalHigh <= high && isBetweenMaxAndMin(goalHigh)){
                    isValid = true;
                }
                break;
            case GOAL_LOW:
                if( goalLow >= low && goalLow < goalHigh && isBetweenMaxAndMin(goalLow)){
                    isValid = true;
                }
                break;
            case HYPO:
                if( low <= goalLow  && isBetweenMaxAndMin(low)){
                    isValid = true;
                }
                break;
        }

        return isValid;
    }

    private boolean isBetweenMaxAndMin(float mgdlValue){
        return mgdlValue <= TherapySettings.BLOOD_GLUCOSE_MGDL_MAX && mgdlValue >= TherapySettings.BLOOD_GLUCOSE_MGDL_MIN;
    }
    @Override
    public boolean isValueSet() {
        // The thresholds are primitive floats, so a value is always reported.
        return true;
    }

    @Override
    public boolean isAcceptableInput(CharSequence newInput) {
        boolean isAcceptable;
        // The unit is checked on each call, so switching units changes the accepted format without
        // a new validator.
        if ( mSettings.isUnitMgDl() ) {
            isAcceptable = mPatternMgDl.matcher(newInput).matches();
        } else {
            isAcceptable = mPatternMmolL.matcher(newInput).matches();
        }
        return isAcceptable;
    }
}
