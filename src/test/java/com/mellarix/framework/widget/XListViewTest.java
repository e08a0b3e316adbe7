/*
 * Feeds synthetic drags straight into an XListView's onTouchEvent and counts the refresh and
 * load-more reports from its XListViewListener. Each test starts from setUp's three-item list in a
 * resumed activity, laid out at 480 by 800. After every touch step the list is measured and laid
 * out again, so header and footer size changes take effect before the next event. Reports are
 * expected to stop while a refresh or load is running, until stopRefresh or stopLoadMore.
 */
package com.mellarix.framework.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulling the list down reports a refresh; pulling it up at the end, or tapping the footer,
 * reports load-more, once until the caller stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView listView;
    /**
     * Records each report in order; tests compare its size or its toString.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new XListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        activity.setContentView(listView);
        layout();
    }

    @Test
    public void pullDownRefreshesOnlyPastTheThreshold() {
        // A 30 px pull is below the refresh threshold and reports nothing.
        drag(100, 130);
        assertEquals(0, calls.size());

        // A 500 px pull reports a refresh; repeating it while that refresh is still running
        // reports no second one.
        drag(100, 600);
        assertEquals("[refresh]", calls.toString());
        drag(100, 600);
        assertEquals("[refresh]", calls.toString());

        // stopRefresh ends the refresh, so the next full pull reports again.
        listView.stopRefresh();
        drag(100, 600);
        assertEquals("[refresh, refresh]", calls.toString());
    }

    @Test
    public void loadMoreNeedsItEnabledAndStopLoadMore() {
        // Pulling 500 px upward does nothing while load-more is still off.
        drag(600, 100);
        assertEquals(0, calls.size());

        listView.setPullLoadEnable(true);
        // The list is measured and laid out again after enabling, so the footer is placed before
        // the next pull.
        layout();
        drag(600, 100);
        assertEquals("[loadMore]", calls.toString());

        View footer = listView.findViewById(com.mellarix.framework.R.id.xlistview_footer_content);
        footer.performClick();
        // A footer tap during the running load reports nothing; after stopLoadMore, the next tap
        // reports load-more.
        assertEquals("[loadMore]", calls.toString());
        listView.stopLoadMore();
        footer.performClick();
        assertEquals("[loadMore, loadMore]", calls.toString());
    }

    /**
     * Exact 480 by 800 measure specs followed by layout, doing what a frame's layout pass would.
     */
    private void layout() {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
    }

    /**
     * Sends a down event, ten evenly spaced moves 10 ms apart, then an up event; drag(100, 600)
     * moves through 150, 200, ... 600. Calling onTouchEvent directly skips dispatch and
     * interception, and the list is laid out after each move.
     */
    private void drag(float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        listView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            listView.onTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
            layout();
        }
        listView.onTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        layout();
    }
}
