/*
 * Shows three dot TextViews and a hint. While running, a Runnable posted on this view enables one
 * dot at a time, moving on every FRAME_DURATION ms. When stopped, all dots are disabled and a tap
 * reports onRefresh to the listener. start and stop, and their second names startRefresh and
 * stopRefresh, reset the frame and the schedule. onDetachedFromWindow drops the pending Runnable.
 * The context used in init comes from BaseLinearLayout.
 */
package com.mellarix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellarix.framework.R;
import com.mellarix.framework.base.BaseLinearLayout;

/**
 * 加载中的跳动圆点；停止后显示“点击刷新”，点击时通知监听者重新加载
 */
public class PointRefresh extends BaseLinearLayout {

    private static final int FRAME_DURATION = 300;

    private TextView[] points;

    private TextView hintText;

    private RefreshListener listener;

    private boolean running;

    private int frame;

    /**
     * 刷新监听
     */
    public interface RefreshListener {
        void onRefresh();
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // frame cycles 0, 1, 2, 0. Only start posts this Runnable, and it resets frame from -1
            // to 0 first, so the modulo never sees -1.
            frame = (frame + 1) % points.length;
            showFrame();
            postDelayed(this, FRAME_DURATION);
        }
    };

    public PointRefresh(Context context) {
        super(context);
        init();
    }

    public PointRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_point_refresh, this, true);
        // The array has exactly three dots, so widget_point_refresh must hold all three ids.
        points = new TextView[]{(TextView) findViewById(R.id.point_refresh_point1),
                (TextView) findViewById(R.id.point_refresh_point2),
                (TextView) findViewById(R.id.point_refresh_point3)};
        hintText = (TextView) findViewById(R.id.point_refresh_hint);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while running, so a reload is requested only from the stopped
                // state.
                if (!running && listener != null) {
                    listener.onRefresh();
                }
            }
        });
        // Calling stop here makes a new view begin idle, with every dot disabled and the "click to
        // refresh" hint showing.
        stop();
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 开始跳动，显示“正在加载”
     */
    public void start() {
        // Removing the pending callback first keeps repeated start calls from stacking Runnables,
        // which would speed up the animation.
        removeCallbacks(animation);
        running = true;
        frame = 0;
        showFrame();
        hintText.setText(R.string.http_loading);
        postDelayed(animation, FRAME_DURATION);
    }

    /**
     * 停止跳动，显示“点击刷新”
     */
    public void stop() {
        removeCallbacks(animation);
        running = false;
        // -1 matches no index, so showFrame disables all three dots.
        frame = -1;
        showFrame();
        hintText.setText(R.string.pointRefresh);
    }

    public void startRefresh() {
        start();
    }

    public void stopRefresh() {
        stop();
    }

    private void showFrame() {
        for (int i = 0; i < points.length; i++) {
            // When frame is 0 to 2, exactly one dot is enabled. When frame is -1, none is.
            points[i].setEnabled(i == frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view would otherwise keep reposting the animation. running is left as it was.
        removeCallbacks(animation);
        super.onDetachedFromWindow();
    }
}
