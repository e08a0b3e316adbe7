package com.mellarix.wubiime.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Lets the server's answers arrive: HTTP runs on worker threads and reports on the main looper,
 * which Robolectric only runs when asked. The looper's clock moves with the real one, so delayed
 * messages come in their time.
 */
public final class Waits {

    private Waits() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets the app's singletons that hold a test's application (its settings, its HTTP
     * engine), as a new process would; called before and after each test.
     */
    public static void freshSingletons() {
        String[] names = {"com.mellarix.wubiime.ime.account.SundriesSettings",
                "com.mellarix.wubiime.app.settings.SettingsStore", "com.mellarix.wubiime.app.settings.CloudSettings",
                "com.mellarix.wubiime.app.settings.ImeSettings",
                "com.mellarix.wubiime.ime.ImeSettings", "com.mellarix.wubiime.ime.lexicon.LexiconManager",
                "com.mellarix.framework.image.ImageLoader", "com.mellarix.wubiime.ime.search.CloudSearchManager"};
        try {
            for (String name : names) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while, for checks that something does not happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
