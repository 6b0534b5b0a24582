/*
 * Dotted key strings naming therapy and user settings, held as plain constants with no lookup
 * logic.
 */
package com.meldalio.android.domain.enums;

/**
 * Preference key strings, all prefixed "meldalio."; the matching values live in UserPreferenceValue,
 * grouped under similarly named constants.
 */
public class UserPreferenceKey {
    /**
     * Has no matching value group in UserPreferenceValue, and neither do the user language and
     * locale keys.
     */
    public static final String THERAPY_CARBS_EXCHANGES = "meldalio.therapy.carbs.exchanges";
    public static final String THERAPY_TYPE = "meldalio.therapy.type";
    /**
     * The key text ends in "localunit"; its values are the THERAPY_CARBS_LOCAL_UNIT_ constants.
     */
    public static final String THERAPY_CARBS_LOCALE_UNIT = "meldalio.therapy.carbs.localunit";
    public static final String THERAPY_BG_UNIT = "meldalio.therapy.bg.unit";
    /**
     * The hypo, hyper and target bound keys have no value constants in UserPreferenceValue.
     */
    public static final String THERAPY_BG_HYPO = "meldalio.therapy.bg.hypo";
    public static final String THERAPY_BG_HYPER = "meldalio.therapy.bg.hyper";
    public static final String THERAPY_BG_TARGET_LOWER = "meldalio.therapy.bg.target.lower";
    public static final String THERAPY_BG_TARGET_UPPER = "meldalio.therapy.bg.target.upper";
    public static final String USER_LANGUAGE = "meldalio.user.language";
    public static final String USER_LOCALE = "meldalio.user.locale";
}
