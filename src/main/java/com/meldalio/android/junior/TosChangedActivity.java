/*
 * Tells a signed-in user that the terms of service have changed and lets them read, accept, or log
 * out. The terms come from the application's shared object, which must hold a Tos when the screen
 * starts. The read link opens TosActivity with the extra that makes it use that same object.
 * Accepting sends a PUT with the terms' id and the stored credentials, and closes the screen on
 * success. Leaving without accepting is possible only while the new terms are not yet in effect;
 * otherwise back sends the whole task to the background.
 */
package com.meldalio.android.junior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldalio.android.domain.Tos;
import com.meldalio.android.domain.wrapper.TosAcceptanceWrapper;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.login.LogoutHelper;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.RestTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

@SuppressWarnings("deprecation")
public class TosChangedActivity extends BaseActivity {

	private Tos mTos;
	/**
	 * Set by showLaterButton when the new terms take effect in the future; it decides what
	 * onBackPressed does.
	 */
	private boolean isBackAllowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tos_changed);
		super.onCreate(savedInstanceState);

		// Restored terms are set as the shared object again, since mTos is read from the shared
		// object just after this block.
		if (savedInstanceState != null) {
			mTos = (Tos) savedInstanceState.getSerializable("mTos");
			((JuniorApplication) getApplication()).setSharedObject(mTos);
		}

		mTos = (Tos) ((JuniorApplication) getApplication()).getSharedObject();

		showLaterButton(mTos);

		TextView tv = (TextView) findViewById(R.id.text_change_date);
		// effectiveFrom is in seconds. For example, 1500000000 becomes 1500000000000 ms. Terms
		// without a date show no date.
		if (mTos.getEffectiveFrom() != null) {
			Date date = new Date(mTos.getEffectiveFrom() * 1000);
			DateFormat df = new SimpleDateFormat(getString(R.string.date_format_date));
			tv.setText(String.format(getString(R.string.new_tos_take_effect_at), df.format(date)));
		}

		tv = (TextView) findViewById(R.id.text_read_tos);
		tv.setOnClickListener(new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				Intent intent = new Intent(TosChangedActivity.this, TosActivity.class);
				// Makes TosActivity show the shared terms instead of fetching the current ones.
				intent.putExtra(TosActivity.EXTRA_USE_TOS_FROM_SHARED_OBJECT, true);
				startActivity(intent);
			}
		});

		tv = (TextView) findViewById(R.id.text_accept_tos);
		tv.setOnClickListener(new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				// The terms' id becomes the resource id of the PUT, and the credentials come from
				// the local database.
				new RestTask.Builder<TosAcceptanceWrapper>(TosChangedActivity.this, TosAcceptanceWrapper.class, HttpMethod.PUT, R.string.default_backend_url) //
						.setCredentialsFromDb(getDataBaseHelper()) //
						.setId(String.valueOf(mTos.getId()))
						.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

							@Override
							public void onPostExecute(HttpStatus status, Object result, Exception exception) {
								// The screen closes once the acceptance is recorded.
								if (HttpStatus.OK.equals(status)) {
									finish();
								} else {
									// Any other status leaves the screen open and shows an error
									// dialog.
									Dialogs.showUnknownErrorDialog(TosChangedActivity.this, status, exception);
								}

							}
						}) //
						.build().execute();
			}
		});

		tv = (TextView) findViewById(R.id.text_logout);
		tv.setOnClickListener(new AnimatedOnClickListener(this) {

			@Override
			public void onClickAnimated(View v) {
				new LogoutHelper(TosChangedActivity.this).logout(true);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mTos", mTos);
	}

	@Override
	protected void onDestroy() {
		this.mTos = null;
		super.onDestroy();
	}

	private void showLaterButton(Tos tos) {
		Long effectiveFrom = tos.getEffectiveFrom();
		// Both sides are compared in seconds. An effectiveFrom of 1700000000 against a clock of
		// 1600000000000 ms / 1000 = 1600000000 shows the later button. A null or past date keeps
		// the button hidden and back blocked.
		if (effectiveFrom != null && effectiveFrom > System.currentTimeMillis() / 1000) {
			isBackAllowed = true;

			TextView tv = (TextView) findViewById(R.id.text_later);
			tv.setVisibility(View.VISIBLE);

			tv.setOnClickListener(new AnimatedOnClickListener(this) {

				@Override
				public void onClickAnimated(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		if (isBackAllowed) {
			// The check time is stored in milliseconds, unlike effectiveFrom.
			PreferencesHelper.setLastTosCheckedDate(this, System.currentTimeMillis());
			super.onBackPressed();
		} else {
			// When the terms are already in effect, back cannot leave this screen; the task goes
			// to the background instead, with this screen still on top of it.
			moveTaskToBack(true);
		}
	}
}
