package com.meldalio.android.net;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.User;
import com.meldalio.android.preferences.PreferencesHelperCore;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.sql.SQLException;

/**
 * Image downloader that adds Basic auth for the logged-in user. The credentials are cached until a
 * different username is logged in.
 */
public class AuthURLConnectionImageDownloader extends BaseImageDownloader {
	
	private String username = null;
	private String email = null;
	private String password = null;
	private DatabaseHelper dbHelper;

    public AuthURLConnectionImageDownloader(Context context, DatabaseHelper databaseHelper) {
        super(context);

        dbHelper = databaseHelper;
    }
    
    /**
     * The username is cleared too, so the next download reads the credentials from the database
     * again, also for the same user.
     */
    public synchronized void resetCredentials() {
        username = null;
        email = null;
        password = null;
    }

    @Override
    protected InputStream getStreamFromNetwork(String fileUrl, Object extra) throws IOException {
        HttpURLConnection conn = createConnection(fileUrl);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        
        String currentUsername = PreferencesHelperCore.getUserNameCurrentlyLoggedIn(context);

        // The first call always loads, because username starts as null and equals() on null is
        // false. The loader's threads check, load and read the credentials one at a time.
        String authString;
        synchronized (this) {
            if (!currentUsername.equals(username)){
                setCredentialsFromDb(currentUsername);
            }

            //create authentication string
            authString = email + ":" + password;
        }
        // NO_WRAP keeps the Base64 value on one line, because a line break inside a header value
        // would corrupt the request.
        String authHeaderString = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
        conn.setRequestProperty("Authorization", authHeaderString);
 
        return new FlushedInputStream(conn.getInputStream());
    }

	private void setCredentialsFromDb(String currentUser) {
		try {
			// The username is set before the query, so if the lookup fails it is not retried for
			// the same user.
			username = currentUser;
			User user = dbHelper.getUserDao().getUser(username);
			email = user.getEmailAddress();
			password = user.getPassword();
		} catch (SQLException e) {
			Log.e(AuthURLConnectionImageDownloader.class.getSimpleName(), "Error occoured while trying to get user from db", e);
		}
	}
}
