/*
 * First step of password recovery. The user enters an email, which is checked locally and then
 * sent to the backend as a POSTed reset request for this app type. A 204 reply plays a sound and
 * opens the code-entry screen with the same email. Any other reply plays a failure sound and shows
 * a dialog chosen from the status and the exception's cause. After a failed check, a text watcher
 * revalidates on every edit, so the error clears as soon as the input becomes valid.
 */
package com.meldalio.android.junior.password;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldalio.android.domain.PasswordResetInput;
import com.meldalio.android.domain.enums.AppType;
import com.meldalio.android.domain.validators.EmailValidator;
import com.meldalio.android.domain.wrapper.PasswordResetInputWrapper;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.RestTask;
import com.meldalio.android.text.SimpleTextWatcher;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class ForgotPasswordActivity extends BaseActivity {
	
	private EditText mEditUser;
	/**
	 * One instance is reused by every validate call.
	 */
	private EmailValidator mEmailValidator = new EmailValidator(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		
		ImageButton finishButton = (ImageButton)findViewById(R.id.ib_finish);
		finishButton.setVisibility(View.INVISIBLE);
		
		StarsView stars = (StarsView)findViewById(R.id.stars_view);
		stars.setVisibility(View.INVISIBLE);
		
		mEditUser = (EditText)findViewById(R.id.edit_email);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The email field is prefilled only when the starting intent carries extras; otherwise it
		// starts empty.
		if(extras != null) {
			String email = extras.getString(EXTRA_EMAIL);
			mEditUser.setText(email);
		}
		
		ImageButton backButton = (ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(new AnimatedOnClickListener(this) {
			@Override
			public void onClickAnimated(View v) {
				 onBackPressed();
			}
		});
		
		View.OnClickListener onNextClickListener = new AnimatedOnClickListener(this) {
			@Override
			public void onClickAnimated(View v) {
				// Removing before adding keeps exactly one watcher registered, however many times
				// an invalid submit is tapped; removing a watcher that is not registered does
				// nothing.
				if(validate() == false) {
					mEditUser.removeTextChangedListener(textWatcher);
					mEditUser.addTextChangedListener(textWatcher);
					return;
				}
				
				// Declared final so the response callback can pass the same email on to the next
				// screen.
				final String username = mEditUser.getText().toString();
				
				PasswordResetInput pri = new PasswordResetInput();
				pri.setEmail(username);
				pri.setAppType(AppType.JUNIOR);
				
				RestTask restTask = new RestTask.Builder(ForgotPasswordActivity.this, PasswordResetInputWrapper.class, HttpMethod.POST, R.string.default_backend_url)
				.setHeaderParameter("X-meldalio-apiKey", "YOUR_API_KEY")
				.setSendObject(new PasswordResetInputWrapper(pri))
				.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(HttpStatus status, Object result, Exception exception) {
						// Only 204 counts as success; any other status, including 200, goes to the
						// error dialog.
						if(status == HttpStatus.NO_CONTENT) {
							SoundUtil.playSound(ForgotPasswordActivity.this, SoundUtil.SOUND_LOGGING);
							Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordWithCodeActivity.class);
							intent.putExtra(EXTRA_EMAIL, username);
							// This activity is not finished, so going back from the code screen
							// returns here with the email still entered.
							startActivity(intent);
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
		
		View v = findViewById(R.id.layout_request_password);
		// The whole request area and the next button share one listener, so either starts the same
		// validation and request.
		v.setOnClickListener(onNextClickListener);
	}
	
	@Override
	protected void onDestroy() {
		mEditUser = null;
		mEmailValidator = null;
		
		super.onDestroy();
	}
	
	/**
	 * The checks run in order. 403 means an unknown user, then a host or socket failure as the
	 * cause means no network, and anything else is a generic error. For example, a null status
	 * caused by an UnknownHostException shows the network dialog.
	 */
	private void showErrorDialog(HttpStatus status, Exception exception) {
		SoundUtil.playSound(this, SoundUtil.SOUND_LOGIN_FAILED);
		if(status == HttpStatus.FORBIDDEN) {
			showUnknownUserDialog();
		} else if(exception != null && (exception.getCause() instanceof UnknownHostException || exception.getCause() instanceof SocketException)) {
			Dialogs.showNoNetworkConnectionDialog(this, 0);
		} else {
			Dialogs.showUnknownErrorDialog(this, status, exception);
		}
	}
	
	public void showUnknownUserDialog() {
		// The response can arrive after the user has left the screen; a dialog is shown only while
		// the activity is not finishing.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.unkown_user_error)
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

			builder.show();
		}
	}
	
	/**
	 * A null or rejected email sets the field's error and returns false; a valid one clears the
	 * error.
	 */
	protected boolean validate() {
		boolean isValid = true;
		
		// validate user
		Editable editable = mEditUser.getText();
		if (editable != null && mEmailValidator.validate(editable.toString())) {
			mEditUser.setError(null);
		} else {
			mEditUser.setError(getText(R.string.email_address_invalid));
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * Attached only after a failed submit; it re-runs validation after each edit to update the
	 * error shown.
	 */
	private TextWatcher textWatcher = new SimpleTextWatcher() {
		public void afterTextChanged(Editable s) {
			validate();
		}
	};
}
