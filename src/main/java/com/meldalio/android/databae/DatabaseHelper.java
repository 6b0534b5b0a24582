/*
 * Manages the app's SQLite schema through OrmLite: onCreate builds eight tables, onUpgrade
 * migrates databases stored at version 16 or 17, and deleteAll drops and rebuilds every table. The
 * Android open helper calls onCreate or onUpgrade when the stored version differs from
 * DATABASE_VERSION. The upgrade steps get the log entry DAO through the same lazy getter that
 * callers use, so that cached field may already be set once the database is open. close clears
 * both cached DAOs, so the next getter call asks getDao again.
 */
package com.meldalio.android.databae;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.meldalio.android.R;
import com.meldalio.android.domain.Challenge;
import com.meldalio.android.domain.ChallengeConfiguration;
import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.Partner;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.domain.User;
import com.meldalio.android.util.MLog;

import java.sql.SQLException;

/**
 * Opens meldalio.db with the table config from R.raw.ormlite_config and caches the user and log
 * entry DAOs until close.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Raising this makes the open helper call onUpgrade with the stored version as oldVersion; the
	 * branches in onUpgrade test for 16 and 17.
	 */
	public static final int DATABASE_VERSION = 18;
	public static final String DATABASE_NAME = "meldalio.db";
	
	public static final String TAG = "DatabaseHelper";

	private UserDao userDao = null;
	private LogEntryDao logEntryDao = null;

	
	public DatabaseHelper(Context context) {
		// The last argument is the raw resource holding prebuilt table configs, which OrmLite uses
		// instead of reading the entity annotations at runtime.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// Tables are created in this order, and deleteAll recreates the same list, so a new
			// entity must be added in both places.
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Image.class);
			TableUtils.createTable(connectionSource, Tag.class);
			TableUtils.createTable(connectionSource, LogEntry.class);
			TableUtils.createTable(connectionSource, Partner.class);
			TableUtils.createTable(connectionSource, ChallengeConfiguration.class);
			TableUtils.createTable(connectionSource, Challenge.class);
			TableUtils.createTable(connectionSource, Mentoring.class);
		} catch (SQLException e) {
            MLog.e(TAG, "Can't create database", e);
			// Rethrowing aborts the open; SQLiteOpenHelper runs onCreate in a transaction, so
			// tables created before the failure are rolled back.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Runs for an upgrade from 16 to 17 or later. Failure is logged and the upgrade carries on.
        if(oldVersion == 16 && newVersion >= 17) {
            //update activies with value 0 to null
            try {
                // Turns every stored exercise duration of exactly 0 into NULL; rows with any other
                // value are left as they are.
                UpdateBuilder<LogEntry, String> builder = getLogEntriesDao().updateBuilder();
                builder.updateColumnValue(LogEntry.EXERCISE_DURATION,null)
                        .where().eq(LogEntry.EXERCISE_DURATION,0);

                int updatedLines = builder.update();
                MLog.v(TAG, "updated activity duration 0 to null. count: " + updatedLines);
            } catch(SQLException e){
                MLog.e(TAG,"Error while trying to update 0 activity duration to null", e);
            }

        }
        // Covers a stored version of 16 or 17. From 16 to 18, both branches run in order: first
        // the duration update, then the image table rebuild. From 17, only the rebuild runs.
        if (oldVersion >= 16 && oldVersion < 18 && newVersion >= 18){
            //rename table images,
            //create new table
            //copy values
            //drop tmp table
            try {
                LogEntryDao logEntryDao = getLogEntriesDao();
                // The old table is renamed rather than dropped so that its rows survive until they
                // are copied into a table built from the current Image definition.
                logEntryDao.executeRaw("ALTER TABLE images RENAME TO images_tmp;");
                TableUtils.createTable(connectionSource, Image.class);
                // Only these four columns are carried over. Any other column of the new table gets
                // its default or NULL, and columns that only the old table had are lost with the
                // drop.
                logEntryDao.executeRaw("INSERT INTO images (id, logentry_id, uploaded_at, taken_at) SELECT id, logentry_id, uploaded_at, taken_at FROM images_tmp;");
                logEntryDao.executeRaw("DROP TABLE images_tmp;");
            }catch (SQLException e){
                // Rethrown like in onCreate: the upgrade's transaction is rolled back and the
                // version stays, so the next open tries again.
                MLog.e(TAG, "Error while trying to update the image table", e);
                throw new RuntimeException(e);
            }


        }
	}
	
	/**
	 * Fetches the DAO once and caches it. The assignment relies on User's table config naming
	 * UserDao as its DAO class; otherwise it fails with a ClassCastException.
	 */
	public UserDao getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}
	
	/**
	 * Same lazy caching as getUserDao. onUpgrade also uses it, so the cache can be filled during
	 * an upgrade.
	 */
	public LogEntryDao getLogEntriesDao() throws SQLException {
		if (logEntryDao == null){
			logEntryDao = getDao(LogEntry.class);
		}
		return logEntryDao;
	}
	
	/**
	 * Empties the database by dropping all eight tables and recreating them in the same order
	 * onCreate uses. Any SQLException is logged and rethrown unchecked.
	 */
	public void deleteAll(){
		try{
			// ignoreErrors is false, so dropping a table that does not exist throws, and the
			// remaining drops and creates are skipped.
			TableUtils.dropTable(connectionSource, LogEntry.class, false);
			TableUtils.dropTable(connectionSource, Mentoring.class, false);
	        TableUtils.dropTable(connectionSource, User.class, false);
	        TableUtils.dropTable(connectionSource, Image.class, false);
	        TableUtils.dropTable(connectionSource, Tag.class, false);
			TableUtils.dropTable(connectionSource, Partner.class, false);
	        TableUtils.dropTable(connectionSource, ChallengeConfiguration.class, false);
	        TableUtils.dropTable(connectionSource, Challenge.class, false);
	        TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Image.class);
            TableUtils.createTable(connectionSource, Tag.class);
            TableUtils.createTable(connectionSource, LogEntry.class);
            TableUtils.createTable(connectionSource, Partner.class);
            TableUtils.createTable(connectionSource, ChallengeConfiguration.class);
            TableUtils.createTable(connectionSource, Challenge.class);
            TableUtils.createTable(connectionSource, Mentoring.class);      
		}
		catch(SQLException e){
            MLog.e(TAG, "Error occoured during drop/recreate database tables", e);
		    throw new RuntimeException(e);
		}
	}

	
	@Override
	public void close() {
		super.close();
		// Cleared after closing, so later getter calls fetch new DAOs instead of returning ones
		// tied to the closed connection source.
		userDao = null;
		logEntryDao = null;
	}
}
