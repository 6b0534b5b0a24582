/*
 * Keeps the user's therapy settings (insulin type, glucose unit, four glucose thresholds and
 * carbohydrate ratio) in one process-wide instance backed by Android shared preferences. The
 * setters and load keep the thresholds in mg/dL, and the unit-aware getters and setters convert to
 * and from mmol/L when that unit is selected, so callers work in the display unit. Setters flag
 * unsaved changes only when a value really differs; save writes every field and clears the flag,
 * while load reads the fields back and migrates older unit-dependent threshold keys. The settings
 * also convert to and from a UserPreferenceWrapper and into URL query parameters, both of which
 * carry mg/dL values.
 */
package com.meldalio.android.domain;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldalio.android.domain.enums.UserPreferenceKey;
import com.meldalio.android.domain.enums.UserPreferenceValue;
import com.meldalio.android.domain.wrapper.UserPreferenceWrapper;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class TherapySettings {

	public static final float BLOOD_GLUCOSE_MGDL_MAX = 900;
	public static final float BLOOD_GLUCOSE_MGDL_MIN = 10;
	/**
	 * Milligrams per decilitre in one millimole per litre; dividing mg/dL by it gives mmol/L, e.g.
	 * 180 / 18.0182 ≈ 9.99.
	 */
	public static final float BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR = 18.0182f;
	public static final float INSULINE_BOLUS_MIN = 0;
	public static final float INSULINE_BOLUS_MAX = 50;
	public static final float INSULINE_PEN_BASAL_MIN = 0;
	public static final float INSULINE_PEN_BASAL_MAX = 100;
	public static final float MEAL_CARBOHYDRATES_MIN_IN_GRAM = 0;
	public static final float MEAL_CARBOHYDRATES_MAX_IN_GRAM = 300;
	public static final String BLOOD_GLUCOSE_UNIT_MG_DL = "MG/DL";
	public static final String BLOOD_GLUCOSE_UNIT_MMOL_L = "MMOL/L";
	public static final String INSULINE_TYPE_OFF = "OFF";
	public static final String INSULINE_TYPE_PEN = "PEN";
	public static final String INSULINE_TYPE_PUMP = "PUMP";
	/**
	 * Keys in the PREFS_THERAPY_SETTING preferences file. The threshold keys without _MGDL hold
	 * values in whatever unit was selected at the time, and load reads them only to migrate them.
	 */
	private static final String PREF_INSOLINE_TYPE = "PREF_INSOLINE_TYPE";
	private static final String PREF_BLOOD_GLUCOSE_UNIT = "PREF_BLOOD_GLUCOSE_UNIT";
	private static final String PREF_BLOOD_GLUCOSE_HIGH = "PREF_BLOOD_GLUCOSE_HIGH";
	private static final String PREF_BLOOD_GLUCOSE_HIGH_MGDL = "PREF_BLOOD_GLUCOSE_HIGH_MGDL";
	private static final String PREF_BLOOD_GLUCOSE_GOAL_HIGH = "PREF_BLOOD_GLUCOSE_GOAL_HIGH";
	private static final String PREF_BLOOD_GLUCOSE_GOAL_HIGH_MGDL = "PREF_BLOOD_GLUCOSE_GOAL_HIGH_MGDL";
	private static final String PREF_BLOOD_GLUCOSE_LOW = "PREF_BLOOD_GLUCOSE_LOW";
	private static final String PREF_BLOOD_GLUCOSE_LOW_MGDL = "PREF_BLOOD_GLUCOSE_LOW_MGDL";
	private static final String PREF_BLOOD_GLUCOSE_GOAL_LOW = "PREF_BLOOD_GLUCOSE_GOAL_LOW";
	private static final String PREF_BLOOD_GLUCOSE_GOAL_LOW_MGDL = "PREF_BLOOD_GLUCOSE_GOAL_LOW_MGDL";
	private static final String PREF_CARBO_GRAMS_PER_UNIT = "PREF_CARBO_GRAMS_PER_UNIT";
	private static final String PREF_CARBS_LOCALE_UNIT_ID = "PREF_CARBS_LOCALE_UNIT_ID";
	private static final String PREF_HAS_UNSYNCHED_CHANGES = "PREF_HAS_UNSYNCHED_CHANGES";
	private static final String PREFS_THERAPY_SETTING = "PREFS_THERAPY_SETTING";
	/**
	 * Created by getInstance; getNonContextalInstance builds separate instances outside this
	 * singleton.
	 */
	private static TherapySettings uniqueInstance;
	/**
	 * In memory only: setters and setFromUserPreferenceWrapper raise it when a value changes, and
	 * load and save clear it.
	 */
	private boolean hasUnsavedChanges = false;
	/**
	 * Unlike hasUnsavedChanges, this flag is written by save and read back by load, so it survives
	 * restarts; setHasUnsynchedChanges alone does not persist it.
	 */
	private boolean hasUnsynchedChanges = false;
	/**
	 * Defaults in mg/dL, used when no stored threshold exists and by getNonContextalInstance.
	 */
	private static final float DEFAULT_BLOOD_GLUCOSE_HIGH = 180;
	private static final float DEFAULT_BLOOD_GLUCOSE_GOAL_HIGH = 160;
	private static final float DEFAULT_BLOOD_GLUCOSE_GOAL_LOW = 90;
	private static final float DEFAULT_BLOOD_GLUCOSE_LOW = 40;
	private String insolineType;
	private String bloodGlucoseUnit;
	/**
	 * All four thresholds stay in mg/dL whatever unit is selected; the unit-aware getters divide
	 * by the divisor in mmol/L mode.
	 */
	private float high;
	private float goalHigh;
	private float goalLow;
	private float low;
	private int carbohydratesGramPerUnit;
	private String carbsLocalUnitId;

	/**
	 * Built only in load, so it is null on an instance from getNonContextalInstance.
	 */
	private DecimalFormat decimalFormat;

	/**
	 * Application context from getInstance; it is null on a non-contextual instance, so isSet,
	 * load, save and deleteTherapySettings need an instance from getInstance.
	 */
	private Context context;

	/**
	 * Private Constructor to prevent instantiation.
	 */
	private TherapySettings() {
	}

	/**
	 * The context is assigned before load, because load and its possible migration save reach the
	 * preferences through it.
	 */
	private TherapySettings(final Context pContext) {
		context = pContext;
		load();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The application
	 * context is kept rather than the caller's; later calls ignore their argument and return the
	 * instance loaded on the first call.
	 */
	public synchronized static TherapySettings getInstance(final Context pContext) {
		if (uniqueInstance == null) {
			uniqueInstance = new TherapySettings(pContext.getApplicationContext());
		}
		return uniqueInstance;
	}

	/**
	 * Creates an instance without a context, filled with default values.
	 */
	public static TherapySettings getNonContextalInstance() {
		// The unit is set to mg/dL before the thresholds, so the setters take the defaults as
		// mg/dL without conversion. The result has hasUnsavedChanges set and no context.
		final TherapySettings therapySettings = new TherapySettings();
		therapySettings.setInsolineType(INSULINE_TYPE_PEN);
		therapySettings.setBloodGlucoseUnit(BLOOD_GLUCOSE_UNIT_MG_DL);
		therapySettings.setCarbohydratesGramPerUnit(1);
		therapySettings.setBloodGlucoseHigh(DEFAULT_BLOOD_GLUCOSE_HIGH);
		therapySettings.setBloodGlucoseGoalHigh(DEFAULT_BLOOD_GLUCOSE_GOAL_HIGH);
		therapySettings.setBloodGlucoseGoalLow(DEFAULT_BLOOD_GLUCOSE_GOAL_LOW);
		therapySettings.setBloodGlucoseLow(DEFAULT_BLOOD_GLUCOSE_LOW);
		return therapySettings;
	}

	/**
	 * @return the insolineType
	 */
	public String getInsolineType() {
		return insolineType;
	}

	/**
	 * @param insolineType
	 *            the insolineType to set
	 */
	public void setInsolineType(final String insolineType) {
		// A null current value is always replaced; otherwise the flag is raised only when the new
		// value differs.
		if (this.insolineType == null || !this.insolineType.equals(insolineType)) {
			this.insolineType = insolineType;
			hasUnsavedChanges = true;
		}
	}

	/**
	 * @return the bloodGlucoseUnit
	 */
	public String getBloodGlucoseUnit() {
		return bloodGlucoseUnit;
	}

	/**
	 * Will round the high, normal and low target values accordingly to the new input unit.
	 *
	 * @param bloodGlucoseUnit
	 *            the bloodGlucoseUnit to set
	 */
	public void setBloodGlucoseUnit(final String bloodGlucoseUnit) {
		// The thresholds stay in mg/dL but are snapped to a grid that reads evenly in the new
		// unit; isUnitMgDl below already sees the new unit.
		if (this.bloodGlucoseUnit == null || !this.bloodGlucoseUnit.equals(bloodGlucoseUnit)) {
			this.bloodGlucoseUnit = bloodGlucoseUnit;

			// To mg/dL: round to the nearest 10, e.g. 180.182 / 10 = 18.0182, which rounds to 18
			// and becomes 180.
			if (isUnitMgDl()) { // From MMOL_L to MG_DL.
				high = Math.round(high / 10f) * 10;
				goalHigh = Math.round(goalHigh / 10f) * 10;
				goalLow = Math.round(goalLow / 10f) * 10;
				low = Math.round(low / 10f) * 10;
			} else { // From MG_DL to MMOL_L.
				// To mmol/L: round to the nearest 0.5 mmol/L and convert back, e.g. 180 / 18.0182
				// ≈ 9.99, / 0.5 ≈ 19.98, rounded to 20, × 0.5 = 10, × 18.0182 = 180.182 mg/dL.
				high = Math.round(high / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR / 0.5f) * 0.5f * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
				goalHigh = Math.round(goalHigh / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR / 0.5f) * 0.5f
						* BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
				goalLow = Math.round(goalLow / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR / 0.5f) * 0.5f
						* BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
				low = Math.round(low / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR / 0.5f) * 0.5f * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
			}

			hasUnsavedChanges = true;
		}
	}

	/**
	 * @return the carbohydratesGramPerUnit
	 */
	public int getCarbohydratesGramPerUnit() {
		return carbohydratesGramPerUnit;
	}

	/**
	 * @param carbohydratesGramPerUnit
	 *            the carbohydratesGramPerUnit to set
	 */
	public void setCarbohydratesGramPerUnit(final int carbohydratesGramPerUnit) {
		// An exact int compare, so setting the same ratio again leaves the flag alone.
		if (this.carbohydratesGramPerUnit != carbohydratesGramPerUnit) {
			this.carbohydratesGramPerUnit = carbohydratesGramPerUnit;
			hasUnsavedChanges = true;
		}
	}

	public String getCarbsLocalUnitId() {
		return carbsLocalUnitId;
	}

	public void setCarbsLocalUnitId(final String carbsLocalUnitId) {
		if (this.carbsLocalUnitId == null || !this.carbsLocalUnitId.equals(carbsLocalUnitId)) {
			this.carbsLocalUnitId = carbsLocalUnitId;
			hasUnsavedChanges = true;
		}
	}

	/**
	 * @return the high
	 */
	public float getBloodGlucoseHigh() {
		// The stored mg/dL value is converted on every read, e.g. 180.182 mg/dL reads as 10 in
		// mmol/L mode.
		return isUnitMgDl() ? high : high / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
	}

	/**
	 * @return the blood glucose high value in mg/dl
	 */
	public float getBloodGlucoseHighMgDl() {
		return high;
	}

	/**
	 * @param high
	 *            the high to set
	 */
	public void setBloodGlucoseHigh(float high) {
		// The input is in the selected unit; an mmol/L value becomes mg/dL before the exact float
		// compare, e.g. 10 becomes 180.182. The three other threshold setters work the same way.
		if (!isUnitMgDl()) {
			high = high * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
		}
		if (this.high != high) {
			this.high = high;
			hasUnsavedChanges = true;
		}
	}

	/**
	 * @return the goalHigh
	 */
	public float getBloodGlucoseGoalHigh() {
		return isUnitMgDl() ? goalHigh : goalHigh / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
	}

	/**
	 * @return the goalHigh in mgdl
	 */
	public float getBloodGlucoseGoalHighMgDl() {
		return goalHigh;
	}

	/**
	 * @param goalHigh
	 *            the goalHigh to set
	 */
	public void setBloodGlucoseGoalHigh(float goalHigh) {
		if (!isUnitMgDl()) {
			goalHigh = goalHigh * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
		}
		if (this.goalHigh != goalHigh) {
			this.goalHigh = goalHigh;
			hasUnsavedChanges = true;
		}
	}

	/**
	 * @return the goalLow
	 */
	public float getBloodGlucoseGoalLow() {
		return isUnitMgDl() ? goalLow : goalLow / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
	}

	/**
	 * @return the goalLow in mgdl
	 */
	public float getBloodGlucoseGoalLowMgDl() {
		return goalLow;
	}

	/**
	 * @param goalLow
	 *            the goalLow to set
	 */
	public void setBloodGlucoseGoalLow(float goalLow) {
		if (!isUnitMgDl()) {
			goalLow = goalLow * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
		}
		if (this.goalLow != goalLow) {
			this.goalLow = goalLow;
			hasUnsavedChanges = true;
		}
	}

	/**
	 * @return the low
	 */
	public float getBloodGlucoseLow() {
		return isUnitMgDl() ? low : low / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
	}

	/**
	 * @return the low in mgdl
	 */
	public float getBloodGlucoseLowMgDl() {
		return low;
	}

	/**
	 * @param low
	 *            the low to set
	 */
	public void setBloodGlucoseLow(float low) {
		if (!isUnitMgDl()) {
			low = low * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
		}
		if (this.low != low) {
			this.low = low;
			hasUnsavedChanges = true;
		}
	}

	/**
	 * @return the decimalFormat
	 */
	@Deprecated
	public DecimalFormat getDecimalFormat() {
		// The pattern gives at most two decimals and drops trailing zeros, e.g. 9.5 formats as
		// "9.5".
		return decimalFormat;
	}

	public boolean isUnitMgDl() {
		// Any unit other than the exact MG/DL string, including null, counts as mmol/L in every
		// conversion.
		return BLOOD_GLUCOSE_UNIT_MG_DL.equals(bloodGlucoseUnit);
	}

	public boolean isInsulineTypePen() {
		return INSULINE_TYPE_PEN.equals(insolineType);
	}

	public boolean isInsulineTypePump() {
		return INSULINE_TYPE_PUMP.equals(insolineType);
	}

	public float getBloodGlucoseMax() {
		// Bounds are kept in mg/dL; in mmol/L mode the maximum of 900 becomes about 49.95 and the
		// minimum of 10 about 0.555.
		return isUnitMgDl() ? BLOOD_GLUCOSE_MGDL_MAX : BLOOD_GLUCOSE_MGDL_MAX / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
	}

	public float getBloodGlucoseMin() {
		return isUnitMgDl() ? BLOOD_GLUCOSE_MGDL_MIN : BLOOD_GLUCOSE_MGDL_MIN / BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
	}

	public float getMealCarbohydratesMax() {
		// Bounds are in the user's carbohydrate units, e.g. a ratio of 12 g per unit gives 300 /
		// 12 = 25; the division is done in float, so nothing is truncated.
		return (carbohydratesGramPerUnit != 1) ? (MEAL_CARBOHYDRATES_MAX_IN_GRAM / carbohydratesGramPerUnit)
				: MEAL_CARBOHYDRATES_MAX_IN_GRAM;
	}

	public float getMealCarbohydratesMin() {
		return (carbohydratesGramPerUnit != 1) ? (MEAL_CARBOHYDRATES_MIN_IN_GRAM / carbohydratesGramPerUnit)
				: MEAL_CARBOHYDRATES_MIN_IN_GRAM;
	}

	/**
	 * Insulin bounds depend on neither the unit nor the insulin type.
	 */
	public float getBolusMax() {
		return INSULINE_BOLUS_MAX;
	}

	public float getBolusMin() {
		return INSULINE_BOLUS_MIN;
	}

	public float getBasalMax() {
		return INSULINE_PEN_BASAL_MAX;
	}

	public float getBasalMin() {
		return INSULINE_PEN_BASAL_MIN;
	}

	public boolean isSet() {
		// True only once an insulin type has been stored; defaults applied by load do not count.
		final SharedPreferences settings = context.getSharedPreferences(PREFS_THERAPY_SETTING, Context.MODE_PRIVATE);
		return settings.getString(PREF_INSOLINE_TYPE, null) != null;
	}

	public boolean hasUnsavedChanges() {
		return hasUnsavedChanges;
	}

	public void load() {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_THERAPY_SETTING, Context.MODE_PRIVATE);

		// Missing keys fall back to pen, mg/dL and one gram per unit.
		insolineType = settings.getString(PREF_INSOLINE_TYPE, INSULINE_TYPE_PEN);
		bloodGlucoseUnit = settings.getString(PREF_BLOOD_GLUCOSE_UNIT, BLOOD_GLUCOSE_UNIT_MG_DL);
		carbohydratesGramPerUnit = settings.getInt(PREF_CARBO_GRAMS_PER_UNIT, 1);
		carbsLocalUnitId = settings.getString(PREF_CARBS_LOCALE_UNIT_ID, null);
		hasUnsynchedChanges = settings.getBoolean(PREF_HAS_UNSYNCHED_CHANGES, false);

		// A missing mg/dL key reads as 0, which marks the case where only legacy keys may exist.
		high = settings.getFloat(PREF_BLOOD_GLUCOSE_HIGH_MGDL, 0);
		float oldHigh = settings.getFloat(PREF_BLOOD_GLUCOSE_HIGH, 0);
		// Legacy keys hold thresholds in the stored unit, so mmol/L values are multiplied up to
		// mg/dL, e.g. 10 becomes 180.182.
		if (high == 0 && oldHigh != 0) {
			// Migrate if necessary
			high = settings.getFloat(PREF_BLOOD_GLUCOSE_HIGH, 0);
			goalHigh = settings.getFloat(PREF_BLOOD_GLUCOSE_GOAL_HIGH, 0);
			goalLow = settings.getFloat(PREF_BLOOD_GLUCOSE_GOAL_LOW, 0);
			low = settings.getFloat(PREF_BLOOD_GLUCOSE_LOW, 0);

			if (!isUnitMgDl()) { // convert mmol to mgdl
				high = high * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
				goalHigh = goalHigh * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
				goalLow = goalLow * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
				low = low * BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
			}
			// Saving writes the mg/dL keys and removes the legacy ones, so later loads take the
			// other branch.
			save();
		} else {
			// Normal path: a missing key yields the mg/dL default, e.g. 180 for the upper
			// threshold.
			high = settings.getFloat(PREF_BLOOD_GLUCOSE_HIGH_MGDL, DEFAULT_BLOOD_GLUCOSE_HIGH);
			goalHigh = settings.getFloat(PREF_BLOOD_GLUCOSE_GOAL_HIGH_MGDL, DEFAULT_BLOOD_GLUCOSE_GOAL_HIGH);
			goalLow = settings.getFloat(PREF_BLOOD_GLUCOSE_GOAL_LOW_MGDL, DEFAULT_BLOOD_GLUCOSE_GOAL_LOW);
			low = settings.getFloat(PREF_BLOOD_GLUCOSE_LOW_MGDL, DEFAULT_BLOOD_GLUCOSE_LOW);
		}

		decimalFormat = new DecimalFormat("0.##");
		// Cleared last because loaded values, and any migration save, are not pending edits.
		hasUnsavedChanges = false;
	}

	public void deleteTherapySettings() {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_THERAPY_SETTING, Context.MODE_PRIVATE);
		// commit writes synchronously, so the following load reads the emptied file and resets
		// every field to its default, the unsynched flag included.
		settings.edit().clear().commit();
		load();
	}

	public void save() {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_THERAPY_SETTING, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_INSOLINE_TYPE, insolineType);
		editor.putString(PREF_BLOOD_GLUCOSE_UNIT, bloodGlucoseUnit);
		editor.putInt(PREF_CARBO_GRAMS_PER_UNIT, carbohydratesGramPerUnit);
		editor.putString(PREF_CARBS_LOCALE_UNIT_ID, carbsLocalUnitId);
		editor.putBoolean(PREF_HAS_UNSYNCHED_CHANGES, hasUnsynchedChanges);

		// Configurations
		editor.putFloat(PREF_BLOOD_GLUCOSE_HIGH_MGDL, high);
		// Thresholds go out in mg/dL, so the stored values do not depend on the selected unit.
		editor.putFloat(PREF_BLOOD_GLUCOSE_GOAL_HIGH_MGDL, goalHigh);
		editor.putFloat(PREF_BLOOD_GLUCOSE_GOAL_LOW_MGDL, goalLow);
		editor.putFloat(PREF_BLOOD_GLUCOSE_LOW_MGDL, low);
		// Removing the legacy keys keeps load from migrating them again over newer values.
		editor.remove(PREF_BLOOD_GLUCOSE_HIGH);
		editor.remove(PREF_BLOOD_GLUCOSE_GOAL_HIGH);
		editor.remove(PREF_BLOOD_GLUCOSE_GOAL_LOW);
		editor.remove(PREF_BLOOD_GLUCOSE_LOW);
		// commit blocks until the write is done, so the flag below is cleared only after it
		// returns.
		editor.commit();

		hasUnsavedChanges = false;
	}

	public UserPreferenceWrapper getAsUserPreferenceWrapper() {
		final UserPreferenceWrapper userPreferenceWrapper = new UserPreferenceWrapper();
		// Values go out in mg/dL as String.valueOf text, e.g. "180.0", regardless of the selected
		// unit.
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_BG_HYPER, String.valueOf(high));
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_BG_TARGET_UPPER, String.valueOf(goalHigh));
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_BG_TARGET_LOWER, String.valueOf(goalLow));
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_BG_HYPO, String.valueOf(low));
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_CARBS_EXCHANGES, String.valueOf(carbohydratesGramPerUnit));
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_CARBS_LOCALE_UNIT, carbsLocalUnitId);
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_BG_UNIT, isUnitMgDl() ? UserPreferenceValue.THERAPY_BG_UNIT__MGDL : UserPreferenceValue.THERAPY_BG_UNIT__MMOLL);
		// Any insulin type other than pen or pump, null included, is sent as off.
		userPreferenceWrapper.add(UserPreferenceKey.THERAPY_TYPE, isInsulineTypePen() ? UserPreferenceValue.THERAPY_TYPE__PEN : (isInsulineTypePump() ? UserPreferenceValue.THERAPY_TYPE__PUMP : UserPreferenceValue.THERAPY_TYPE__OFF));
		return userPreferenceWrapper;
	}

	/**
	 * Set therapy settings from incoming user preference. Warning, it is the calling method responsibility to persist the modified therapy
	 * settings into the shared preferences. Not doing so might result into an incoherence state between android settings and back end.
	 *
	 * @param userPreferenceWrapper
	 *            the user preference wrapper model from back end.
	 * @return true if at least one setting has changed in the user preference.
	 */
	public boolean setFromUserPreferenceWrapper(final UserPreferenceWrapper userPreferenceWrapper) {
		boolean hasChanged = false;

		final Map<String, String> prefsMap = UserPreference.toMap(userPreferenceWrapper.getUserPreferences());

		// A missing key parses to 0, and 0 is ignored, so an absent threshold keeps its current
		// value. Values are taken as mg/dL without conversion or rounding, and non-numeric text
		// makes Float.valueOf throw NumberFormatException.
		float floatValue = parseFloat(prefsMap.get(UserPreferenceKey.THERAPY_BG_HYPER));
		if (floatValue != high && floatValue != 0) {
			high = floatValue;
			hasChanged = true;
		}
		floatValue = parseFloat(prefsMap.get(UserPreferenceKey.THERAPY_BG_TARGET_UPPER));
		if (floatValue != goalHigh && floatValue != 0) {
			goalHigh = floatValue;
			hasChanged = true;
		}
		floatValue = parseFloat(prefsMap.get(UserPreferenceKey.THERAPY_BG_TARGET_LOWER));
		if (floatValue != goalLow && floatValue != 0) {
			goalLow = floatValue;
			hasChanged = true;
		}
		floatValue = parseFloat(prefsMap.get(UserPreferenceKey.THERAPY_BG_HYPO));
		if (floatValue != low && floatValue != 0) {
			low = floatValue;
			hasChanged = true;
		}
		// The ratio follows the same rule: an absent or 0 value leaves it unchanged, so it never
		// becomes 0 here.
		int intValue = parseInt(prefsMap.get(UserPreferenceKey.THERAPY_CARBS_EXCHANGES));
		if (intValue != carbohydratesGramPerUnit && intValue != 0) {
			carbohydratesGramPerUnit = intValue;
			hasChanged = true;
		}
		String stringValue = prefsMap.get(UserPreferenceKey.THERAPY_CARBS_LOCALE_UNIT);
		// A missing locale unit keeps the current one; any string that is present replaces it.
		if (stringValue != null && !stringValue.equals(carbsLocalUnitId)) {
			carbsLocalUnitId = stringValue;
			hasChanged = true;
		}
		// The unit is assigned directly, without the threshold rounding that setBloodGlucoseUnit
		// applies; unknown values change nothing.
		if ((stringValue = prefsMap.get(UserPreferenceKey.THERAPY_BG_UNIT)) != null) {
			if (stringValue.equals(UserPreferenceValue.THERAPY_BG_UNIT__MGDL) && !isUnitMgDl()) {
				bloodGlucoseUnit = BLOOD_GLUCOSE_UNIT_MG_DL;
				hasChanged = true;
			} else if (stringValue.equals(UserPreferenceValue.THERAPY_BG_UNIT__MMOLL) && isUnitMgDl()) {
				bloodGlucoseUnit = BLOOD_GLUCOSE_UNIT_MMOL_L;
				hasChanged = true;
			}
		}
		if ((stringValue = prefsMap.get(UserPreferenceKey.THERAPY_TYPE)) != null) {
			if (stringValue.equals(UserPreferenceValue.THERAPY_TYPE__PEN) && !isInsulineTypePen()) {
				insolineType = INSULINE_TYPE_PEN;
				hasChanged = true;
			} else if (stringValue.equals(UserPreferenceValue.THERAPY_TYPE__PUMP) && !isInsulineTypePump()) {
				insolineType = INSULINE_TYPE_PUMP;
				hasChanged = true;
			} else if (stringValue.equals(UserPreferenceValue.THERAPY_TYPE__OFF) && (isInsulineTypePump() || isInsulineTypePen())) {
				insolineType = INSULINE_TYPE_OFF;
				hasChanged = true;
			}
		}

		// This ORs the result in rather than assigning it, so earlier unsaved edits stay flagged
		// even when nothing changed here; nothing is written to preferences.
		hasUnsavedChanges |= hasChanged;
		return hasChanged;
	}

	/**
	 * Returns the therapy settings as URL query parameters.
	 */
	public CharSequence getAsUrlParameters() {
		final StringBuilder getParams = new StringBuilder();

		// Thresholds are sent as rounded mg/dL whatever the unit; with the defaults this gives
		// hyperThreshold=180, hypoThreshold=40, targetRangeUpper=160 and targetRangeLower=90.
		getParams.append("?").append("exchangeGramRatio=").append(carbohydratesGramPerUnit);
		getParams.append("&useMmolForBloodGlucoseMeasurement=").append(!isUnitMgDl());
		getParams.append("&hyperThreshold=").append(Math.round(high));
		getParams.append("&hypoThreshold=").append(Math.round(low));
		// Midpoint of the target range, e.g. (160 + 90) / 2 = 125.
		getParams.append("&perfectValue=").append(Math.round((goalHigh + goalLow) / 2f));
		getParams.append("&targetRangeUpper=").append(Math.round(goalHigh));
		getParams.append("&targetRangeLower=").append(Math.round(goalLow));
		// The language and the first weekday come from the device's default locale, not from these
		// settings.
		getParams.append("&locale=").append(Locale.getDefault().getLanguage());
		if (Calendar.SUNDAY == Calendar.getInstance().getFirstDayOfWeek()) {
			getParams.append("&startWithWeekday=").append("sunday");
		} else {
			getParams.append("&startWithWeekday=").append("monday");
		}
		return getParams;
	}

	public boolean hasUnSynchedChanges() {
		return hasUnsynchedChanges;
	}

	public void setHasUnsynchedChanges(final boolean hasUnsynchedChanges) {
		this.hasUnsynchedChanges = hasUnsynchedChanges;
	}

	private float parseFloat(final String floatString) {
		// Null maps to 0, which setFromUserPreferenceWrapper treats as no value.
		return floatString == null ? 0 : Float.valueOf(floatString);
	}

	private int parseInt(final String intString) {
		// The int path works the same way: null gives 0, and malformed text makes Integer.valueOf
		// throw NumberFormatException.
		return intString == null ? 0 : Integer.valueOf(intString);
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
}
