package com.meldalio.android.junior.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldalio.android.domain.UserInput;
import com.meldalio.android.junior.R;

import java.util.Locale;

public class UserInputPersistance {

	private static final String PREFS_USER_INPUT = "PREFS_USER_INPUT";
	private static final String PREF_CHILD_FIRST_NAME = "PREF_CHILD_FIRST_NAME";
	private static final String PREF_CHILD_PHONE = "PREF_CHILD_PHONE";
	private static final String PREF_MENTOR_FIRST_NAME = "PREF_MENTOR_FIRST_NAME";
	private static final String PREF_MENTOR_LAST_NAME = "PREF_MENTOR_LAST_NAME";
	private static final String PREF_MENTOR_PHONE = "PREF_MENTOR_PHONE";
	private static final String PREF_MENTOR_EMAIL = "PREF_MENTOR_EMAIL";
	private static final String PREF_MENTOR_PASSWORD = "PREF_MENTOR_PASSWORD";

	public static void saveRegistrationUserInputs(Context context, UserInput[] userInputs) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER_INPUT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_CHILD_FIRST_NAME, userInputs[1].getFirstName());
		editor.putString(PREF_CHILD_PHONE, userInputs[1].getPhoneNumber());
		editor.putString(PREF_MENTOR_FIRST_NAME, userInputs[0].getFirstName());
		editor.putString(PREF_MENTOR_LAST_NAME, userInputs[0].getLastName());
		editor.putString(PREF_MENTOR_PHONE, userInputs[0].getPhoneNumber());
		editor.putString(PREF_MENTOR_EMAIL, userInputs[0].getEmailAddress());
		// The password is not kept here: the mentor's row in the database holds it.
		editor.remove(PREF_MENTOR_PASSWORD);
		editor.commit();
	}

	public static UserInput[] restoreRegistrationUserInput(Context context) {

		UserInput[] userInputs = { new UserInput(), new UserInput() };

		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER_INPUT, Context.MODE_PRIVATE);
		// child
		userInputs[1].setFirstName(prefs.getString(PREF_CHILD_FIRST_NAME, null));
		userInputs[1].setPhoneNumber(prefs.getString(PREF_CHILD_PHONE, null));

		// parents
		userInputs[0].setFirstName(prefs.getString(PREF_MENTOR_FIRST_NAME, null));
		userInputs[0].setLastName(prefs.getString(PREF_MENTOR_LAST_NAME, null));
		userInputs[0].setPhoneNumber(prefs.getString(PREF_MENTOR_PHONE, null));
		String emailAddress = prefs.getString(PREF_MENTOR_EMAIL, null);
		userInputs[0].setEmailAddress(emailAddress);
		userInputs[0].setUsername(emailAddress);
		userInputs[0].setPassword(prefs.getString(PREF_MENTOR_PASSWORD, null));

		userInputs[1].setPassword(prefs.getString(PREF_MENTOR_PASSWORD, null));

		// type
		userInputs[1].setRegistrationType("JUNIOR_KID");
		userInputs[0].setRegistrationType("JUNIOR_PARENT");

		// companion
		String compName = context.getString(R.string.default_monster_name);
		userInputs[0].setCompanionName(compName);
		userInputs[1].setCompanionName(compName);

		// language
		String language = Locale.getDefault().getLanguage();
		userInputs[0].setLanguage(language);
		userInputs[1].setLanguage(language);

		// country
		String country = Locale.getDefault().getCountry();
		userInputs[0].setCountry(country);
		userInputs[1].setCountry(country);

		return userInputs;
	}

	public static void clearStoredUserInputs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER_INPUT, Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}
}
