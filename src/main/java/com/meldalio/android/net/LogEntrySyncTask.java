/*
 * Synchronises log entries in both directions between the local database and the server, on a
 * background thread. Local NEW and UPDATED entries are sent one by one with PUT, and DELETED ones
 * with DELETE. Then the server's entry stats are requested with If-Modified-Since, changed entries
 * are fetched page by page, and entries deleted on the server are removed locally. Every request
 * goes through RestTask.executeInForeground, and its listener updates the database, the shared
 * error flag or the stats field. The stored last-modified time advances only after a run with no
 * fetch error, and progress reaches ShowProgress as increments with an optional new maximum.
 */
package com.meldalio.android.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.databae.LogEntryDao;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.LogEntryStats;
import com.meldalio.android.domain.enums.LogEntryStatus;
import com.meldalio.android.domain.wrapper.DeletedLogEntryArrayWrapper;
import com.meldalio.android.domain.wrapper.LogEntryArrayWrapper;
import com.meldalio.android.domain.wrapper.LogEntryStatsWrapper;
import com.meldalio.android.domain.wrapper.LogEntryWrapper;
import com.meldalio.android.preferences.PreferencesHelperCore;
import com.meldalio.android.util.MLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class LogEntrySyncTask extends AsyncTask<Void, Integer, Object> {
	private static final int ENTRIES_PER_PAGE = 50;
	private static final String TAG = "LogEntrySyncTask";
	private Context context;
	private DatabaseHelper dbHelper;
	private LogEntryDao entryDao;
	/**
	 * Set only by the stats listener on 200. It stays null when the server answers 304 or fails,
	 * and that skips the whole fetch stage.
	 */
	private LogEntryStats entryStats;
	
	/**
	 * Set by any failed page fetch or failed fetch of server deletions. Once true it stays true
	 * for the run and keeps the last-modified time from advancing.
	 */
	private boolean isErrorOnGet = false;

	private ShowProgress showProgress;

	private OnFinished onFinished;
	
	private int baseUrlResourceId;

	public LogEntrySyncTask(Context context, DatabaseHelper dbHelper, int baseUrlResourceId) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.baseUrlResourceId = baseUrlResourceId;

		try {
			this.entryDao = dbHelper.getLogEntriesDao();
		} catch (SQLException e) {
			// A failing DAO lookup makes construction fail, rather than leaving entryDao null.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Set the show progress so progress will be dynamically displayed.
	 * 
	 * @param showProgress
	 */
	public synchronized void setShowProgress(ShowProgress showProgress) {
		this.showProgress = showProgress;
	}

	public void setOnFinishedListener(OnFinished onFinished) {
		this.onFinished = onFinished;
	}
	
	/**
	 * Handles the list of entries deleted on the server. On 200 they are deleted locally, 304
	 * means nothing changed, and any other status, including none, marks the run as failed.
	 * Results that arrive after a cancel are ignored.
	 */
	RestTask.OnPostExecuteListener deleteReceivedLogs = new RestTask.OnPostExecuteListener() {
		
		@Override
		public void onPostExecute(HttpStatus status, Object result, Exception ex) {
			if (!isCancelled()){
				if (status == HttpStatus.OK) {
					LogEntryArrayWrapper wrapper = (LogEntryArrayWrapper) result;
					List<LogEntry> entries = wrapper.getLogEntries();
		
					try {
						entryDao.delete(entries);
		
					} catch (SQLException e) {
						MLog.e(TAG, "Error while saving entries to db", e);
						isErrorOnGet = true;
					}
				} else if (status != HttpStatus.NOT_MODIFIED){
					String message = "Error while getting entries from the server.";
					if (status != null){
						message += " HttpStatus: " + status.toString();
					}
					MLog.e(TAG, message, ex);
					isErrorOnGet = true;
				}
			}
		}
	};
	
	
	@Override
	protected Object doInBackground(Void... params) {
		// On a database error the lists stay empty: nothing is sent, and the server's changes are
		// still fetched.
		List<LogEntry> putEntries = new ArrayList<LogEntry>();
		List<LogEntry> delEntries = new ArrayList<LogEntry>();
		try {
			putEntries = entryDao.getLogEntriesWithStatus(LogEntryStatus.UPDATED, LogEntryStatus.NEW);
			delEntries = entryDao.getLogEntriesWithStatus(LogEntryStatus.DELETED);
		} catch (SQLException e) {
			Log.e(TAG, "Error while loading unsynched logs from db", e);
		}

		// Each stage checks for cancellation first, so a cancelled task stops before its next
		// round of requests.
		if (!isCancelled()){
			int countOfEntriesForSync = putEntries.size() + delEntries.size();
			// Publishes (0, count): no increment, only a new maximum for the upload stage.
			publishProgress(0, countOfEntriesForSync);
			
			putLogEntriesToBackend(putEntries);
			
			if (!isCancelled()){
				deleteLogEntriesAtBackend(delEntries);
				
				if (!isCancelled()){				
					long lastModified = PreferencesHelperCore.getLastModified(context);
					
					// The entryStats check below relies on this listener having run by the time
					// executeInForeground returns.
					new RestTask.Builder(context, LogEntryStatsWrapper.class, HttpMethod.GET, baseUrlResourceId)
						.setCredentialsFromDb(dbHelper)
						.setIfModifiedSince(lastModified)
						.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
							
								@Override
								public void onPostExecute(HttpStatus status, Object result, Exception ex) {
									if (status == HttpStatus.OK) {
										LogEntryStatsWrapper wrapper = (LogEntryStatsWrapper) result;
										entryStats = wrapper.getLogEntryStats();
									} else if(status != HttpStatus.NOT_MODIFIED) {
										String message = "Error while getting entry stats from the server.";
										if (status != null){
											message += " HttpStatus: " + status.toString();
										}
										Log.e(TAG, message, ex);
									}
								}
						})
						.build()
						.executeInForeground();
					
					if (entryStats != null && !isCancelled()){
						countOfEntriesForSync = entryStats.getEntryCount().intValue();
						// The maximum is reset to the server's count for the download stage.
						publishProgress(0, countOfEntriesForSync);
						
						NoOrmLogEntryGetter logEntryGetter = new NoOrmLogEntryGetter(context, dbHelper, this);
						// With a count of 120 this requests pages 0, 1 and 2 and stops at 150. A
						// count of 0 fetches nothing.
						for (int page = 0; page * ENTRIES_PER_PAGE < countOfEntriesForSync; page++) {
							if(isCancelled()) {
								return null;
							}
							
							isErrorOnGet |= !logEntryGetter.getLogEntriesFromBackend(lastModified, page, baseUrlResourceId);
							// Advances progress by the number of entries the page just fetched
							// returned.
							publishProgress(logEntryGetter.getLogEntryCountOfLatestGet());
						}
						
						long newestModifiedAt = logEntryGetter.getNewestModifiedAt();
						
						// Uses the lastModified read before the fetch, not the newest time found
						// by it.
						deleteLogEntriesDeletedOnBackend(lastModified);
						
						// On any error, or when newestModifiedAt is 0, the stored time is kept, so
						// the next sync asks again from the old value.
						if (!isErrorOnGet && newestModifiedAt != 0){
							PreferencesHelperCore.setLastModified(context, newestModifiedAt);
						} 
					}
				}
			}
		}

		// Every path returns null, so onFinished always receives null.
		return null;
	}
	
	private void deleteLogEntriesDeletedOnBackend(long lastModified){
		
		RestTask.Builder builder = new RestTask.Builder(context, DeletedLogEntryArrayWrapper.class, HttpMethod.GET, baseUrlResourceId)
		.setCredentialsFromDb(dbHelper)
		.setOnPostExecuteListener(deleteReceivedLogs);
		
		// When lastModified is not positive, no If-Modified-Since header is sent.
		if (lastModified > 0){
			builder.setIfModifiedSince(lastModified);
		}
		
		builder.build()
		.executeInForeground();
		
	
	}

	private void setStatus(LogEntry entry) throws SQLException {
		LogEntry toUpdate = entryDao.getLogEntry(entry.getId());
		if (toUpdate != null) {
			entry.setStatus(toUpdate.getStatus());
		} else {
			entry.setStatus(LogEntryStatus.UNCHANGED);
		}
	}
	
	private void putLogEntriesToBackend(List<LogEntry> putEntries) {
		if (putEntries.size() != 0) {
			for (LogEntry entry : putEntries) {
				LogEntryWrapper wrapper = new LogEntryWrapper(entry);
				// One PUT per entry, addressed by the entry's id.
				RestTask.Builder builder = new RestTask.Builder(context, LogEntryWrapper.class, HttpMethod.PUT, baseUrlResourceId)
						.setCredentialsFromDb(dbHelper).setId(entry.getId())
						.setSendObject(wrapper)
						.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

							@Override
							public void onPostExecute(HttpStatus status, Object result, Exception ex) {
								// On 200 the server's copy is saved as UNCHANGED, which keeps it
								// out of the next NEW/UPDATED query. On any other status the local
								// entry keeps its status and is sent again on the next run.
								if (status == HttpStatus.OK) {
									LogEntryWrapper wrapper = (LogEntryWrapper) result;
									LogEntry entry = wrapper.getLogEntry();
									entry.setStatus(LogEntryStatus.UNCHANGED);
									
									try {
										entryDao.saveLogEntry(entry);
									} catch (SQLException e) {
										Log.e(TAG, "Error while saving an entry", e);
									}
									publishProgress(1);
								}

							}
						});
				builder.build().executeInForeground();
			}
		}
	}

	private void deleteLogEntriesAtBackend(List<LogEntry> delEntries) {
		if (delEntries.size() != 0) {
			for (final LogEntry entry : delEntries) {

				new RestTask.Builder(context, LogEntryWrapper.class, HttpMethod.DELETE, baseUrlResourceId)
						.setCredentialsFromDb(dbHelper)
						.setId(entry.getId())
						.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
							@Override
							public void onPostExecute(HttpStatus status, Object result, Exception ex) {

								// Only 204 removes the local row. Otherwise the row stays DELETED
								// and is retried on the next sync. Calling equals on the constant
								// also handles a null status.
								if (HttpStatus.NO_CONTENT.equals(status)) {
									try {
										entryDao.delete(entry);
									} catch (SQLException e) {
										Log.e(TAG, "Error while deleting entry", e);
									}
									publishProgress(1);
								}
							}
						})
						.build()
						.executeInForeground();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is an increment, and an optional values[1] is a new maximum, matching the
		// publishProgress calls above.
		MLog.v(TAG, "onProgressUpdate: " + values[0] + (values.length > 1 ? " new max: " + values[1] : "") );
		
		if (showProgress != null) {
			if (values.length > 1) {
				showProgress.setMax(values[1]);
			}
			showProgress.incrementProgressBy(values[0]);
			
			showProgress.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		MLog.v(TAG, "onPostExecute");

		if (showProgress != null) {
			showProgress.hide();

		}

		if (onFinished != null) {
			onFinished.onFinished(context, result);
		}
	}

	/**
	 * Shows the progress while synching.
	 * 
	 */
	public interface ShowProgress {

		public void setMax(int max);

		public void incrementProgressBy(int progress);

		public void hide();

		public void show();
	}

	/**
	 * Receives the context that was passed to the constructor.
	 */
	public interface OnFinished {
		public void onFinished(Context context, Object result);
	}

}
