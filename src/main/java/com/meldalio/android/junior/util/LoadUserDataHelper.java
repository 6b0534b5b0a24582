/*
 * Refreshes the logged-in user's record and their mentoring relations from the backend into the
 * local database. The calls run as a chain: loadUserAndMentoringDataFromBackend reads the local
 * user and fetches it by email, then saves it and calls updateMentoring. updateMentoring fetches
 * mentees or mentors depending on the user's role, and saveMentoring stores them and notifies the
 * listener. Callers learn the outcome through the listener or by polling isFinished. Every
 * callback does nothing while the activity is finishing.
 */
package com.meldalio.android.junior.util;

import android.util.Log;

import com.meldalio.android.databae.UserDao;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.wrapper.MentoringArrayWrapper;
import com.meldalio.android.domain.wrapper.UserWrapper;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.net.RestTask;
import com.meldalio.android.preferences.PreferencesHelperCore;

import java.sql.SQLException;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * After successful Full log in we need all user's data from backend such as
 * his mentors or mentees.
 * LoadUserDataHelper is doing for you these fetches.
 *
 */
public class LoadUserDataHelper {

    /**
     * Called once fetched mentorings have been stored. It is not called for an empty list or a
     * non-OK response; isFinished covers those cases.
     */
    public interface OnLoadUserFinished {
        public void onLoadUserFinished();
    }

    private static String TAG = "LoadUserDataHelper";

    private final BaseActivity mActivity;
    /**
     * Volatile so that a poll through isFinished sees the write made in a callback. It is set on a
     * non-OK response, on an empty mentoring list and after saving mentorings. It stays false if
     * the activity is finishing or the database read fails.
     */
    private volatile boolean mIsFinished = false;

    private OnLoadUserFinished mOnUserSavedListener;

    /**
     * The listener may be null, since saveMentoring checks it before calling.
     */
    public LoadUserDataHelper(BaseActivity context, OnLoadUserFinished onUserSavedListener) {
        this.mActivity = context;
        mOnUserSavedListener = onUserSavedListener;
    }

    /**
     * The local user must exist under the logged-in name: its email is the request id and its
     * password is copied onto the fetched user. An SQLException while reading only logs, so
     * isFinished stays false.
     */
    public void loadUserAndMentoringDataFromBackend() {
        User currentUser = null;
        try {
            currentUser = mActivity
                .getDataBaseHelper()
                .getUserDao()
                .getUser(PreferencesHelperCore.getUserNameCurrentlyLoggedIn(mActivity));

            final User finalCurrentUser = currentUser;
            final boolean isMentor = PreferencesHelper.isCurrentUserMentor(mActivity);

            new RestTask.Builder(mActivity, UserWrapper.class, HttpMethod.GET, R.string.default_backend_url)
                .setCredentialsFromDb(mActivity.getDataBaseHelper())
                .setId(currentUser.getEmailAddress())
                .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                        // A finishing activity drops the response entirely, so neither the save
                        // nor the mentoring request happens.
                        if (!mActivity.isFinishing()) {
                            if(status == HttpStatus.OK) {
                                User user = ((UserWrapper)result).getUser();
                                // The fetched user gets the locally stored password before saving,
                                // so the saved record keeps it.
                                user.setPassword(finalCurrentUser.getPassword());
                                saveUser(user);
                                // Mentorings are requested only after the user is saved, because
                                // that request also takes its credentials from the database.
                                updateMentoring(isMentor);
                            }else{
                                mIsFinished = true;
                            }
                        }
                    }
                })
                .execute();
        }
        catch (SQLException e){
            Log.e(TAG, "Error occurred while getting user from db", e);
        }
    }
    private void updateMentoring(final boolean isMentor){
        // A mentor fetches "mentees" and anyone else fetches "mentors"; for example, isMentor true
        // gives the appendix "mentees".
        new RestTask.Builder(mActivity, MentoringArrayWrapper.class, HttpMethod.GET, R.string.default_backend_url)
            .setUrlAppendix(isMentor ? "mentees" : "mentors")
            .setCredentialsFromDb(mActivity.getDataBaseHelper())
            .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                @Override
                public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                    if(!mActivity.isFinishing()){
                        if (status == HttpStatus.OK){
                            MentoringArrayWrapper maw = (MentoringArrayWrapper) result;
                            List<Mentoring> mentorings = maw.getMentorings();
                            // An empty list skips saving and the listener, and the load is finished.
                            if(mentorings.size() > 0) {
                                saveMentoring(mentorings, isMentor);
                            } else {
                                mIsFinished = true;
                            }
                        }else{
                            mIsFinished = true;
                        }
                    }
                }
            })
            .execute();
    }
    private void saveMentoring(List<Mentoring> mentorings, boolean isMentor){
        try {
            // The role flag is inverted here: a mentor's list is saved with false, and a mentee's
            // list with true.
            mActivity.getDataBaseHelper().getUserDao().saveMentorings(mentorings, !isMentor);
        }catch (SQLException e){
            Log.e(TAG, "Error occurred while saving mentoring data", e);
        }
        // The listener and the finished flag are set even when saving threw, so a failed save
        // still ends the load.
        if(mOnUserSavedListener != null){
            mOnUserSavedListener.onLoadUserFinished();
        }
        mIsFinished = true;
    }
    /**
     * Lets callers that pass no listener poll for completion; it becomes true once any terminal
     * branch has run.
     */
    public boolean isFinished(){
        return mIsFinished;
    }

    private void saveUser(User user) {
        try {
            UserDao userDao = mActivity.getDataBaseHelper().getUserDao();
            userDao.saveUser(user);
        }catch (SQLException e) {
            Log.e(TAG, "Error occurred while saving user data", e);
        }
    }


}
