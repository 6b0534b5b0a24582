/*
 * Application object that holds in-memory state the activities share and sets up the image loader
 * once when the process starts. All fields live only as long as the process, so a restarted
 * process shows the launch screen again and has no current entry or shared object.
 */
package com.meldalio.android.junior;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.net.AuthURLConnectionImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds what the screens share: whether the launch screen is still to be shown, the log entry
 * being edited, an object handed from one screen to the next, and the database helper. Images are
 * loaded with the logged-in user's credentials.
 */
public class JuniorApplication extends Application {

    private boolean showLaunchScreen = true;

    private LogEntry currentLogEntry;

    private Object sharedObject;

    private DatabaseHelper dataBaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // The downloader needs the database helper, so the helper is created here at startup
        // rather than on first use by a screen.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new AuthURLConnectionImageDownloader(this, getDataBaseHelper()))
                .build());
    }

    public boolean isShowLaunchScreen() {
        return showLaunchScreen;
    }

    public void setShowLaunchScreen(boolean showLaunchScreen) {
        this.showLaunchScreen = showLaunchScreen;
    }

    public LogEntry getCurrentLogEntry() {
        return currentLogEntry;
    }

    public void setCurrentLogEntry(LogEntry currentLogEntry) {
        this.currentLogEntry = currentLogEntry;
    }

    public Object getSharedObject() {
        return sharedObject;
    }

    public void setSharedObject(Object sharedObject) {
        this.sharedObject = sharedObject;
    }

    /**
     * Created on first use and kept for the life of the application.
     */
    public DatabaseHelper getDataBaseHelper() {
        // OpenHelperManager hands out the helper once; caching it means later calls skip the
        // manager.
        if (dataBaseHelper == null) {
            dataBaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return dataBaseHelper;
    }
}
