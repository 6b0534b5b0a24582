/*
 * Lets the user enter a password reset code for an email address and check it with the backend
 * before going on to choose a new password. onCreate reads the email from the launching intent,
 * hides the finish button and stars view, and attaches one shared click listener to both the next
 * button and the verify-code layout. That listener builds a GET RestTask from the typed code and
 * the email. On an OK status it starts ResetPasswordActivity with the returned token and the
 * email; on any other status showErrorDialog picks a dialog. The intent must carry extras
 * containing EXTRA_EMAIL, since getExtras() is used without a null check.
 */
package com.meldalio.android.junior.password;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldalio.android.domain.PasswordReset;
import com.meldalio.android.domain.wrapper.PasswordResetWrapper;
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

public class ResetPasswordWithCodeActivity extends BaseActivity {

	private EditText mEditCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_with_code);

		//hide finish button
		ImageButton ibFinish = (ImageButton) findViewById(R.id.ib_finish);
		ibFinish.setVisibility(View.INVISIBLE);

		// hide stars view
		StarsView svStarsView = (StarsView) findViewById(R.id.stars_view);
		svStarsView.setVisibility(View.INVISIBLE);

		mEditCode = (EditText) findViewById(R.id.edit_code);

		ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		// The email is final so that both the click listener and the RestTask callback can capture
		// it; it goes into the request id and is also passed on to the next screen.
		final String email = intent.getExtras().getString(EXTRA_EMAIL);

		AnimatedOnClickListener onNextClickListener = new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				// When validation fails, the watcher is removed before it is added so that
				// repeated taps never attach it twice; it then runs validate() again on every
				// edit.
				if (!validate()) {

					mEditCode.removeTextChangedListener(textWatcher);
					mEditCode.addTextChangedListener(textWatcher);

				} else {

					String code = mEditCode.getText().toString();

					RestTask restTask = new RestTask.Builder(ResetPasswordWithCodeActivity.this, PasswordResetWrapper.class, HttpMethod.GET, R.string.default_backend_url)
							.setHeaderParameter("X-meldalio-apiKey", "YOUR_API_KEY")
							.setId("code/" + code + "?emailAddress=" + email).setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
								@Override
								public void onPostExecute(HttpStatus statusCode, Object result, Exception exception) {

									// Only exactly HttpStatus.OK counts as success; every other
									// status goes to showErrorDialog together with any exception.
									if (statusCode == HttpStatus.OK) {

										PasswordResetWrapper prw = (PasswordResetWrapper) result;
										PasswordReset pr = prw.getPasswordReset();

										// success
										SoundUtil.playSound(ResetPasswordWithCodeActivity.this, SoundUtil.SOUND_LOGGING);

										Intent intent = new Intent(ResetPasswordWithCodeActivity.this, ResetPasswordActivity.class);
										intent.putExtra(EXTRA_PASSWORD_RESET_TOKEN, pr.getToken());
										intent.putExtra(EXTRA_EMAIL, email);
										// This activity is not finished here, so pressing back on
										// the next screen returns to the code entry.
										startActivity(intent);

									} else {

										showErrorDialog(statusCode, exception);
									}

								}
							}).build();

					restTask.execute();

				}
			}
		};

		// on next touch listener
		ImageButton ibNext = (ImageButton) findViewById(R.id.ib_next);
		ibNext.setOnClickListener(onNextClickListener);
		View verifyCodeLayout = findViewById(R.id.layout_verify_code);
		// Both views share the same listener instance, so a tap on either one runs the same
		// validate-and-request path.
		verifyCodeLayout.setOnClickListener(onNextClickListener);
	}

	@Override
	protected void onDestroy() {
		mEditCode = null;
		super.onDestroy();
	}

	private void showErrorDialog(HttpStatus statusCode, Exception exception) {
		// error
		SoundUtil.playSound(this, SoundUtil.SOUND_LOGIN_FAILED);

		// The checks run in order. UNAUTHORIZED wins even when an exception is also present. Next,
		// the exception's cause is tested rather than the exception itself, so a wrapped
		// UnknownHostException or SocketException shows the no-network dialog. Anything else gets
		// the generic reset-code error.
		if (statusCode == HttpStatus.UNAUTHORIZED) {
			Dialogs.showUnauthorizedDialog(this);
		} else if (exception != null && (exception.getCause() instanceof UnknownHostException || exception.getCause() instanceof SocketException)) {
			Dialogs.showNoNetworkConnectionDialog(this, 0);
		} else {
			Dialogs.showErrorDialog(this, R.string.error_on_reset_password_with_code);
		}
	}

	/**
	 * This is created as a field initializer, so it already exists before onCreate's listener
	 * first refers to it.
	 */
	private TextWatcher textWatcher = new SimpleTextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			validate();
		}
	};

	/**
	 * A true result lets the next action send the request; a false result attaches textWatcher
	 * instead. It is protected so that a subclass can supply its own check.
	 */
	protected boolean validate() {
		return true;
	}

}
