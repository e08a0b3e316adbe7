package com.mellarix.framework.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下即点击、按住不放则连续触发的触摸监听<br>
 * Touch down fires the click hooks once; while the view stays pressed, the repeat hooks fire
 * after {@link #REPEAT_DELAY} ms and then every {@link #REPEAT_INTERVAL} ms until the touch ends.
 * Callers name the two events differently, so each has four hooks; a subclass overrides the pair
 * it uses.
 */
public abstract class ClickTouchListener implements View.OnTouchListener {

    public static final int REPEAT_DELAY = 400;

    public static final int REPEAT_INTERVAL = 100;

    private View pressedView;

    private int downX;

    private int repeatCount;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            View view = pressedView;
            if (view == null) {
                return;
            }
            repeatCount++;
            onLongClick(view, downX);
            onRepeatClick(view, REPEAT_INTERVAL);
            onTouchRepeat(view, repeatCount);
            onRepeat(view, repeatCount);
            view.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopRepeat();
                pressedView = view;
                downX = (int) event.getX();
                repeatCount = 0;
                view.setPressed(true);
                onClick(view);
                onSingleClick(view);
                onTouchClick(view);
                onPress(view);
                view.postDelayed(repeatTask, REPEAT_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                stopRepeat();
                return true;
            default:
                return true;
        }
    }

    private void stopRepeat() {
        if (pressedView != null) {
            pressedView.removeCallbacks(repeatTask);
            pressedView = null;
        }
    }

    /**
     * 按下时
     */
    protected void onClick(View view) {
    }

    /**
     * 按住时重复，downX 为按下的位置
     */
    protected void onLongClick(View view, int downX) {
    }

    /**
     * 按下时
     */
    protected void onSingleClick(View view) {
    }

    /**
     * 按住时重复，interval 为重复的间隔毫秒数
     */
    protected void onRepeatClick(View view, int interval) {
    }

    /**
     * 按下时
     */
    protected void onTouchClick(View view) {
    }

    /**
     * 按住时重复，repeatCount 从1开始
     */
    protected void onTouchRepeat(View view, int repeatCount) {
    }

    /**
     * 按下时
     */
    protected void onPress(View view) {
    }

    /**
     * 按住时重复，count 从1开始
     */
    protected void onRepeat(View view, int count) {
    }
}
