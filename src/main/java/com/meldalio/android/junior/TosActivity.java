/*
 * Shows the current terms of service in a web view. The terms come from one of two places. If the
 * intent carries EXTRA_USE_TOS_FROM_SHARED_OBJECT set to true, they are the application's shared
 * object; otherwise a GET request fetches the "current" terms. Either way, showTosInWebview builds
 * a page URL from the terms' id and the device language and loads it. The URL template comes from
 * a resource array that runs parallel to the list of backend URLs.
 */
package com.meldalio.android.junior;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.meldalio.android.domain.Tos;
import com.meldalio.android.domain.wrapper.TosWrapper;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.net.RestTask;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class TosActivity extends BaseActivity {

	/**
	 * The terms being shown. This is null until the shared object or the backend supplies them, is
	 * saved and restored with instance state, and is cleared in onDestroy.
	 */
	private Tos mTos;

	public static final String EXTRA_USE_TOS_FROM_SHARED_OBJECT = "EXTRA_USE_TOS_FROM_SHARED_OBJECT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tos);
		super.onCreate(savedInstanceState);

		// This screen uses none of these three views, so each one is hidden.
		StarsView stars = (StarsView) findViewById(R.id.stars_view);
		stars.setVisibility(View.INVISIBLE);

		ImageButton ib = (ImageButton) findViewById(R.id.ib_next);
		ib.setVisibility(View.INVISIBLE);

		ImageButton ib1 = (ImageButton) findViewById(R.id.ib_finish);
		ib1.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (savedInstanceState != null) {
			mTos = (Tos) savedInstanceState.getSerializable("mTos");
			((JuniorApplication) getApplication()).setSharedObject(mTos);
		}

		// Without the extra, a fresh copy is fetched even when mTos was just restored from saved
		// state.
		if (extras != null && extras.getBoolean(EXTRA_USE_TOS_FROM_SHARED_OBJECT)) {
			mTos = (Tos) ((JuniorApplication) getApplication()).getSharedObject();
			showTosInWebview(mTos);
		} else {
			new RestTask.Builder<TosWrapper>(this, TosWrapper.class, HttpMethod.GET, R.string.default_backend_url) //
					.setId("current") //
					.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

						@Override
						public void onPostExecute(HttpStatus status, Object result, Exception exception) {
							// Any status other than OK leaves the web view empty and shows no
							// error.
							if (HttpStatus.OK.equals(status)) {
								TosActivity.this.mTos = ((TosWrapper) result).getTos();

								showTosInWebview(TosActivity.this.mTos);
							}
						}
					}) //
					.build().execute();
		}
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

	private void showTosInWebview(Tos tos) {
		// Once the activity is finishing, a late callback loads nothing.
		if (!isFinishing()) {
			long id = tos.getId();
			// The terms' id and the device's language code, for example "de", fill the template's
			// placeholders in that order.
			String url = String.format(getTosUrlWithPlaceholders(), id, Locale.getDefault().getLanguage());

			WebView wv = (WebView) findViewById(R.id.webview);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					findViewById(R.id.progress).setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (!isFinishing()) {
						super.onPageFinished(view, url);
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				}
			});
			wv.loadUrl(url);
		}
	}
	
	/**
	 * The configured backend base URL is looked up in backend_urls, and the template at the same
	 * index in tos_urls is returned, so both arrays must list entries in the same order. For
	 * example, a base URL equal to the second entry gives index 1 and tos_urls[1]. A URL not in
	 * the list falls back to index 0.
	 */
	private String getTosUrlWithPlaceholders() {
		List<String> backendUrls = Arrays.asList(getResources().getStringArray(R.array.backend_urls));
		int index = backendUrls.indexOf(PreferencesHelper.getBackendBaseUrl(this, R.string.default_backend_url));
		if (index == -1) {
			index = 0;
		}
		String[] tosUrls = getResources().getStringArray(R.array.tos_urls);
		String tosUrl = tosUrls[index];
		return tosUrl;
	}
}
