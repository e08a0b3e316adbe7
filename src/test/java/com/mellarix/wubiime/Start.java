/*
 * Everything runs inside one JUnit test so that Robolectric supplies the Application, the main
 * looper and the system shadows; results go to standard output rather than to assertions. The
 * order matters. The stub server is up before any screen makes a request, and permissions and the
 * optional input-method setting are in place before the launcher is created. The next screen is
 * built from the intent the launcher recorded. Afterwards an ImeTestHarness prints the keyboard's
 * rows and the result of typing, and the stub server is stopped last.
 */
package com.mellarix.wubiime;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.app.EntryActivity;
import com.mellarix.wubiime.ime.ImeTestHarness;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the system's part for the app under Robolectric. It starts the server stand-in,
 * grants the permissions the launcher asks for, launches the launcher activity, follows the screen it opens and prints that
 * screen's name and text. With -Dstart.ime=default this input method is the system's default one.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.ime=default]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the launcher is created, so a permission check made while it starts finds
        // them allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        if ("default".equals(System.getProperty("start.ime"))) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                    "com.mellarix.wubiime/.ime.GuangSuImeService");
        }
        Robolectric.buildActivity(EntryActivity.class).setup();
        // Runs main-looper tasks due within the next 500 ms, so a screen switch the launcher posts
        // with a short delay can take place.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Takes the intent the launcher fired; the run relies on one having been started by now.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Building with the intent lets the opened screen read any extras the launcher put in it.
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        ShadowLooper.idleMainLooper();
        StringBuilder text = new StringBuilder();
        collectText(screen.getWindow().getDecorView(), text);
        System.out.println("Reached screen: " + screen.getClass().getSimpleName());
        System.out.println("Text on it:" + text);

        ImeTestHarness ime = new ImeTestHarness();
        SoftKeyboard keyboard = ime.keyboardView().getSoftKeyboard();
        System.out.println("Keyboard for a text field:");
        for (int row = 0; row < keyboard.getRowCount(); row++) {
            if (keyboard.getKeyRow(row) == null) {
                continue; // a row for other fields (address, e-mail)
            }
            StringBuilder labels = new StringBuilder();
            for (SoftKey key : keyboard.getKeyRow(row).keys) {
                // Keys with no label are shown by their key code in brackets.
                labels.append(' ').append(key.getLabel() != null ? key.getLabel() : "[" + key.getCode() + "]");
            }
            System.out.println(" " + labels);
        }
        // Types the keys a and w through the harness and prints the resulting candidate list.
        ime.type("aw");
        System.out.println("Typed aw, candidates: " + Arrays.toString(ime.candidates()));
        // Taps the space key and prints what the editor then holds.
        ime.tapKey(android.view.KeyEvent.KEYCODE_SPACE);
        System.out.println("Space, the editor holds: " + ime.text());
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the view tree depth first, parent before children. An invisible or gone view is
     * skipped along with its whole subtree, and each non-empty TextView adds its text on a new
     * indented line.
     */
    static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
