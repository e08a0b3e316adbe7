package com.mellarix.wubiime.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The key feedback the settings ask for, and hiding the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeKeyboardTest {

    @Test
    public void keySoundVibrationAndPreviewFollowTheSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingActivity.setKeyVibrateEnabled(app, true);
        ImeTestHarness ime = new ImeTestHarness();
        CountingAudioManager audio = installCountingAudio(app);
        // The key preview choice of the keyboard settings: "3" is none on qwerty keyboards.
        ImeSettings.getInstance(app).setKeyPopupMode("3");

        ime.pressKey(KeyEvent.KEYCODE_A);
        assertEquals(1, audio.keySounds);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(SettingActivity.getKeyVibrateTime(app), shadowOf(vibrator).getMilliseconds());
        assertFalse(balloon(ime).isShowing());

        // Sound off, preview on for the qwerty keyboard.
        SettingActivity.setKeySoundEnabled(app, false);
        ImeSettings.getInstance(app).setKeyPopupMode("2");
        ime.pressKey(KeyEvent.KEYCODE_S);
        assertEquals(1, audio.keySounds);
        assertTrue(balloon(ime).isShowing());
    }

    @Test
    public void backHidesTheKeyboardAndRecordsIt() {
        ImeTestHarness ime = new ImeTestHarness(HideRecordingService.class, InputType.TYPE_CLASS_TEXT);
        // With no candidates the toggle button at the end of the candidate bar is "hide".
        ime.tapView(R.id.candidate_toggle);
        assertEquals(1, ((HideRecordingService) ime.service).hideRequests);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("BROADCAST_ACTION_RECORD_IME", last.getAction());
        assertEquals(-2, last.getIntExtra("IME", 0));
    }

    /** Counts the hide requests the keyboard makes of the system. */
    public static class HideRecordingService extends GuangSuImeService {
        int hideRequests;

        @Override
        public void requestHideSelf(int flags) {
            hideRequests++;
            super.requestHideSelf(flags);
        }
    }

    /** Records the key click sounds instead of asking the audio service. */
    static class CountingAudioManager extends AudioManager {
        int keySounds;

        CountingAudioManager(Context context) {
            super(context);
        }

        @Override
        public void playSoundEffect(int effectType, float volume) {
            if (effectType == FX_KEYPRESS_STANDARD) {
                keySounds++;
            }
        }
    }

    /** Gives the service's KeySoundPlayer an audio manager that counts key sounds. */
    private static CountingAudioManager installCountingAudio(Context app) throws Exception {
        CountingAudioManager audio = new CountingAudioManager(app);
        Field field = KeySoundPlayer.class.getDeclaredField("audioManager");
        field.setAccessible(true);
        field.set(KeySoundPlayer.getInstance(app), audio);
        return audio;
    }

    private static PopupWindow balloon(ImeTestHarness ime) {
        return (PopupWindow) ImeTestHarness.readField(ime.keyboardView(), "balloonPopup");
    }
}
