/*
 * Downloads one URL into the public Downloads directory on a background thread, using Basic
 * credentials that are read from the database for the logged-in user when the task is constructed.
 * A free file name is chosen first, then the response body is streamed into that file while
 * progress is published as a percentage. The listener receives the file, or null after a non-200
 * answer or an error.
 */
package com.meldalio.android.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.User;
import com.meldalio.android.preferences.PreferencesHelperCore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Integer, File>{

	private String email;
	private String password;
	private Context context;
	private String fileName;
	private OnPostExecuteListener listener;
	
	/**
	 * file is null when the download failed.
	 */
	public interface OnPostExecuteListener{
		public void onPostExecute(File file);
	}
	
	/**
	 * The credentials are read here, on the calling thread, so the database query runs before the
	 * task is executed.
	 */
	public DownloadTask(Context context,DatabaseHelper dbHelper, String fileName, OnPostExecuteListener listener) {
		this.context = context;
		this.fileName = fileName;
		this.listener = listener;
		setCredentialsFromDb(dbHelper);
	}
	
	/**
	 * If the query throws, email and password stay null.
	 */
	private void setCredentialsFromDb(DatabaseHelper dbHelper) {
		try {
			User user = dbHelper.getUserDao().getUser(PreferencesHelperCore.getUserNameCurrentlyLoggedIn(context));
			email = user.getEmailAddress();
			password = user.getPassword();
		} catch (SQLException e) {
			Log.e(DownloadTask.class.getSimpleName(), "Error occoured while trying to get user from db", e);
		}
	}
	
	@Override
	protected File doInBackground(String... uri) {
		
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(downloads, (fileName));
		int i = 0;
		String newFileName = null;
		// Inserts a counter before the last dot, or at the end without one, until the name is free.
		// For example, "report.pdf" becomes "report(0).pdf", then "report(1).pdf".
		int dot = fileName.lastIndexOf(".") < 0 ? fileName.length() : fileName.lastIndexOf(".");
		// Each pass inserts the counter into the original fileName, not into the previous
		// candidate, so counters never nest: the second pass gives "report(1).pdf", not
		// "report(0)(1).pdf".
		while (file.exists()){
			StringBuilder stringBuilder = new StringBuilder(fileName);
			newFileName = stringBuilder.insert(dot, "("+i+")").toString();
			
			file = new File(downloads, newFileName);
			i++;
		}
		
		// newFileName is set only when the loop ran. The adopted name is the one checked by the
		// meldalio-manual test below.
		if (i > 0){
			fileName = newFileName;
		}
		
		try {
			HttpGet request = new HttpGet(uri[0]);
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(email, password);
			BasicScheme basicScheme = new BasicScheme();
			Header authorizationHeader = basicScheme.authenticate(creds, request);
			// Files whose name contains "meldalio-manual" are requested without the Authorization
			// header.
			if (!fileName.contains("meldalio-manual")){
				request.addHeader(authorizationHeader);
			}
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			// Any answer but 200, such as 401 for wrong credentials, is a failed download.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				long length = entity.getContentLength();
				System.out.println("Response content length: " + length);
				InputStream input = entity.getContent();
				BufferedInputStream in = new BufferedInputStream(input);
				
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				// total counts the bytes since the last flush and is reset each megabyte, while
				// done keeps the running count used for the percentage.
				long total = 0;
				long done = 0;
				int count;
				while ((count = in.read(data)) > 0) {
					total += count;
					done += count;
					// Percent of a known length; an unknown length (-1) gives no progress.
					if (length > 0) {
						// With a length of 2048 and a first read of 1024 bytes, done is 1024 and
						// the value published is 1024*100/2048 = 50. The multiplication comes
						// first so that integer division does not yield 0.
						publishProgress((int) (done * 100 / length));
					}
					output.write(data, 0, count);

					if (total > 1024*1024){ //every megabyte flush the output buffer
						total = 0;
						output.flush();
					}
				}
				
				output.flush();
				output.close();
				in.close();
				
			}
		} catch (AuthenticationException e) {
			// This exception comes from building the header, before the output file is opened, so
			// no file has been written.
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			// Protocol and I/O errors can come after the file was opened, so the partial file is
			// deleted.
			e.printStackTrace();
			file.delete();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
		// Also reached when the entity is null, in which case no file was written.
		return file;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		
	}
	
	@Override
	protected void onPostExecute(File result) {
		// AsyncTask calls this on the UI thread. The listener is optional.
		if (listener != null){
			listener.onPostExecute(result);
		}
	}

}
