/*
 * Measures a CustomScrollView and builds a CustomIndicator from an attribute set to check their
 * sizing and child count.
 */
package com.mellarix.framework.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mellarix.wubiime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scroll view lets its content grow past its own height, and the page indicator follows a
 * new count.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scrollViewContentTallerThanTheViewKeepsItsHeight() {
        CustomScrollView scrollView = new CustomScrollView(context);
        LinearLayout content = new LinearLayout(context);
        // The content's only child is 300 px tall, three times the 100 px the scroll view is given
        // exactly.
        content.addView(new View(context), new LinearLayout.LayoutParams(100, 300));
        scrollView.addView(content, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // 300 shows the wrap-content child was measured at its full height instead of being
        // clipped to the parent's 100.
        assertEquals(300, content.getMeasuredHeight());
    }

    @Test
    public void indicatorFollowsALargerCount() {
        CustomIndicator indicator = new CustomIndicator(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.count, "2").build());
        indicator.setCount(4);
        indicator.setCurrentPosition(3);
        assertEquals(4, indicator.getChildCount());
    }
}
