/*
 * Collects sign-up data for a mentor and a child on one screen and registers both accounts
 * together. Any edit to any of the eight text fields copies every field into a two-element
 * UserInput array, which is also stored as the application's shared object so later screens read
 * the same instances. Tapping next runs validate; on failure it attaches live re-validation
 * watchers, plays a sound, shakes the form and hides the keyboard. Otherwise it requires the terms
 * checkbox and calls registrate, which rejects equal phone numbers, adds companion and locale data
 * and passes both inputs to RegistrationHelper.
 */
package com.meldalio.android.junior.signup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldalio.android.domain.UserInput;
import com.meldalio.android.domain.enums.RegistrationType;
import com.meldalio.android.domain.validators.EmailValidator;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.IntroActivity;
import com.meldalio.android.junior.JuniorApplication;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.TosActivity;
import com.meldalio.android.junior.util.BackendSelectionHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.text.SimpleTextWatcher;

import java.util.Locale;

public class RegistrationActivity extends BaseActivity {

	/**
	 * Indexes into mUserInputs; RegistrationCompleteActivity uses the same constants to pick the
	 * other party's input from the shared array.
	 */
	public static final int MENTOR = 0;
	public static final int CHILD = 1;

	private EditText mEditFirstNameChild;
	private EditText mEditPhoneChild;

	private EditText mEditEmail;
	private EditText mEditPassword;
	private EditText mEditPasswordConfirm;
	private EditText mEditPhone;
	private EditText mEditFirstName;
	private EditText mEditLastName;

	private CheckBox mCheckBoxTos;

	/**
	 * Holds exactly two entries, at MENTOR and CHILD, created in onCreate; setValues overwrites
	 * both entries on every text change.
	 */
	private UserInput[] mUserInputs;

	private EmailValidator mEmailValidator = new EmailValidator(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mEditFirstNameChild = (EditText) findViewById(R.id.edit_first_name_child);
		mEditPhoneChild = (EditText) findViewById(R.id.edit_phone_child);

		mEditEmail = (EditText) findViewById(R.id.edit_email);
		mEditPassword = (EditText) findViewById(R.id.edit_password);
		mEditPasswordConfirm = (EditText) findViewById(R.id.edit_password_confirm);
		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditFirstName = (EditText) findViewById(R.id.edit_first_name);
		mEditLastName = (EditText) findViewById(R.id.edit_last_name);

		ImageButton finishButton = (ImageButton) findViewById(R.id.ib_finish);
		finishButton.setVisibility(View.INVISIBLE);

		StarsView stars = (StarsView) findViewById(R.id.stars_view);
		stars.setVisibility(View.INVISIBLE);

		ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(new AnimatedOnClickListener(this) {
			@Override
			public void onClickAnimated(View v) {
				onBackPressed();
			}
		});

		mCheckBoxTos = (CheckBox) findViewById(R.id.checkbox_accept_tos);

		// One listener serves both the next button and the registrate layout, so tapping either
		// runs the same sequence: validate, then the terms check, then registrate.
		View.OnClickListener nextListener = new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				// Passing false lets validate move focus to a failing field, because this call
				// comes from a tap and not from typing.
				if (!validate(false)) {
					// From the first failed attempt on, each edit re-runs validate(true), so error
					// markers appear or clear as the user types; hasTextWatchers stops repeated
					// failures from adding the watcher twice.
					addValidateTextWatchers();
					SoundUtil.playSound(RegistrationActivity.this, SoundUtil.SOUND_DELETED);
					Animation shake = AnimationUtils.loadAnimation(RegistrationActivity.this, R.anim.shake);
					View rootView = findViewById(R.id.scroll_view);
					rootView.startAnimation(shake);

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus returns null when no view holds focus, so the keyboard is
					// hidden only when there is a focused window token to use.
					View focus = getCurrentFocus();
					if (focus != null) {
						inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else if (!mCheckBoxTos.isChecked()) {
					// This runs only when every field is valid, so the terms dialog never appears
					// on top of field errors.
					showNotAcceptedTosDialog();
				} else {
					registrate();
				}
			}
		};

		ImageButton nextButton = (ImageButton) findViewById(R.id.ib_next);
		nextButton.setOnClickListener(nextListener);

		View registrateLayout = findViewById(R.id.layout_registrate);
		registrateLayout.setOnClickListener(nextListener);

		TextView tosText = (TextView) findViewById(R.id.text_tos);

		tosText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the terms label toggles the checkbox, which makes the label act as part
				// of the checkbox.
				mCheckBoxTos.toggle();
			}
		});

		TextView readHereText = (TextView) findViewById(R.id.text_read_here);

		readHereText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.playSound(RegistrationActivity.this, SoundUtil.SOUND_LOGGING);
				Intent intent = new Intent(RegistrationActivity.this, TosActivity.class);
				startActivity(intent);
			}
		});

		// init backend spinner
		Spinner backendSpinner = (Spinner) findViewById(R.id.spinner_backend);
		BackendSelectionHelper.initBackendSpinner(this, backendSpinner, new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any backend selection clears the terms checkbox, so the terms must be accepted
				// again before registering against that backend.
				mCheckBoxTos.setChecked(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Save user inputs
		mUserInputs = new UserInput[2];
		// Both entries exist before the array is shared and before the watchers are added, so
		// setValues never meets a null entry.
		mUserInputs[MENTOR] = new UserInput();
		mUserInputs[CHILD] = new UserInput();
		((JuniorApplication) getApplication()).setSharedObject(mUserInputs);

		// setValues runs only on text changes. validate requires non-empty names, so at least one
		// edit has filled the inputs before registrate reads them.
		addSetValueTextWatchers();
	}

	@Override
	public void onBackPressed() {
		// Back always starts IntroActivity and finishes this screen, instead of returning to
		// whatever lies below it on the back stack.
		SoundUtil.playSound(RegistrationActivity.this, SoundUtil.SOUND_LOGGING);
		Intent intent = new Intent(this, IntroActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Watchers must be removed while the EditText fields are still set, because
		// removeTextWatchers dereferences every field nulled below.
		removeTextWatchers();
		mEditEmail = null;
		mCheckBoxTos = null;
		mEditFirstName = null;
		mEditFirstNameChild = null;
		mEditLastName = null;
		mEditPassword = null;
		mEditPasswordConfirm = null;
		mEditPhone = null;
		mEmailValidator = null;
		mSetValueTextWatcher = null;
		mUserInputs = null;
		mValidateTextWatcher = null;
		super.onDestroy();
	}

	private void showNotAcceptedTosDialog() {
		// No dialog is built for an activity that is already finishing.
		if (!isFinishing()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.accept_tos);
			alertDialog.setMessage(getString(R.string.you_have_to_accept_tos_to_continue));
			alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	private void showSamePhoneNumberDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.error);
		alertDialog.setMessage(R.string.can_not_use_same_phonenumber_for_parent_and_child);
		alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	private void registrate() {

		BackendSelectionHelper.saveDefaultBackendUrlToPreferencesIfNotSet(this);

		// Compares the raw typed strings, so "0123 456" and "0123456" count as different numbers.
		// The mentor number must pass isGlobalPhoneNumber and cannot be empty, so an empty child
		// number never matches it.
		if (mUserInputs[MENTOR].getPhoneNumber().equals(mUserInputs[CHILD].getPhoneNumber())) {
			showSamePhoneNumberDialog();
		} else {
			String compName = getString(R.string.default_monster_name);
			mUserInputs[MENTOR].setCompanionName(compName);
			mUserInputs[CHILD].setCompanionName(compName);
			// set locale info
			String language = Locale.getDefault().getLanguage();
			mUserInputs[MENTOR].setLanguage(language);
			mUserInputs[CHILD].setLanguage(language);
			String country = Locale.getDefault().getCountry();
			mUserInputs[MENTOR].setCountry(country);
			mUserInputs[CHILD].setCountry(country);
			RegistrationHelper registrationHelper = new RegistrationHelper(this);
			// Mentor input first, child input second.
			registrationHelper.registerUsers(mUserInputs[MENTOR], mUserInputs[CHILD]);
		}
	}

	/**
	 * Set by addValidateTextWatchers and reset by removeTextWatchers, so the validate watcher is
	 * attached at most once per field.
	 */
	private boolean hasTextWatchers = false;

	private void addValidateTextWatchers() {
		if (!hasTextWatchers) {
			mEditPassword.addTextChangedListener(mValidateTextWatcher);
			mEditPasswordConfirm.addTextChangedListener(mValidateTextWatcher);
			mEditFirstNameChild.addTextChangedListener(mValidateTextWatcher);
			mEditPhoneChild.addTextChangedListener(mValidateTextWatcher);
			mEditEmail.addTextChangedListener(mValidateTextWatcher);
			mEditPhone.addTextChangedListener(mValidateTextWatcher);
			mEditFirstName.addTextChangedListener(mValidateTextWatcher);
			mEditLastName.addTextChangedListener(mValidateTextWatcher);
			hasTextWatchers = true;
		}
	}

	private void addSetValueTextWatchers() {
		mEditFirstNameChild.addTextChangedListener(mSetValueTextWatcher);
		mEditPhoneChild.addTextChangedListener(mSetValueTextWatcher);
		mEditEmail.addTextChangedListener(mSetValueTextWatcher);
		mEditPassword.addTextChangedListener(mSetValueTextWatcher);
		mEditPasswordConfirm.addTextChangedListener(mSetValueTextWatcher);
		mEditPhone.addTextChangedListener(mSetValueTextWatcher);
		mEditFirstName.addTextChangedListener(mSetValueTextWatcher);
		mEditLastName.addTextChangedListener(mSetValueTextWatcher);
	}

	/**
	 * Removes both watchers from all eight fields whether or not the validate watcher was ever
	 * added; removing a listener a TextView does not hold does nothing.
	 */
	private void removeTextWatchers() {
		mEditFirstNameChild.removeTextChangedListener(mSetValueTextWatcher);
		mEditPhoneChild.removeTextChangedListener(mSetValueTextWatcher);
		mEditEmail.removeTextChangedListener(mSetValueTextWatcher);
		mEditPassword.removeTextChangedListener(mSetValueTextWatcher);
		mEditPasswordConfirm.removeTextChangedListener(mSetValueTextWatcher);
		mEditPhone.removeTextChangedListener(mSetValueTextWatcher);
		mEditFirstName.removeTextChangedListener(mSetValueTextWatcher);
		mEditLastName.removeTextChangedListener(mSetValueTextWatcher);

		mEditPassword.removeTextChangedListener(mValidateTextWatcher);
		mEditPasswordConfirm.removeTextChangedListener(mValidateTextWatcher);
		mEditFirstNameChild.removeTextChangedListener(mValidateTextWatcher);
		mEditPhoneChild.removeTextChangedListener(mValidateTextWatcher);
		mEditEmail.removeTextChangedListener(mValidateTextWatcher);
		mEditPhone.removeTextChangedListener(mValidateTextWatcher);
		mEditFirstName.removeTextChangedListener(mValidateTextWatcher);
		mEditLastName.removeTextChangedListener(mValidateTextWatcher);
		hasTextWatchers = false;
	}

	/**
	 * Calls validate(true) so that typing never moves focus away from the field being edited.
	 */
	private TextWatcher mValidateTextWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			validate(true);
		}
	};

	private TextWatcher mSetValueTextWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			setValues();
		}
	};

	/**
	 * Copies all fields on any single change. The one password field is used for both accounts,
	 * and the email doubles as the mentor's username. Phone numbers are stored exactly as typed.
	 */
	private void setValues() {
		// Save child input
		mUserInputs[CHILD].setPhoneNumber(mEditPhoneChild.getText().toString());
		mUserInputs[CHILD].setFirstName(mEditFirstNameChild.getText().toString());
		mUserInputs[CHILD].setPassword(mEditPassword.getText().toString());
		mUserInputs[CHILD].setRegistrationType(RegistrationType.JUNIOR_KID);

		// Save mentor input
		String mail = mEditEmail.getText().toString();
		mUserInputs[MENTOR].setUsername(mail);
		mUserInputs[MENTOR].setEmailAddress(mail);
		mUserInputs[MENTOR].setPhoneNumber(mEditPhone.getText().toString());
		mUserInputs[MENTOR].setPassword(mEditPassword.getText().toString());
		mUserInputs[MENTOR].setFirstName(mEditFirstName.getText().toString());
		mUserInputs[MENTOR].setLastName(mEditLastName.getText().toString());
		mUserInputs[MENTOR].setRegistrationType(RegistrationType.JUNIOR_PARENT);
	}

	/**
	 * Validates all user inputs.
	 * 
	 * @param validatePerTextWatcher
	 *            True if method is called by text watcher to avoid focus request on invalid fields
	 *            (which would make keyboard pop up again)
	 * @return true if all user input is valid
	 */
	private boolean validate(boolean validatePerTextWatcher) {

		// Every check runs so all error markers update in one pass. Each failing check overwrites
		// firstInvalidView, so the last failure in this order receives focus: if both the email
		// and the child's first name fail, focus goes to the child's first name.
		boolean validated = true;
		EditText firstInvalidView = null;

		Editable value;

		// validate password
		value = mEditPasswordConfirm.getText();
		Editable password = mEditPassword.getText();
		// Exact text comparison, so a trailing space in only one field makes the passwords differ.
		if (!value.toString().equals(password.toString())) {
			mEditPasswordConfirm.setError(getText(R.string.passwords_not_equal));
			validated = false;
			firstInvalidView = mEditPasswordConfirm;
		} else {
			mEditPasswordConfirm.setError(null);
		}

		// Needs at least 6 characters: "abc12" fails and "abc123" passes. The confirm field is
		// only compared for equality and has no length check of its own.
		if (password.length() < 6) {
			mEditPassword.setError(getText(R.string.password_to_short));
			validated = false;
			firstInvalidView = mEditPassword;
		} else {
			mEditPassword.setError(null);
		}

		value = mEditEmail.getText();
		if (!mEmailValidator.validate(value.toString())) {
			mEditEmail.setError(getText(R.string.email_address_invalid));
			validated = false;
			firstInvalidView = mEditEmail;
		} else {
			mEditEmail.setError(null);
		}

		// The mentor phone is mandatory, because isGlobalPhoneNumber rejects an empty string.
		if (!PhoneNumberUtils.isGlobalPhoneNumber(mEditPhone.getText().toString())) {
			mEditPhone.setError(getText(R.string.phonenumber_invalid));
			validated = false;
			firstInvalidView = mEditPhone;
		} else {
			mEditPhone.setError(null);
		}

		if (mEditLastName.getText().length() < 1) {
			mEditLastName.setError(getText(R.string.last_name_to_short));
			firstInvalidView = mEditLastName;
			validated = false;
		} else {
			mEditLastName.setError(null);
		}

		if (mEditFirstName.getText().length() < 1) {
			mEditFirstName.setError(getText(R.string.first_name_to_short));
			validated = false;
			firstInvalidView = mEditFirstName;
		} else {
			mEditFirstName.setError(null);
		}

		value = mEditPhoneChild.getText();
		// The child phone is optional: empty text passes, and only non-empty text must be a global
		// phone number.
		if (value.length() > 0 && !PhoneNumberUtils.isGlobalPhoneNumber(value.toString())) {
			mEditPhoneChild.setError(getText(R.string.phonenumber_invalid));
			validated = false;
			firstInvalidView = mEditPhoneChild;
		} else {
			mEditPhoneChild.setError(null);
		}

		if (mEditFirstNameChild.getText().length() < 1) {
			mEditFirstNameChild.setError(getText(R.string.first_name_to_short));
			validated = false;
			firstInvalidView = mEditFirstNameChild;
		} else {
			mEditFirstNameChild.setError(null);
		}

		// do not request focus if called from text watcher to avoid keyboard getting opened again
		if (firstInvalidView != null && !validatePerTextWatcher) {
			firstInvalidView.requestFocus();
		}

		return validated;
	}

}
