/*
 * Saves the child's and mentor's registration form entries in their own private preference file
 * and rebuilds the two UserInput objects from it. Both methods index the array with
 * RegistrationActivity.CHILD and RegistrationActivity.MENTOR, so any array passed in must hold
 * both entries. Restore fills in the stored fields and adds values that are never stored: the
 * registration types, the default companion name and the device locale. clearStoredUserInputs
 * wipes the whole file.
 */
package com.meldalio.android.junior.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldalio.android.domain.UserInput;
import com.meldalio.android.domain.enums.RegistrationType;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.signup.RegistrationActivity;

import java.util.Locale;

public class UserInputPersistance {

	/**
	 * This is a separate file from the one PreferencesHelper uses, so clearing it never touches
	 * the app flags.
	 */
	private static final String PREFS_USER_INPUT = "PREFS_USER_INPUT";
	private static final String PREF_CHILD_FIRST_NAME = "PREF_CHILD_FIRST_NAME";
	private static final String PREF_CHILD_PHONE = "PREF_CHILD_PHONE";
	private static final String PREF_MENTOR_FIRST_NAME = "PREF_MENTOR_FIRST_NAME";
	private static final String PREF_MENTOR_LAST_NAME = "PREF_MENTOR_LAST_NAME";
	private static final String PREF_MENTOR_PHONE = "PREF_MENTOR_PHONE";
	private static final String PREF_MENTOR_EMAIL = "PREF_MENTOR_EMAIL";
	private static final String PREF_MENTOR_PASSWORD = "PREF_MENTOR_PASSWORD";

	/**
	 * The array must have non-null entries at both the CHILD and MENTOR indices. A null field
	 * value passed to putString removes its key, so that field comes back as null on restore.
	 */
	public static void saveRegistrationUserInputs(Context context, UserInput[] userInputs) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER_INPUT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_CHILD_FIRST_NAME, userInputs[RegistrationActivity.CHILD].getFirstName());
		editor.putString(PREF_CHILD_PHONE, userInputs[RegistrationActivity.CHILD].getPhoneNumber());
		editor.putString(PREF_MENTOR_FIRST_NAME, userInputs[RegistrationActivity.MENTOR].getFirstName());
		editor.putString(PREF_MENTOR_LAST_NAME, userInputs[RegistrationActivity.MENTOR].getLastName());
		editor.putString(PREF_MENTOR_PHONE, userInputs[RegistrationActivity.MENTOR].getPhoneNumber());
		editor.putString(PREF_MENTOR_EMAIL, userInputs[RegistrationActivity.MENTOR].getEmailAddress());
		// The password is not kept here: the mentor's row in the database holds it.
		editor.remove(PREF_MENTOR_PASSWORD);
		editor.commit();
	}

	public static UserInput[] restoreRegistrationUserInput(Context context) {

		// The two-element array covers the CHILD and MENTOR indices. Restore also works without
		// any prior save; every stored field then comes back as null.
		UserInput[] userInputs = { new UserInput(), new UserInput() };

		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER_INPUT, Context.MODE_PRIVATE);
		// child
		userInputs[RegistrationActivity.CHILD].setFirstName(prefs.getString(PREF_CHILD_FIRST_NAME, null));
		userInputs[RegistrationActivity.CHILD].setPhoneNumber(prefs.getString(PREF_CHILD_PHONE, null));

		// parents
		userInputs[RegistrationActivity.MENTOR].setFirstName(prefs.getString(PREF_MENTOR_FIRST_NAME, null));
		userInputs[RegistrationActivity.MENTOR].setLastName(prefs.getString(PREF_MENTOR_LAST_NAME, null));
		userInputs[RegistrationActivity.MENTOR].setPhoneNumber(prefs.getString(PREF_MENTOR_PHONE, null));
		String emailAddress = prefs.getString(PREF_MENTOR_EMAIL, null);
		userInputs[RegistrationActivity.MENTOR].setEmailAddress(emailAddress);
		// The mentor's username is the stored email, so both are null when no email was saved.
		userInputs[RegistrationActivity.MENTOR].setUsername(emailAddress);
		userInputs[RegistrationActivity.MENTOR].setPassword(prefs.getString(PREF_MENTOR_PASSWORD, null));

		// The child receives the same stored value as the mentor's password.
		userInputs[RegistrationActivity.CHILD].setPassword(prefs.getString(PREF_MENTOR_PASSWORD, null));

		// type
		userInputs[RegistrationActivity.CHILD].setRegistrationType(RegistrationType.JUNIOR_KID);
		userInputs[RegistrationActivity.MENTOR].setRegistrationType(RegistrationType.JUNIOR_PARENT);

		// companion
		String compName = context.getString(R.string.default_monster_name);
		userInputs[RegistrationActivity.MENTOR].setCompanionName(compName);
		userInputs[RegistrationActivity.CHILD].setCompanionName(compName);

		// language
		String language = Locale.getDefault().getLanguage();
		userInputs[RegistrationActivity.MENTOR].setLanguage(language);
		userInputs[RegistrationActivity.CHILD].setLanguage(language);

		// country
		String country = Locale.getDefault().getCountry();
		userInputs[RegistrationActivity.MENTOR].setCountry(country);
		userInputs[RegistrationActivity.CHILD].setCountry(country);

		return userInputs;
	}

	public static void clearStoredUserInputs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER_INPUT, Context.MODE_PRIVATE);
		// clear() removes every key in this file only, and commit() writes the change before
		// returning.
		prefs.edit().clear().commit();
	}
}
