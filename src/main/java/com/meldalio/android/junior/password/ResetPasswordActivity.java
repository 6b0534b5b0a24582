/*
 * Final step of password reset: the user types a new password twice and it is sent with an email
 * and a reset token. The email and token come from intent extras, from the last two path segments
 * of the intent's data URI, or from both, with the URI taking precedence. After local checks pass,
 * a PUT request carries email, password, token and app type. A 204 reply shows a toast, plays a
 * sound, closes this screen and opens the intro screen. Any other reply shows an error dialog
 * chosen from the status and the exception's cause.
 */
package com.meldalio.android.junior.password;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.meldalio.android.domain.PasswordResetInput;
import com.meldalio.android.domain.enums.AppType;
import com.meldalio.android.domain.wrapper.PasswordResetInputWrapper;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.IntroActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.RestTask;
import com.meldalio.android.text.SimpleTextWatcher;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class ResetPasswordActivity extends BaseActivity {
	
	private EditText mEditPassword;
	private EditText mEditPasswordConfirm;
	
	private String mEmail;
	private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		ImageButton finishButton = (ImageButton)findViewById(R.id.ib_finish);
		finishButton.setVisibility(View.INVISIBLE);
		
		StarsView stars = (StarsView)findViewById(R.id.stars_view);
		stars.setVisibility(View.INVISIBLE);
		
		mEditPassword = (EditText)findViewById(R.id.edit_password);
		mEditPasswordConfirm = (EditText)findViewById(R.id.edit_password_confirm);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(new AnimatedOnClickListener(this) {
			@Override
			public void onClickAnimated(View v) {
				 onBackPressed();
			}
		});
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		Uri data = intent.getData();
		if(extras != null) {
			mEmail = extras.getString(EXTRA_EMAIL);
			mToken = extras.getString(EXTRA_PASSWORD_RESET_TOKEN);
		}
		
		// For a URI path with segments [a, b, c], the token becomes b and the email becomes c. A
		// path with fewer than two segments leaves the values taken from the extras unchanged.
		if(data != null) {
			List<String> segments = data.getPathSegments();
			if(segments.size() > 1) {
				mEmail = segments.get(segments.size() - 1);
				mToken = segments.get(segments.size() - 2);
			}
		}
		
		View.OnClickListener onNextClickListener = new AnimatedOnClickListener(this) {
			@Override
			public void onClickAnimated(View v) {
				// The same watcher goes on both fields, so editing either one revalidates both;
				// removing first keeps a single registration per field.
				if(validate() == false) {
					mEditPassword.removeTextChangedListener(textWatcher);
					mEditPassword.addTextChangedListener(textWatcher);
					mEditPasswordConfirm.removeTextChangedListener(textWatcher);
					mEditPasswordConfirm.addTextChangedListener(textWatcher);
					return;
				}
				
				final String password = mEditPassword.getText().toString();
				
				PasswordResetInput pri = new PasswordResetInput();
				// Email and token are sent as set in onCreate; either is null if neither the
				// extras nor the URI supplied it.
				pri.setEmail(mEmail);
				pri.setPassword(password);
				pri.setToken(mToken);
				pri.setAppType(AppType.JUNIOR);
				
				RestTask restTask = new RestTask.Builder(ResetPasswordActivity.this, PasswordResetInputWrapper.class, HttpMethod.PUT, R.string.default_backend_url)
				.setHeaderParameter("X-meldalio-apiKey", "YOUR_API_KEY")
				.setSendObject(new PasswordResetInputWrapper(pri))
				.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(HttpStatus status, Object result, Exception exception) {
						// Only 204 counts as success; every other status reaches showErrorDialog.
						if(status == HttpStatus.NO_CONTENT) {
							Toast.makeText(ResetPasswordActivity.this, R.string.password_saved_sucessfuly, Toast.LENGTH_LONG).show();
							openNextActivity();
						} else {
							showErrorDialog(status, exception);
						}
					}
				}).build();
				
				restTask.execute();
			}
		};
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.ib_next);
		nextButton.setOnClickListener(onNextClickListener);
		
		View v = findViewById(R.id.layout_save_password);
		v.setOnClickListener(onNextClickListener);
	}
	
	@Override
	protected void onDestroy() {
		mEditPassword = null;
		mEditPasswordConfirm = null;
		mEmail = null;
		mToken = null;
		
		super.onDestroy();
	}
	
	private void openNextActivity() {
		SoundUtil.playSound(this, SoundUtil.SOUND_LOGGING);
		
		// open intro activity
		Intent intent = new Intent(ResetPasswordActivity.this, IntroActivity.class);
		// finish only marks this activity to close, so the following startActivity still runs, and
		// the reset screen is left out of the back stack.
		finish();
		startActivity(intent);
	}
	
	private void showErrorDialog(HttpStatus status, Exception exception) {
		SoundUtil.playSound(this, SoundUtil.SOUND_LOGIN_FAILED);
		// A 403 here shows the unauthorized dialog, whereas the forgot-password screen maps the
		// same status to an unknown-user message. The network and generic branches follow the same
		// order as on that screen.
		if(status == HttpStatus.FORBIDDEN) {
			Dialogs.showUnauthorizedDialog(this);
		} else if(exception != null && (exception.getCause() instanceof UnknownHostException || exception.getCause() instanceof SocketException)) {
			Dialogs.showNoNetworkConnectionDialog(this, 0);
		} else {
			Dialogs.showUnknownErrorDialog(this, status, exception);
		}
	}
	
	/**
	 * Checks both fields on every call, so each one's error always reflects its current input.
	 * Failing either check returns false.
	 */
	protected boolean validate() {
		boolean isValid = true;
		
		// validate password
		Editable editable = mEditPassword.getText();
		// Requires at least 6 characters; for example, "abc12" with 5 characters fails.
		if (editable != null && editable.length() >= 6) {
			mEditPassword.setError(null);
		} else {
			mEditPassword.setError(getText(R.string.password_to_short));
			isValid = false;
		}
		
		// validate re-entered password
		Editable editableConfirm = mEditPasswordConfirm.getText();
		// Only a mismatch is reported on the confirm field. For example, "abcdef" with an empty
		// confirmation fails here, while a short password typed identically in both clears the
		// confirm error and fails only the length check.
		if ((editableConfirm != null && editable != null) && !editable.toString().equals(editableConfirm.toString())) {
			mEditPasswordConfirm.setError(getText(R.string.passwords_not_equal));
			isValid = false;
		} else {
			mEditPasswordConfirm.setError(null);
		}
		
		
		return isValid;
	}
	
	/**
	 * Re-runs both checks after any edit to either password field once a submit has failed.
	 */
	private TextWatcher textWatcher = new SimpleTextWatcher() {
		public void afterTextChanged(Editable s) {
			validate();
		}
	};
}
