/*
 * Base for the app's activities: on creation it tracks first-time use, may show a
 * country-dependent splash image, sets the window background and volume stream, takes the current
 * log entry from the application, and wires a back button that plays a sound. On a window focus
 * change a visible splash slides up, is hidden, and clears the application's launch flag so later
 * activities skip it. On destroy it flushes tracking and detaches drawables from the whole view
 * tree.
 */
package com.meldalio.android.junior;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {

    public final static int REQUEST_TAKE_PICTURE = 1;
    public final static int REQUEST_SETTINGS = 2;

    public static final String EXTRA_LOG_ENTRY_ID = "EXTRA_LOG_ENTRY_ID";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_PASSWORD_RESET_TOKEN = "EXTRA_PASSWORD_RESET_TOKEN";


    public static final String RESULT_TAKE_PICTURE = "RESULT_TAKE_PICTURE";
    public static final String RESULT_SETTINGS_LOGOUT = "RESULT_SETTINGS_LOGOUT";


    /**
     * Copied from the application in onCreate, so it is the entry that was current when this
     * activity was created.
     */
    protected LogEntry currentEntry = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (PreferencesHelper.isFirstTimer(this)) {
            MixpanelHelper.track(this, MixpanelHelper.FIRST_TIMER, getDataBaseHelper());
        }

        JuniorApplication app = (JuniorApplication) getApplication();

        if (app.isShowLaunchScreen()) {

            // get Splash image Depending upon Country
            ImageView splashScreen = (ImageView) findViewById(R.id.image_splash);
            String deviceLang = "";
            TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (teleMgr != null) {
                deviceLang = teleMgr.getSimCountryIso();
            }
            // Falls back to the default locale's country when there is no telephony service, no
            // SIM country, or a code that is not two letters; that country may be empty, which
            // then picks the generic splash below.
            if (deviceLang == null || deviceLang.length() != 2) {
                deviceLang = Locale.getDefault().getCountry();
            }
            // Matched case-insensitively: "fr" or "FR" gives the dinnosante background, "at" keeps
            // the layout's own background, and any other code, empty included, gives bg_intro_2.
            if (splashScreen != null && deviceLang.equalsIgnoreCase("fr")) {
                splashScreen.setBackgroundResource(R.drawable.bg_intro_dinnosante);
            }
            else if (splashScreen != null && !deviceLang.equalsIgnoreCase("at")) {
                splashScreen.setBackgroundResource(R.drawable.bg_intro_2);
            }
            if (splashScreen != null) {
                splashScreen.setVisibility(View.VISIBLE);
            }
        }

        getWindow().setBackgroundDrawableResource(R.color.green);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SoundUtil.getInstance(this);

        currentEntry = app.getCurrentLogEntry();

        // Attach backbutton listener
        ImageButton ib = (ImageButton) findViewById(R.id.ib_back);
        if (ib != null) {
            // Routes the on-screen back button through onBackPressed so it plays the same sound as
            // the system back key.
            ib.setOnClickListener(new AnimatedOnClickListener(this){

                @Override
                public void onClickAnimated(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The sound is started before super.onBackPressed, which may finish the activity.
        SoundUtil.playSound(this, SoundUtil.SOUND_PREVIOUS);
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        slideUpSplashImage();
    }

    @Override
    protected void onDestroy() {
        getWindow().setBackgroundDrawableResource(R.drawable.bg_intro_3);

        MixpanelHelper.flush();

        // Starts at the root of the content view, so every view in the window is visited.
        View v = this.findViewById(android.R.id.content).getRootView();
        unbindDrawables(v);
        super.onDestroy();
    }

    /**
     * Clears each background's callback so drawables stop referring to their views, then empties
     * each group depth first. AdapterView is left out because its removeAllViews throws
     * UnsupportedOperationException, so its children are not visited either.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    protected void slideUpSplashImage() {

        // Slide up splash image
        final ImageView splashImage = (ImageView) findViewById(R.id.image_splash);
        // Does nothing when the layout has no splash image or onCreate did not make it visible.
        if (splashImage != null && splashImage.getVisibility() == View.VISIBLE) {

            JuniorApplication app = (JuniorApplication) getApplication();
            // Cleared here so activities created afterwards skip the splash in onCreate.
            app.setShowLaunchScreen(false);

            // Slides the image up by its own height after a 1000 ms delay over 1000 ms; fillAfter
            // keeps it at the end position until it is set GONE.
            int distance = splashImage.getHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -distance);
            anim.setFillAfter(true);
            anim.setStartOffset(1000);
            anim.setDuration(1000);
            splashImage.startAnimation(anim);
            // The view is set GONE 2000 ms after posting, when the slide has ended.
            splashImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashImage.setVisibility(View.GONE);
                }
            }, 2000);

            MixpanelHelper.track(this, MixpanelHelper.OPEN_APP, getDataBaseHelper());
        }
    }

    public DatabaseHelper getDataBaseHelper() {
        JuniorApplication application = (JuniorApplication) getApplication();
        DatabaseHelper dataBaseHelper = application.getDataBaseHelper();
        return dataBaseHelper;
    }

}
