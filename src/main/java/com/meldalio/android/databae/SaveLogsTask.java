/*
 * Saves a list of log entries through LogEntryDao on an AsyncTask worker thread and reports the
 * outcome on the main thread. doInBackground turns an SQLException into false. The optional
 * listener set through the chainable setter receives the result only if it is set before the task
 * finishes.
 */
package com.meldalio.android.databae;

import android.os.AsyncTask;
import android.util.Log;

import com.meldalio.android.domain.LogEntry;

import java.sql.SQLException;
import java.util.List;

public class SaveLogsTask extends AsyncTask<Void, Integer, Boolean> {
	
	private LogEntryDao entryDao = null;
	private List<LogEntry> entries;
	private OnPostExecuteListener onPostExecuteListener = null;
	
	public SaveLogsTask(LogEntryDao entryDao, List<LogEntry> entries){
		super();
		this.entryDao = entryDao;
		this.entries = entries;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try{
			entryDao.saveLogEntries(entries);
		}
		catch(SQLException sqlE){
			Log.e(SaveLogsTask.class.getSimpleName(), "Error while saving logs", sqlE);
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean isSuccessful) {
		super.onPostExecute(isSuccessful);
		if (onPostExecuteListener != null){
			onPostExecuteListener.onPostExecute(isSuccessful);
		}
	}
	
	public SaveLogsTask setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
		this.onPostExecuteListener = onPostExecuteListener;
		return this;
	}
	
	/**
	 * Receives true when the whole list was saved and false after a database error.
	 */
	public static interface OnPostExecuteListener {
		void onPostExecute(Boolean isSuccessful);
	}
	
}
