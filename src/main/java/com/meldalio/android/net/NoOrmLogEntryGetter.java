/*
 * Downloads one page of log entries per call and mirrors them into the local SQLite database.
 * getLogEntriesFromBackend runs a reused RestTask on the calling thread. Its post-execute listener
 * turns the JSON reply into SQL strings through appendLogEntrySqlStatement and the tag and image
 * helpers, then runs them in one transaction through executeStatements. Results come back through
 * shared fields: mIsOk becomes the return value, mLogEntryCount counts the entries of the last
 * parsed page, and mNewestModifiedAt keeps the highest modifiedAt seen since construction, so
 * callers read the getters after each call.
 */
package com.meldalio.android.net;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.wrapper.LogEntryArrayWrapper;
import com.meldalio.android.util.MLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Get logentrys from the backend and overwrite them in the database.
 */
public class NoOrmLogEntryGetter {
/**
 * Page size sent as per_page on every request.
 */
private static final int ENTRIES_PER_PAGE = 50;

private static final String TAG = NoOrmLogEntryGetter.class.getSimpleName();

/**
 * Checked for cancellation before and after parsing, so a cancelled sync writes nothing.
 */
private final LogEntrySyncTask mParentTask;

private final DatabaseHelper mDbHelper;
/**
 * Fetched once in the constructor and reused for every transaction this instance runs.
 */
private final SQLiteDatabase mDirectDb;

/**
 * Running maximum over every page parsed by this instance; it is only reset in the constructor, so
 * it spans several pages.
 */
private long mNewestModifiedAt;
/**
 * Set only when a reply body is parsed, so after a NOT_MODIFIED or failed request it still holds
 * the previous page's count.
 */
private int mLogEntryCount;
private Context mContext;
/**
 * Result flag written by the listener and returned by getLogEntriesFromBackend.
 */
private boolean mIsOk;

/**
 * Built lazily on the first call and reused, so baseUrlResourceId only takes effect on that first
 * call.
 */
private RestTask.Builder mRestTaskBuilder;

/**
 *
 * @param context		the context for the rest task
 * @param dbHelper		used for getting the credentials and the writable database
 */
public NoOrmLogEntryGetter(Context context,
		DatabaseHelper dbHelper,
		LogEntrySyncTask parent) {
	mContext = context;
	mDbHelper = dbHelper;
	mDirectDb = dbHelper.getWritableDatabase();
	mNewestModifiedAt = 0;
	mParentTask = parent;
}

public boolean getLogEntriesFromBackend(long modifiedSince, int page, int baseUrlResourceId) {
	// Reset before each request; a NOT_MODIFIED reply or a cancelled parent leaves it true.
	mIsOk = true;

	if (mRestTaskBuilder == null) {
		mRestTaskBuilder = new RestTask.Builder(mContext,
				String.class,
				HttpMethod.GET,
				baseUrlResourceId)
				.setCredentialsFromDb(mDbHelper)
				.setUrlAppendix("logentries")
				.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(HttpStatus status, Object result, Exception exception) {
						// When the parent was cancelled, nothing is parsed or written and mIsOk is
						// left untouched.
						if (mParentTask.isCancelled() == false) {
							if (status == HttpStatus.OK) {
								ArrayList<String> sqlStatements = onPostExecuteBuildStatement(result);
								// Checked again because parsing may take long; no transaction is
								// started once the parent is cancelled.
								if (mParentTask.isCancelled() == false) {
									if (sqlStatements != null) {
										mIsOk = executeStatements(sqlStatements);

									}
									else {
										// A null list means the body was not valid JSON of the
										// expected shape.
										mIsOk = false;
									}
								}
							}
							else if (status != HttpStatus.NOT_MODIFIED) {
								String msg = "Error while getting entries from the server.";
								// The status can be null, so it is appended only when present.
								if (status != null) {
									msg += " HttpStatus: "+status.toString();
								}
								MLog.e(TAG, msg, exception);
								mIsOk = false;
							}
						}
					}
				});
	}
	// Replaces the page on the shared builder, e.g. page 2 gives "?page=2&per_page=50".
	mRestTaskBuilder.setQueryParameter("?page="+page+"&per_page="+ENTRIES_PER_PAGE);

	// Zero or negative means no If-Modified-Since header is set by this call.
	if (modifiedSince > 0) {
		mRestTaskBuilder.setIfModifiedSince(modifiedSince);
	}

	// execute task in this thread
	mRestTaskBuilder.build().executeInForeground();

	// Holds whatever value the listener left in mIsOk for this request.
	return mIsOk;
}

private ArrayList<String> onPostExecuteBuildStatement(Object result) {
	try {
		// Expects an object whose array sits under LogEntryArrayWrapper.ARRAY_NAME; any
		// JSONException drops the whole page and returns null.
		JSONObject jObj = new JSONObject(result.toString());

		JSONArray jArray = jObj.getJSONArray(LogEntryArrayWrapper.ARRAY_NAME);
		ArrayList<String> sqlStatements = new ArrayList<String>();
		// Set before the loop, so the count is updated even if a later entry fails to parse.
		mLogEntryCount = jArray.length();

		for (int i=0; i < mLogEntryCount; i++) {

			JSONObject logentryJObj = jArray.getJSONObject(i);

			appendLogEntrySqlStatement(logentryJObj, sqlStatements);

		}
		return sqlStatements;
	} catch (JSONException e) {
		e.printStackTrace();
		return null;
	}
}

/**
 * All-or-nothing: if any statement throws, setTransactionSuccessful is skipped and endTransaction
 * rolls the whole page back, including tag and image rows.
 */
private boolean executeStatements(ArrayList<String> sqlStatements) {
	try {
		mDirectDb.beginTransaction();
		for (String s : sqlStatements) {
			mDirectDb.execSQL(s);
		}
		mDirectDb.setTransactionSuccessful();
		return true;
	} catch (SQLException e) {
		MLog.e(TAG, "Error while executing statements.", e);
		return false;
	}
	finally {
		mDirectDb.endTransaction();
	}
}

private final static String DOUBLE_SINGLE_QUOTE = "''";
private final static String SINGLE_QUOTE = "'";

// SQL statement names
private static final String INSERT_OR_UPDATE_INTO_LOGENTRY_HEADER = "INSERT OR REPLACE INTO logentries (";
private static final String VALUES_HEADER = ") values (";
private static final String CLOSE_STATEMENT = ");";
private static final String KOMMA = ",";
/**
 * Templates filled with String.format; the text arguments must already have their single quotes
 * doubled.
 */
private static final String INSERT_INTO_TAGS_NAME_LOGENTRY_ID = "INSERT INTO tag (name, logentry_id) values ('%1$s', '%2$s');";
private static final String DELETE_FROM_TAGS_WHERE_LOGENTRY_ID_EQ = "DELETE FROM tag where logentry_id = '%1$s';";
private static final String DELETE_FROM_IMAGES_WHERE_LOGENTRY_ID_EQ = "DELETE FROM images where logentry_id = '%1$s';";
/**
 * %3$d and %4$d take the long timestamps unquoted, while both ids are quoted.
 */
private static final String INSERT_INTO_IMAGES_ID_LOGENTRYID_TAKENAT_UPLOADEDAT = "INSERT INTO images (id, logentry_id, taken_at, uploaded_at) values ('%1$s', '%2$s', %3$d, %4$d);";

//names of the JSON elements
private static final String JSON_ID = "id";
private static final String JSON_CREATED_AT = "createdAt";
private static final String JSON_MODIFIED_AT = "modifiedAt";
private static final String JSON_USERNAME = "username";
private static final String JSON_DATE_OF_ENTRY_LOCAL = "dateOfEntryLocal";
private static final String JSON_DATE_OF_ENTRY = "dateOfEntry";
private static final String JSON_DATE_OF_ENTRY_UTC_OFFSET = "dateOfEntryUtcOffset";
private static final String JSON_EXERCISE_DURATION = "exerciseDuration";
private static final String JSON_EXERCISE_DESCRIPTION_TEXT = "exerciseDescriptionText";
private static final String JSON_LOCATION_LATITUDE = "locationLatitude";
private static final String JSON_LOCATION_LONGITUDE = "locationLongitude";
private static final String JSON_LOCATION_TEXT = "locationText";
private static final String JSON_MEAL_CARBOHYDRATES = "mealCarbohydrates";
private static final String JSON_MEAL_DESCRIPTION_TEXT = "mealDescriptionText";
private static final String JSON_BLOOD_GLUCOSE_MEASUREMENT = "bloodGlucoseMeasurement";
private static final String JSON_PEN_BOLUS_INJECTION_UNITS = "penBolusInjectionUnits";
private static final String JSON_PEN_BASAL_INJECTION_UNITS = "penBasalInjectionUnits";
private static final String JSON_PUMP_BOLUS_NORMAL_UNITS = "pumpBolusNormalUnits";
private static final String JSON_PUMP_TEMPORARY_BASAL_DURATION = "pumpTemporaryBasalDuration";
private static final String JSON_PUMP_TEMPORARY_BASAL_PERCENTAGE = "pumpTemporaryBasalPercentage";
private static final String JSON_NOTE = "note";
private static final String JSON_MEAL_IMAGE_ID = "mealImageId";
private static final String JSON_TAGS = "tags";
private static final String JSON_MEAL_IMAGES = "mealImages";
private static final String JSON_POINTS = "points";
private static final String JSON_EXERCISE_INTENSITY = "exerciseIntensity";

/**
 * Builds the column list and the value list side by side, each item followed by a comma, walking
 * the keys in the order the JSONObject yields them; keys not matched below are ignored. Tag and
 * image statements are added to the list before the entry's own INSERT OR REPLACE, since that one
 * is added last.
 */
private void appendLogEntrySqlStatement(JSONObject logentryJObj, ArrayList<String> sqlStatements) throws JSONException  {

	StringBuilder attributes = new StringBuilder(INSERT_OR_UPDATE_INTO_LOGENTRY_HEADER);
	StringBuilder values = new StringBuilder(VALUES_HEADER);
	Iterator<String> iterator = logentryJObj.keys();
	String logId = null;
	// Key order is not fixed, so "tags" or "mealImages" may come before "id"; those branches read
	// the id themselves when logId is still null.
	while( iterator.hasNext() ){
		String key = iterator.next();
		if (key.equals(JSON_ID)) {
			attributes.append("id").append(KOMMA);
			logId = escapeSingleQuoteIfExists(logentryJObj.getString(key));
			values.append(SINGLE_QUOTE).append(logId).append(SINGLE_QUOTE).append(KOMMA);
		}
		else if (key.equals(JSON_CREATED_AT)) {
			attributes.append("created_at").append(KOMMA);
			values.append(logentryJObj.getLong(key)).append(KOMMA);
		}
		else if (key.equals(JSON_MODIFIED_AT)) {
			attributes.append("modified_at").append(KOMMA);
			long modifiedAt = logentryJObj.getLong(key);
			values.append(modifiedAt).append(KOMMA);
			// Keeps the highest modifiedAt across entries and pages for the caller's next
			// modifiedSince.
			if (modifiedAt > mNewestModifiedAt) {
				mNewestModifiedAt = modifiedAt;
			}
		}
		else if (key.equals(JSON_DATE_OF_ENTRY_LOCAL)) {
			attributes.append("date_of_entry_local").append(KOMMA);
			values.append(logentryJObj.getLong(key)).append(KOMMA);
		}
		else if (key.equals(JSON_DATE_OF_ENTRY)) {
			attributes.append("date_of_entry").append(KOMMA);
			values.append(logentryJObj.getLong(key)).append(KOMMA);
		}
		else if (key.equals(JSON_DATE_OF_ENTRY_UTC_OFFSET)) {
			attributes.append("date_of_entry_utc_offset").append(KOMMA);
			values.append(logentryJObj.getInt(key)).append(KOMMA);
		}
		else if (key.equals(JSON_EXERCISE_DURATION)) {
			attributes.append("exercise_duration").append(KOMMA);
			values.append(logentryJObj.getInt(key)).append(KOMMA);
		}
		else if (key.equals(JSON_EXERCISE_DESCRIPTION_TEXT)) {
			attributes.append("exercise_description_text").append(KOMMA);
			String text = escapeSingleQuoteIfExists(logentryJObj.getString(key));
			values.append(SINGLE_QUOTE).append(text).append(SINGLE_QUOTE).append(KOMMA);
		}
		else if (key.equals(JSON_LOCATION_LATITUDE)) {
			attributes.append("location_latitude").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_LOCATION_LONGITUDE)) {
			attributes.append("location_longitude").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_LOCATION_TEXT)) {
			attributes.append("location_text").append(KOMMA);
			String text = escapeSingleQuoteIfExists(logentryJObj.getString(key));
			values.append(SINGLE_QUOTE).append(text).append(SINGLE_QUOTE).append(KOMMA);
		}
		else if (key.equals(JSON_MEAL_CARBOHYDRATES)) {
			attributes.append("meal_carbohydrates").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_MEAL_DESCRIPTION_TEXT)) {
			attributes.append("meal_description_text").append(KOMMA);
			String text = escapeSingleQuoteIfExists(logentryJObj.getString(key));
			values.append(SINGLE_QUOTE).append(text).append(SINGLE_QUOTE).append(KOMMA);
		}
		else if (key.equals(JSON_PEN_BASAL_INJECTION_UNITS)) {
			attributes.append("pen_basal_injection_units").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_PEN_BOLUS_INJECTION_UNITS)) {
			attributes.append("pen_bolus_injection_units").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_PUMP_BOLUS_NORMAL_UNITS)) {
			attributes.append("pump_bolus_normal_units").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_PUMP_TEMPORARY_BASAL_DURATION)) {
			attributes.append("pump_temporary_basal_duration").append(KOMMA);
			values.append(logentryJObj.getInt(key)).append(KOMMA);
		}
		else if (key.equals(JSON_PUMP_TEMPORARY_BASAL_PERCENTAGE)) {
			attributes.append("pump_temporary_basal_percentage").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_BLOOD_GLUCOSE_MEASUREMENT)) {
			attributes.append("blood_glucose_measurement").append(KOMMA);
			values.append(logentryJObj.getDouble(key)).append(KOMMA);
		}
		else if (key.equals(JSON_NOTE)) {
			attributes.append("note").append(KOMMA);
			String notetext = escapeSingleQuoteIfExists(logentryJObj.getString(key));
			values.append(SINGLE_QUOTE).append(notetext).append(SINGLE_QUOTE).append(KOMMA);
		}
		else if (key.equals(JSON_MEAL_IMAGE_ID)) {
			attributes.append("meal_image_id").append(KOMMA);
			values.append(SINGLE_QUOTE).append(escapeSingleQuoteIfExists(logentryJObj.getString(key))).append(SINGLE_QUOTE).append(KOMMA);
		}
		else if (key.equals(JSON_POINTS)) {
			attributes.append("points").append(KOMMA);
			values.append(logentryJObj.getInt(key)).append(KOMMA);
		}
		else if (key.equals(JSON_TAGS)) {
			// getString throws JSONException if the entry has no id, which fails the whole page.
			if (logId == null) {
				logId = escapeSingleQuoteIfExists(logentryJObj.getString(JSON_ID));
			}
			JSONArray jTags = logentryJObj.getJSONArray(key);
			appendTagsSqlStatements(jTags, logId, sqlStatements);
		}
		else if (key.equals(JSON_MEAL_IMAGES)) {
			if (logId == null) {
				logId = escapeSingleQuoteIfExists(logentryJObj.getString(JSON_ID));
			}
			JSONArray jImages = logentryJObj.getJSONArray(key);
			appendImagesSqlStatements(jImages, logId, sqlStatements);
		}
	}
	// Always added, so both lists hold at least one trailing comma to strip; the value is the
	// quoted text '0'.
	attributes.append("status").append(KOMMA);
	values.append(SINGLE_QUOTE).append(0).append(SINGLE_QUOTE).append(KOMMA);

	// replace komma with ending brackets
	attributes.deleteCharAt(attributes.length()-1);
	// Example: {"id":"a","points":3} gives "INSERT OR REPLACE INTO logentries (id,points,status)
	// values ('a',3,'0');", where the trailing comma of each list is removed before the closing
	// parts are appended.
	attributes.append(values).deleteCharAt(attributes.length()-1).append(CLOSE_STATEMENT);
	sqlStatements.add(attributes.toString());
}

/**
 * Doubles each single quote so the text fits inside a quoted SQL literal, e.g. it's becomes it''s;
 * input without quotes is returned unchanged.
 */
private String escapeSingleQuoteIfExists(String input) {
	String out = input;
	if (input.contains("'")) {
		out = input.replaceAll("'", "''");

	}
	return out;
}

/**
 * Deletes every stored tag of the entry before inserting the received ones, so the local set
 * matches the server; an empty array just clears the tags.
 */
private void appendTagsSqlStatements(JSONArray jTagsArray, String logId,
		ArrayList<String> sqlStatements) throws JSONException {
	sqlStatements.add(String.format(DELETE_FROM_TAGS_WHERE_LOGENTRY_ID_EQ, logId));
	int l = jTagsArray.length();
	for (int i=0; i<l; i++) {
		JSONObject jTag = jTagsArray.getJSONObject(i);
		// String.valueOf lets non-string names through as their text form.
		String tagName = escapeSingleQuoteIfExists(String.valueOf(jTag.get("name")));
		String insertStatement = String.format(INSERT_INTO_TAGS_NAME_LOGENTRY_ID, tagName, logId);

		sqlStatements.add(insertStatement);
	}
}
/**
 * Same delete-then-insert pattern as the tags, so images removed on the server also disappear
 * locally.
 */
private void appendImagesSqlStatements(JSONArray jImagesArray, String logId,
		ArrayList<String> sqlStatements) throws JSONException {
	sqlStatements.add(String.format(DELETE_FROM_IMAGES_WHERE_LOGENTRY_ID_EQ, logId));
	int l = jImagesArray.length();
	for (int i=0; i<l; i++) {
		JSONObject jImage = jImagesArray.getJSONObject(i);
		// A missing taken or uploaded time is stored as 0.
		long takenAt = 0;
		long uploadedAt = 0;
		if (jImage.has(Image.TAKEN_AT)) {
			takenAt = jImage.getLong(Image.TAKEN_AT);
		}
		if (jImage.has(Image.UPLOADED_AT)) {
			uploadedAt = jImage.getLong(Image.UPLOADED_AT);
		}
		String imageId = escapeSingleQuoteIfExists(String.valueOf(jImage.get(JSON_ID)));
		String insertStatement = String.format(INSERT_INTO_IMAGES_ID_LOGENTRYID_TAKENAT_UPLOADEDAT, imageId, logId, takenAt, uploadedAt);

		sqlStatements.add(insertStatement);
	}
}

/**
 * Returns 0 until some parsed entry has carried a modifiedAt.
 */
public long getNewestModifiedAt() {
	return mNewestModifiedAt;
}

public int getLogEntryCountOfLatestGet() {
	return mLogEntryCount;
}
}
