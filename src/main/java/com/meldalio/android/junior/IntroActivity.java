/*
 * Entry screen that offers login or registration. Either choice plays the logging sound, starts
 * the target activity and finishes this one, so pressing back there does not return here. Only the
 * registration path records a REGISTRATION_START tracking event. Pressing back on this screen
 * sends the whole task to the background instead of closing it.
 */
package com.meldalio.android.junior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldalio.android.junior.login.LoginActivity;
import com.meldalio.android.junior.signup.RegistrationActivity;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;

public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_intro);

        super.onCreate(savedInstanceState);

        // LOGIN
        View v = findViewById(R.id.text_login);
        v.setOnClickListener(new AnimatedOnClickListener(this) {

            @Override
            public void onClickAnimated(final View v) {
                SoundUtil.playSound(IntroActivity.this, SoundUtil.SOUND_LOGGING);

                Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // REGISTER
        v = findViewById(R.id.layout_register_now);
        v.setOnClickListener(new AnimatedOnClickListener(this) {

            @Override
            public void onClickAnimated(final View v) {
                // The event is tracked before the sound and the navigation, while this activity is
                // still running.
                MixpanelHelper.track(IntroActivity.this,
                        MixpanelHelper.REGISTRATION_START,
                        getDataBaseHelper());

                SoundUtil.playSound(IntroActivity.this, SoundUtil.SOUND_LOGGING);

                Intent intent = new Intent(IntroActivity.this, RegistrationActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing; the activity stays alive and
        // reappears when the app is reopened.
        moveTaskToBack(true);
    }

}
