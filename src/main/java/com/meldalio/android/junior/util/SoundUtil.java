/*
 * Plays short UI sound effects from one shared SoundPool. The single instance, built on the first
 * getInstance call, loads nine raw resources and maps each SOUND_ constant to the sample id the
 * pool returns. playSound looks up that id and plays it at the music stream's current volume
 * fraction, but only when the user's sound preference is on and the pool has reported a finished
 * load.
 */
package com.meldalio.android.junior.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.meldalio.android.junior.R;
import com.meldalio.android.junior.preferences.PreferencesHelper;

public class SoundUtil {

    private static SoundUtil uniqueInstance;
    private Context context;

    private SoundPool soundPool;
    private SparseIntArray soundsMap;
    /**
     * Becomes true when the pool reports its first finished load and is never reset; playSound
     * plays nothing before that.
     */
    private boolean isLoaded = false;

    /**
     * Keys into soundsMap and the values callers pass to playSound; they are not SoundPool sample
     * ids.
     */
    public static final int SOUND_COMPLETE = 0;
    public static final int SOUND_DELETED = 1;
    public static final int SOUND_LOGGING = 2;
    public static final int SOUND_LOGIN_FAILED = 3;
    public static final int SOUND_LOGIN = 4;
    public static final int SOUND_LOGOUT = 5;
    public static final int SOUND_PREVIOUS = 6;
    public static final int SOUND_SEND = 7;
    public static final int SOUND_STARS = 8;

    private SoundUtil(Context context) {
        // getInstance passes the application context here, so the singleton does not keep an
        // activity alive.
        this.context = context;
        // create the sound pool (4 simultaneous streams)
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // listen for load completion, sounds not played until loaded
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Runs once for each finished sample; after the first one, playback is allowed.
                isLoaded = true;
            }
        });
        // Capacity 9 matches the nine sounds loaded below; each SOUND_ constant is mapped to the
        // sample id that load returns, with load priority 1.
        soundsMap = new SparseIntArray(9);
        // put all sounds to the sound pool and save their ids to the sounds map
        soundsMap.put(SOUND_COMPLETE, soundPool.load(context, R.raw.complete, 1));
        soundsMap.put(SOUND_DELETED, soundPool.load(context, R.raw.deleted, 1));
        soundsMap.put(SOUND_LOGGING, soundPool.load(context, R.raw.logging, 1));
        soundsMap.put(SOUND_LOGIN_FAILED, soundPool.load(context, R.raw.login_fail, 1));
        soundsMap.put(SOUND_LOGIN, soundPool.load(context, R.raw.login, 1));
        soundsMap.put(SOUND_LOGOUT, soundPool.load(context, R.raw.logout, 1));
        soundsMap.put(SOUND_PREVIOUS, soundPool.load(context, R.raw.previous, 1));
        soundsMap.put(SOUND_SEND, soundPool.load(context, R.raw.send, 1));
        soundsMap.put(SOUND_STARS, soundPool.load(context, R.raw.stars, 1));
    }

    /**
     * Synchronized so that concurrent first calls build only one pool.
     */
    public static synchronized SoundUtil getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new SoundUtil(context.getApplicationContext());
        }
        return uniqueInstance;
    }

    /**
     * Static shortcut that creates the shared instance on first use.
     */
    public static void playSound(Context context, int sound) {
        SoundUtil.getInstance(context).playSound(sound);
    }

    public void playSound(int soundId) {
        if (PreferencesHelper.isSoundOn(context)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The current music volume as a fraction of its maximum, e.g. 6 of 15 gives 0.4, used
            // for both left and right channels.
            float volume = actualVolume / maxVolume;
            if(isLoaded) {
                // Priority 1, loop 0 (play once) and rate 1.0 (normal speed).
                soundPool.play(soundsMap.get(soundId), volume, volume, 1, 0, 1.0f);
            }
        }
    }
}
