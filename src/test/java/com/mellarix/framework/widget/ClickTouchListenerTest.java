/*
 * Sends a real touch-down and touch-up to a view whose ClickTouchListener subclass logs onPress
 * and onRepeat. It then advances Robolectric's paused main looper clock to see which repeats fire.
 * The timing comes from the listener's own REPEAT_DELAY and REPEAT_INTERVAL constants, so the test
 * follows them if they change.
 */
package com.mellarix.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Touch down taps once; holding repeats after the delay at the interval; lifting stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickTouchListenerTest {

    @Test
    public void tapThenRepeatWhileHeld() {
        final List<String> calls = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(activity);
        // The view is put in a resumed activity's window so it receives dispatched touches as it
        // would on screen.
        activity.setContentView(button);
        button.setOnTouchListener(new ClickTouchListener() {
            @Override
            protected void onPress(View view) {
                calls.add("press");
            }

            @Override
            protected void onRepeat(View view, int count) {
                calls.add("repeat" + count);
            }
        });
        long time = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("[press]", calls.toString());

        // Advancing by the delay plus one interval lets exactly two repeats fire, one at the delay
        // and one an interval later, numbered from 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClickTouchListener.REPEAT_DELAY
                + ClickTouchListener.REPEAT_INTERVAL));
        assertEquals("[press, repeat1, repeat2]", calls.toString());

        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        // A full second after lifting with no further repeats shows the up event stopped the
        // pending repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[press, repeat1, repeat2]", calls.toString());
    }
}
