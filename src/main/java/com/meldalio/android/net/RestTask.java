/*
 * Sends one backend request built with the nested Builder. The Builder collects the context,
 * response class, method, base-url resource id, headers, path parts, body and listener. build()
 * copies these into a task whose URL and headers are fixed at construction, so later Builder
 * changes do not reach it. The request itself runs in doInBackground, which stores the status and
 * exception in fields that onPostExecute then hands to the listener. A task keeps that state from
 * one run, so each request needs a new task from build().
 */
package com.meldalio.android.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.wrapper.ApnsDeviceTokenWrapper;
import com.meldalio.android.domain.wrapper.DeletedLogEntryArrayWrapper;
import com.meldalio.android.domain.wrapper.FeedbackWrapper;
import com.meldalio.android.domain.wrapper.LogEntryArrayWrapper;
import com.meldalio.android.domain.wrapper.LogEntryStatsWrapper;
import com.meldalio.android.domain.wrapper.LogEntryWrapper;
import com.meldalio.android.domain.wrapper.MentoringArrayWrapper;
import com.meldalio.android.domain.wrapper.MentoringWrapper;
import com.meldalio.android.domain.wrapper.PasswordResetInputWrapper;
import com.meldalio.android.domain.wrapper.PasswordResetWrapper;
import com.meldalio.android.domain.wrapper.TosAcceptanceWrapper;
import com.meldalio.android.domain.wrapper.TosWrapper;
import com.meldalio.android.domain.wrapper.UserWrapper;
import com.meldalio.android.preferences.PreferencesHelperCore;
import com.meldalio.android.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpRetryException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * One request to the backend: url = base + resource path of the response class / appendix / id +
 * query. execute() runs it in the background and calls the listener on the UI thread;
 * executeInForeground() runs it on the calling thread and has called the listener when it returns.
 * The listener gets the HTTP status (null when no response came), the body (null for 204, 304 and
 * errors) and the exception. A PUT of a log entry first uploads the entry's photos that are not
 * uploaded yet; the entry that comes back is flagged when one of them failed.
 */
public class RestTask<T> extends AsyncTask<Object, Void, T> {

	private static final String TAG = "RestTask";

	/**
	 * The result is typed Object, so one listener can serve tasks with different response classes
	 * and must cast the result itself.
	 */
	public interface OnPostExecuteListener {
		void onPostExecute(HttpStatus status, Object result, Exception exception);
	}

	/**
	 * Picks the first path segment from the response class. A class missing here gives null, and
	 * the URL then starts directly with the appendix or id.
	 */
	private static final Map<Class<?>, String> RESOURCE_PATHS = new HashMap<Class<?>, String>();
	static {
		RESOURCE_PATHS.put(LogEntryWrapper.class, "logentries");
		RESOURCE_PATHS.put(LogEntryArrayWrapper.class, "logentries");
		RESOURCE_PATHS.put(LogEntryStatsWrapper.class, "logentries/stats");
		RESOURCE_PATHS.put(DeletedLogEntryArrayWrapper.class, "logentries/deleted");
		RESOURCE_PATHS.put(UserWrapper.class, "users");
		RESOURCE_PATHS.put(MentoringWrapper.class, "mentorings");
		RESOURCE_PATHS.put(MentoringArrayWrapper.class, "mentorings");
		RESOURCE_PATHS.put(TosWrapper.class, "tos");
		RESOURCE_PATHS.put(TosAcceptanceWrapper.class, "tos");
		RESOURCE_PATHS.put(PasswordResetWrapper.class, "passwordresets");
		RESOURCE_PATHS.put(PasswordResetInputWrapper.class, "passwordresets");
		RESOURCE_PATHS.put(FeedbackWrapper.class, "feedbacks");
		RESOURCE_PATHS.put(ApnsDeviceTokenWrapper.class, "devicetokens");
	}

	private final Context mContext;
	private final Class<T> mResponseClass;
	private final HttpMethod mMethod;
	private final String mBaseUrl;
	/**
	 * The full request URL, fixed when the task is built. mBaseUrl is kept as well because photo
	 * uploads go to base + "images/" + id instead.
	 */
	private final String mUrl;
	/**
	 * A copy of the Builder's headers. Setting a header on the Builder after build() does not
	 * change this task.
	 */
	private final HttpHeaders mHeaders;
	private final Object mSendObject;
	private final OnPostExecuteListener mListener;

	/**
	 * Written on the background thread and read in onPostExecute. They stay null when nothing sets
	 * them, e.g. mStatus when no response came.
	 */
	private HttpStatus mStatus;
	private Exception mException;

	private RestTask(Builder<T> builder) {
		mContext = builder.context;
		mResponseClass = builder.responseClass;
		mMethod = builder.method;
		// The base URL is read from the preferences once, at build time, not when the request
		// runs.
		mBaseUrl = builder.getBaseUrl();
		mUrl = builder.getUrl(mBaseUrl);
		mHeaders = new HttpHeaders();
		mHeaders.putAll(builder.headers);
		mSendObject = builder.sendObject;
		mListener = builder.listener;
	}

	/**
	 * Runs the request on this thread and calls the listener before returning.
	 */
	public void executeInForeground() {
		// This calls the AsyncTask methods directly on the current thread, so the listener runs on
		// the caller's thread. doInBackground gets an empty params array, which it does not use.
		onPostExecute(doInBackground());
	}

	@Override
	protected T doInBackground(Object... params) {
		try {
			// Photos go first so the entry PUT follows them. A failed upload does not stop the
			// entry request; it only sets the flag.
			boolean imageUploadFailed = uploadImages();
			ResponseEntity<T> response = createRestTemplate().exchange(mUrl, mMethod,
					new HttpEntity<Object>(mSendObject, mHeaders), mResponseClass);
			// Reached only when the exchange returns without throwing. For a 204 or 304 the status
			// is set while the body stays null.
			mStatus = response.getStatusCode();
			T result = response.getBody();
			// The flag is set only on a LogEntryWrapper body that holds an entry, so other
			// response types never report upload errors.
			if (imageUploadFailed && result instanceof LogEntryWrapper
					&& ((LogEntryWrapper) result).getLogEntry() != null) {
				((LogEntryWrapper) result).getLogEntry().setErrorOnImageUpload(true);
			}
			return result;
		} catch (HttpStatusCodeException e) {
			// The exception carries the response status, so the listener gets both the status and
			// the exception.
			mStatus = e.getStatusCode();
			mException = e;
		} catch (Exception e) {
			// A 401 to a request with a body comes as HttpRetryException from the JDK's HttpURLConnection.
			if (e.getCause() instanceof HttpRetryException) {
				// For example, a code of 401 becomes HttpStatus.UNAUTHORIZED, so the listener sees
				// the status although no HttpStatusCodeException was thrown.
				mStatus = HttpStatus.valueOf(((HttpRetryException) e.getCause()).responseCode());
			}
			mException = e;
		}
		// Every failure path returns null, and the exception says why.
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		// A task without a listener still runs, but its result and errors are dropped.
		if (mListener != null) {
			mListener.onPostExecute(mStatus, result, mException);
		}
	}

	/**
	 * Uploads the local photos of a log entry that is PUT, as PUT images/{id}.
	 *
	 * @return true when one of them failed.
	 */
	private boolean uploadImages() {
		// Only a PUT whose body is a LogEntryWrapper uploads anything. For every other request
		// this returns false at once.
		if (mMethod != HttpMethod.PUT || !(mSendObject instanceof LogEntryWrapper)) {
			return false;
		}
		LogEntry entry = ((LogEntryWrapper) mSendObject).getLogEntry();
		if (entry == null || entry.getMealImages() == null) {
			return false;
		}
		boolean failed = false;
		for (Image image : entry.getMealImages()) {
			File file = PreferencesHelperCore.getImageFileFromId(mContext, image.getId());
			// A photo is skipped when uploadedAt is greater than 0 or when no local file exists.
			// For example, uploadedAt 0 with an existing file is uploaded, while uploadedAt null
			// with no file is skipped.
			if ((image.getUploadedAt() != null && image.getUploadedAt() > 0) || file == null || !file.exists()) {
				continue;
			}
			try {
				HttpHeaders headers = new HttpHeaders();
				// The task's headers, such as Authorization, are copied and only the content type
				// is set to image/jpeg, so the entry request keeps its own headers.
				headers.putAll(mHeaders);
				headers.setContentType(new MediaType("image", "jpeg"));
				createRestTemplate().exchange(mBaseUrl + "images/" + image.getId(), HttpMethod.PUT,
						new HttpEntity<Object>(readFile(file), headers), String.class);
			} catch (Exception e) {
				// A failure is logged and the loop goes on, so one bad photo does not keep the
				// others from uploading.
				MLog.e(TAG, "Upload of image " + image.getId() + " failed.", e);
				failed = true;
			}
		}
		return failed;
	}

	private static byte[] readFile(File file) throws IOException {
		// The buffer is sized from the file length. The loop repeats because one read may return
		// fewer bytes than asked, and it stops at the end of the stream.
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			// Closing in finally releases the stream even when a read throws.
			in.close();
		}
		return bytes;
	}

	private static RestTemplate createRestTemplate() {
		// A new template is built for each call. SimpleClientHttpRequestFactory uses the JDK's
		// HttpURLConnection, which is where the HttpRetryException handled in doInBackground comes
		// from.
		RestTemplate template = new RestTemplate(new SimpleClientHttpRequestFactory());
		ObjectMapper mapper = new ObjectMapper();
		// Unknown JSON properties are ignored, so extra fields in a response do not make parsing
		// fail.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
		jsonConverter.setObjectMapper(mapper);
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		// Spring uses the first converter that can handle a type. byte[] bodies such as photos go
		// raw, Strings go as UTF-8, and the wrapper classes go as JSON.
		converters.add(new ByteArrayHttpMessageConverter());
		converters.add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
		converters.add(jsonConverter);
		template.setMessageConverters(converters);
		template.setErrorHandler(new RestResponseErrorHandler());
		return template;
	}

	public static class Builder<T> {
		private final Context context;
		private final Class<T> responseClass;
		private final HttpMethod method;
		/**
		 * A resource id that PreferencesHelperCore.getBackendBaseUrl turns into the base URL when
		 * the task is built.
		 */
		private final int baseUrlResourceId;
		/**
		 * Headers collect here across calls, and setting a name again replaces its earlier value.
		 */
		private final HttpHeaders headers = new HttpHeaders();
		private String urlAppendix;
		private String id;
		private String query;
		private Object sendObject;
		private OnPostExecuteListener listener;

		public Builder(Context context, Class<T> responseClass, HttpMethod method, int baseUrlResourceId) {
			this.context = context;
			this.responseClass = responseClass;
			this.method = method;
			this.baseUrlResourceId = baseUrlResourceId;
		}

		/**
		 * Sends the logged-in user's email and password; they are read now, not when the request
		 * runs.
		 */
		public Builder<T> setCredentialsFromDb(DatabaseHelper dbHelper) {
			try {
				// The user is looked up by the name stored as currently logged in. When no user is
				// found, or the lookup throws, no Authorization header is added and the builder is
				// returned unchanged.
				User user = dbHelper.getUserDao().getUser(PreferencesHelperCore.getUserNameCurrentlyLoggedIn(context));
				if (user != null) {
					setCredentials(user.getEmailAddress(), user.getPassword());
				}
			} catch (Exception e) {
				MLog.e(TAG, "Could not read the credentials of the logged in user.", e);
			}
			return this;
		}

		/**
		 * Sends preemptive HTTP Basic credentials.
		 */
		public Builder<T> setCredentials(String user, String password) {
			String auth = user + ":" + password;
			headers.set("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
			return this;
		}

		/**
		 * @param id the tail of the path, appended as it is (it may hold '/' and a query).
		 */
		public Builder<T> setId(String id) {
			this.id = id;
			return this;
		}

		/**
		 * The segment placed between the resource path and the id, e.g. "stats" in
		 * "logentries/stats/5".
		 */
		public Builder<T> setUrlAppendix(String urlAppendix) {
			this.urlAppendix = urlAppendix;
			return this;
		}

		/**
		 * @param query the whole query, starting with '?'; replaces an earlier one.
		 */
		public Builder<T> setQueryParameter(String query) {
			this.query = query;
			return this;
		}

		/**
		 * @param epochSeconds no header is sent for 0 or less.
		 */
		public Builder<T> setIfModifiedSince(long epochSeconds) {
			if (epochSeconds > 0) {
				// The header takes milliseconds, so 1000 seconds becomes 1,000,000 ms.
				headers.setIfModifiedSince(epochSeconds * 1000L);
			}
			return this;
		}

		public Builder<T> setAcceptLanguage(String language) {
			headers.set("Accept-Language", language);
			return this;
		}

		public Builder<T> setHeaderParameter(String name, String value) {
			headers.set(name, value);
			return this;
		}

		public Builder<T> setSendObject(Object sendObject) {
			this.sendObject = sendObject;
			return this;
		}

		public Builder<T> setOnPostExecuteListener(OnPostExecuteListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * @return a new task from the builder's current state.
		 */
		public RestTask<T> build() {
			// Each call makes a separate task, so one builder can produce several requests.
			return new RestTask<T>(this);
		}

		public RestTask<T> execute() {
			RestTask<T> task = build();
			// This is AsyncTask.execute, which runs doInBackground off the UI thread and calls the
			// listener on the UI thread.
			task.execute();
			return task;
		}

		private String getBaseUrl() {
			String base = PreferencesHelperCore.getBackendBaseUrl(context, baseUrlResourceId);
			return base.endsWith("/") ? base : base + "/";
		}

		private String getUrl(String baseUrl) {
			StringBuilder url = new StringBuilder(baseUrl);
			String separator = "";
			for (String part : new String[] { RESOURCE_PATHS.get(responseClass), urlAppendix, id }) {
				if (part != null && part.length() > 0) {
					url.append(separator).append(part);
					separator = "/";
				}
			}
			if (query != null) {
				// The query is appended as given with no separator, so it must carry its own "?",
				// e.g. base + "logentries?since=10".
				url.append(query);
			}
			return url.toString();
		}
	}
}
