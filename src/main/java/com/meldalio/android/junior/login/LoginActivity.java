/*
 * Presents the email-and-password login form, checks both fields locally and, only when they pass,
 * hands the credentials to LoginHelper, which does the network login and navigation. Validation
 * errors are shown inline on the fields. After the first failed attempt a shared TextWatcher
 * re-runs validate() on every edit, so errors clear as the user types. Both back actions lead to
 * IntroActivity, and a backend picker is shown when no backend URL has been stored yet.
 */
package com.meldalio.android.junior.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.meldalio.android.domain.validators.EmailValidator;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.IntroActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.password.ForgotPasswordActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.BackendSelectionHelper;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.text.SimpleTextWatcher;

/**
 * This activity shows a login form to the user. The login itself is
 * done by {@link LoginHelper}.
 */
public class LoginActivity extends BaseActivity {

	private EditText mEditUser;
	private EditText mEditPassword;
	private EmailValidator mEmailValidator = new EmailValidator(null);

	/**
	 * Not attached at start, so no errors appear before the first login attempt; the next listener
	 * registers it on both fields after a failed check.
	 */
	private TextWatcher mTextWatcher = new SimpleTextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			validate();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

		MixpanelHelper.track(this, MixpanelHelper.LOGIN, getDataBaseHelper());

		mEditUser = (EditText) findViewById(R.id.edit_email);
		mEditPassword = (EditText) findViewById(R.id.edit_password);
		// hide the finish button and the stars
		ImageButton ib = (ImageButton) findViewById(R.id.ib_finish);
		ib.setVisibility(View.INVISIBLE);
		StarsView stars = (StarsView) findViewById(R.id.stars_view);
		stars.setVisibility(View.INVISIBLE);

		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				onBackPressed();
			}
		});

		View v = findViewById(R.id.layout_forgot_password);
		v.setOnClickListener(new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				
				Editable editable = mEditUser.getText();
				if(editable != null) {
					// Pre-fills the forgot-password screen with whatever the user typed, even if
					// it is not yet a valid address.
					intent.putExtra(EXTRA_EMAIL, editable.toString());
				}

				LoginActivity.this.startActivity(intent);
			}
		});
		
	
		AnimatedOnClickListener nextListener = new AnimatedOnClickListener(this) {
			
			@Override
			public void onClickAnimated(View v) {
				if(!validate()) {
					// Removing before adding keeps the watcher registered at most once per field,
					// even when the user taps repeatedly with invalid input.
					mEditUser.removeTextChangedListener(mTextWatcher);
					mEditUser.addTextChangedListener(mTextWatcher);

					mEditPassword.removeTextChangedListener(mTextWatcher);
					mEditPassword.addTextChangedListener(mTextWatcher);
				} else {
					// Makes sure a backend URL is in the preferences before the login request is
					// started.
					BackendSelectionHelper.saveDefaultBackendUrlToPreferencesIfNotSet(LoginActivity.this);
					
					//hide softinput
					mEditPassword.requestFocus();
					// The keyboard is hidden through the password field's window token before
					// LoginHelper shows its progress dialog.
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);

					//login
					String username = mEditUser.getText().toString();
					String password = mEditPassword.getText().toString();
					new LoginHelper(LoginActivity.this).login(username, password);
				}
			}
		};
		
		ImageButton ib_next = (ImageButton) findViewById(R.id.ib_next);
		ib_next.setOnClickListener(nextListener);
		// The whole login row triggers the same listener as the next button.
		findViewById(R.id.layout_login).setOnClickListener(nextListener);
		
		
		// show the backend selection only if no backend is set yet
		if (PreferencesHelper.getBackendBaseUrlWithoutDefault(this) == null) {
			findViewById(R.id.row_backend).setVisibility(View.VISIBLE);
			Spinner backendSpinner = (Spinner)findViewById(R.id.spinner_backend);
			BackendSelectionHelper.initBackendSpinner(this, backendSpinner, null);
			
		}

	}	
	
	@Override
	public void onBackPressed() {
		// Leaving the login screen always starts IntroActivity and finishes this activity rather
		// than popping the back stack.
		SoundUtil.playSound(this, SoundUtil.SOUND_LOGGING);
		Intent intent = new Intent(this, IntroActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The watchers are removed before the fields are dropped, so no later callback reaches
		// validate() with null fields.
		mEditPassword.removeTextChangedListener(mTextWatcher);
		mEditUser.removeTextChangedListener(mTextWatcher);

		mEditPassword = null;
		mEditUser = null;
		mTextWatcher = null;
		mEmailValidator = null;

		super.onDestroy();
	};

	/**
	 * Validates email and password
	 * 
	 * @return true if user input was valid, false otherwise
	 */
	protected boolean validate() {
		// Both fields are always checked, so each gets its own error or has it cleared, even when
		// the first has already failed.
		boolean isValid = true;

		Editable editable = mEditUser.getText();
		if (editable == null || !mEmailValidator.validate(editable.toString())) {
			mEditUser.setError(getText(R.string.email_address_invalid));
			isValid = false;
		} else {
			mEditUser.setError(null);
		}

		editable = mEditPassword.getText();
		// Passwords shorter than six characters fail: five characters such as "abc12" set the
		// error, six clear it.
		if (editable == null || editable.length() < 6) {
			mEditPassword.setError(getText(R.string.password_to_short));
			isValid = false;
		} else {
			mEditPassword.setError(null);
		}
		return isValid;
	}

	

}
