/*
 * Static range and length checks on a LogEntry's fields, each treating a missing (null) value as
 * valid. isValid combines them, and the per-field validators delegate their isValid to the
 * matching check here.
 */
package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;

public class LogEntryValidator {

    public static boolean isBloodGlucoseValid(LogEntry entry){
        // Reads the stored measurement and applies the Float overload below.
        Float bloodGlucoseMeasurement = entry.getBloodGlucoseMeasurement();
        return isBloodGlucoseValid(bloodGlucoseMeasurement);
    }

    /**
     * Bounds are inclusive and in mg/dL; NaN fails both comparisons and therefore counts as valid.
     */
    public static boolean isBloodGlucoseValid(Float bloodGlucoseValue){
        boolean isValid = true;
        if(bloodGlucoseValue != null) {
            if(bloodGlucoseValue > TherapySettings.BLOOD_GLUCOSE_MGDL_MAX){
                isValid = false;
            } else if(bloodGlucoseValue < TherapySettings.BLOOD_GLUCOSE_MGDL_MIN) {
                isValid = false;
            }
        }
        return isValid;
    }

    public static boolean isBolusValid(LogEntry entry){
        boolean isValid = false;
        Float pumpBolusNormalUnits = entry.getPumpBolusNormalUnits();
        // Because && binds tighter than ||, each condition reads as null or within the inclusive
        // range. The pen value is examined only when the pump value passes, and both must pass.
        // NaN passes because both negated comparisons are true.
        if(pumpBolusNormalUnits == null
                ||   !(pumpBolusNormalUnits > TherapySettings.INSULINE_BOLUS_MAX)
                &&  !(pumpBolusNormalUnits < TherapySettings.INSULINE_BOLUS_MIN)){
            Float penBolusInjectionUnits = entry.getPenBolusInjectionUnits();
            if(penBolusInjectionUnits == null
                    ||   !(penBolusInjectionUnits > TherapySettings.INSULINE_BOLUS_MAX)
                    &&  !(penBolusInjectionUnits < TherapySettings.INSULINE_BOLUS_MIN)){
                isValid = true;
            }
        }
        return isValid;
    }

    public static boolean isPenBasalValid(LogEntry entry){
        boolean isValid = false;
        Float penBasalInjectionUnits = entry.getPenBasalInjectionUnits();
        // Pen basal uses its own inclusive TherapySettings limits, separate from the bolus limits.
        if(penBasalInjectionUnits == null
                || !(penBasalInjectionUnits > TherapySettings.INSULINE_PEN_BASAL_MAX)
                && !(penBasalInjectionUnits < TherapySettings.INSULINE_PEN_BASAL_MIN)){
            isValid = true;
        }
        return isValid;
    }

    public static boolean isMealCarbohydratesValid(LogEntry entry){
        boolean isValid = false;
        Float mealCarbohydrates = entry.getMealCarbohydrates();
        // Carbohydrates are bounded in grams by the inclusive TherapySettings meal limits.
        if(mealCarbohydrates == null
                || !(mealCarbohydrates > TherapySettings.MEAL_CARBOHYDRATES_MAX_IN_GRAM)
                && !(mealCarbohydrates < TherapySettings.MEAL_CARBOHYDRATES_MIN_IN_GRAM)){
            isValid = true;
        }
        return isValid;
    }

    public static boolean isMealDescriptionValid(LogEntry entry){
        boolean isValid = false;
        String mealDescription = entry.getMealDescriptionText();
        // Up to 140 characters inclusive, so a 141-character description fails.
        if(mealDescription == null
                || mealDescription.length() <= 140){
            isValid = true;
        }
        return isValid;
    }

    public static boolean isActivityDurationValid(LogEntry entry){
        boolean isValid = true;
        Integer duration = entry.getExerciseDuration();
        if (duration != null) {
            // Null passes; otherwise the range is 60 to 43200 inclusive, so 59 fails and 60
            // passes.
            if (duration < 60 || duration > 43200) {
                isValid = false;
            }
        }
        return isValid;
    }

    public static boolean isActivityDescriptionValid(LogEntry entry){
        boolean isValid = false;
        String exerciseDescription = entry.getExerciseDescriptionText();
        if(exerciseDescription == null
                || exerciseDescription.length() <= 140){
            isValid = true;
        }
        return isValid;
    }

    public static boolean isNoteValid(LogEntry entry){
        boolean isValid = false;
        String note = entry.getNote();
        // Uses the same limit as TextValidator's note instance, LogEntry.MAX_NOTE_LENGTH.
        if(note == null
                || note.length() <= LogEntry.MAX_NOTE_LENGTH){
            isValid = true;
        }
        return isValid;
    }

    public static boolean isValid(LogEntry entry){
        boolean isValid = false;
        // The eight checks run left to right with short-circuit evaluation, so the first failing
        // field ends the evaluation; the entry is valid only when all of them pass.
        if(isBloodGlucoseValid(entry) && isBolusValid(entry)
                && isPenBasalValid(entry) && isMealCarbohydratesValid(entry)
                && isNoteValid(entry) && isMealDescriptionValid(entry)
                && isActivityDurationValid(entry) && isActivityDescriptionValid(entry)){
            isValid = true;
        }
        return isValid;
    }

}
