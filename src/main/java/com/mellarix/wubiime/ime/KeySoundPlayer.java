package com.mellarix.wubiime.ime;

import android.content.Context;
import android.media.AudioManager;

import com.mellarix.framework.base.Loggable;

/**
 * This class is a sound player for play key event sound.
 */
public class KeySoundPlayer extends Loggable {
    private static KeySoundPlayer instance;
    private boolean silentMode;
    private AudioManager audioManager;
    private Context context;

    private KeySoundPlayer(Context context) {
        this.context = context;
        updateRingerMode();
    }

    public synchronized static KeySoundPlayer getInstance(Context context) {
        // A null context before the first instance exists yields null. Once created, later
        // contexts are ignored.
        if (instance == null && context != null) {
            instance = new KeySoundPlayer(context);
        }
        return instance;
    }

    /**
     * Plays the key press sound unless the ringer is not in normal mode.
     *
     * @param volume
     */
    public void playKeySound(final float volume) {
        logDebug("playKeyDown volume = " + volume);
        if (audioManager == null) {
            updateRingerMode();
        }
        if (!silentMode) {
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
        }
    }

    public void updateRingerMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Any ringer mode other than normal, such as silent or vibrate, mutes key sounds. This is
        // only re-read when this method runs, so ringer changes need another call.
        silentMode = (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
    }
}
