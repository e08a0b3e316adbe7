package com.mellarix.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.mellarix.framework.utils.LogUtils;

/**
 * 自定义ScrollView，实现滚动条功能。<br/>
 * 可监听滚动的值
 */
public class CustomScrollView extends ScrollView {

    private String tag;
    
    private OnScrollListener scrollListener;
    
    private OnScrollableChangedListener enableScrollListener;

    //滚动条
    private boolean scrollBarEnabled;

    private int scrollBarWidth;

    private int scrollBarAlpha;

    private int leftOffset;

    private int rightOffset;

    private int topOffset;

    private int bottomOffset;

    private Drawable trackDrawable;

    private Drawable thumbDrawable;

    private ScrollBarFader fader;

    private ScrollIdleChecker idleChecker;

    /**
     * Constructor for instantiating this class
     * 
     * @param context
     *            the present context
     */
    public CustomScrollView(Context context) {
        super(context);
        init (context);
    }

    /**
     * Constructor for instantiating this class
     * 
     * @param context
     *            the present context
     * @param attrs
     *            the attribute set for current view
     */
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init (context);
    }

    /**
     * Constructor for instantiating this class
     * 
     * @param context
     *            the present context
     * @param attrs
     *            the attribute set for current view
     * @param defStyle
     *            the resource id of the default style
     */
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init (context);
    }

    private void init(Context context) {
        tag = CustomScrollView.class.getName();
        scrollBarEnabled = false;

        scrollBarWidth = 10;
        scrollBarAlpha = 0;
        // Fades over 1000 ms in steps of 100 ms, so alphaStep = 255 / 10 = 25.
        fader = new ScrollBarFader(1000, 100);
        idleChecker = new ScrollIdleChecker(fader);
    }

    /**
     * Scrollable only when the content is strictly taller than the view. Equal heights count as
     * not scrollable.
     */
    private boolean isScrollable() {
        int itemsHeight = computeVerticalScrollRange();
        int height = this.getHeight();

        log("isEnableScroll : verticalScrollHeight = " + itemsHeight
            + ", height = " + height);

        return (itemsHeight > height);
    }

    /**
     * 强制滚动条不显示，在不需要显示滚动条的时候调用,一般不要调用,内部自动判断是否需要滚动条显示
     */
    public void hideScrollBar() {
        // Both pending runnables are cancelled so an earlier idle check or fade cannot bring the
        // bar back. No invalidate is done here, so the change shows on the next draw.
        idleChecker.stop();
        fader.stop();
        scrollBarAlpha = 0;
    }

    /**
     * Set scroll padding for left,right,top,bottom sides;
     * 
     * @param left
     *            offset for left side
     * @param top
     *            offset for top side
     * @param right
     *            offset for right side
     * @param bottom
     *            offset for bottom side
     */
    public void setScrollPadding(int left, int top, int right, int bottom) {
        leftOffset = left;
        bottomOffset = top;
        rightOffset = right;
        topOffset = bottom;
    }

    /**
     * Log the information for debug.
     * 
     * @param msg
     */
    protected void log(String msg) {
        LogUtils.logInfoMessage(tag, msg);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The canvas is in content coordinates, so the track spans the whole content height and
        // the thumb is offset by scrollY.
        if (scrollBarEnabled) {

            int totalHeight = this.computeVerticalScrollRange();
            int verticalBaseLine = getMeasuredWidth()
                - (leftOffset + rightOffset); // 滚动条X坐标位置
            int height = getMeasuredHeight() - (topOffset + bottomOffset);
            int screenTop = this.getScrollY();

            if (totalHeight > height) {
                if (trackDrawable != null) {
                    trackDrawable.setAlpha(scrollBarAlpha);
                    trackDrawable.setBounds(verticalBaseLine - scrollBarWidth,
                        0, verticalBaseLine, totalHeight);
                    trackDrawable.draw(canvas);
                }
                if (thumbDrawable != null) {

                    thumbDrawable.setAlpha(scrollBarAlpha);

                    // Example: height 500 and totalHeight 2000 give a thumb 125 high. At the
                    // maximum scrollY of 1500, top = 375 / 1500 * 1500 + 1500 = 1875, so the thumb
                    // ends at 2000, the bottom of the visible area.
                    int yBar = height * height / totalHeight; // 滚动条高度
                    int top = (int) ((float) (height - yBar) / (totalHeight - height) * screenTop)
                        + screenTop;
                    thumbDrawable.setBounds(verticalBaseLine - scrollBarWidth,
                        top, verticalBaseLine, top + yBar);
                    thumbDrawable.draw(canvas);
                }
            }
        }

    }

    /**
     * 计算滚动的最大距离
     * 
     * @return
     */
    public int getMaxScrollRange() {
        // Negative when the content is shorter than the view.
        return computeVerticalScrollRange() - getHeight();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.ScrollView#measureChildWithMargins(android.view.View,
     * int, int, int, int)
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {

        final int myPaddingLeft = getPaddingLeft();
        final int myPaddingRight = getPaddingRight();
        final int myPaddingTop = getPaddingTop();
        final int myPaddingBottom = getPaddingBottom();

        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
            myPaddingLeft + myPaddingRight + lp.leftMargin + lp.rightMargin
                + widthUsed, lp.width);
        // Height is left unbounded, as in ScrollView, so the child can grow past the view and
        // scroll.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0,
            MeasureSpec.getSize(parentHeightMeasureSpec) - (myPaddingTop + myPaddingBottom
                + lp.topMargin + lp.bottomMargin + heightUsed)), MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // Intercept sees ACTION_DOWN even when a child consumes it. The bar therefore appears at
        // full alpha for any touch, and any running idle check or fade is stopped.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                idleChecker.stop();
                fader.stop();
                scrollBarAlpha = 0xff;
                invalidate();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The listener is notified after every layout, because range and height are only settled
        // then.
        if (enableScrollListener != null) {
            enableScrollListener.onScrollableChanged(this.isScrollable());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Top is tested first, so content no taller than the view reports top rather than bottom.
        if (t == 0) {
            if (scrollListener != null) {
                scrollListener.onReachTop();
            }
        } else if (getHeight() + t >= computeVerticalScrollRange()) {
            if (scrollListener != null) {
                scrollListener.onReachBottom();
            }
        } else {
            if(scrollListener != null){
                scrollListener.onScrolled(t);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                log("ACTION_UP");
                // The fade waits until the scroll, including any fling, has stopped moving.
                idleChecker.start();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture hides the bar at once, without fading.
                scrollBarAlpha = 0;
                invalidate();
                break;

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Set listener to be told whether the content can be scrolled
     * 
     * @param enableScrollListener
     */
    public void setEnableScrollListener(OnScrollableChangedListener enableScrollListener) {
        this.enableScrollListener = enableScrollListener;
    }

    /**
     * Enable or disable scroll bar.
     * 
     * @param flag
     *            true, show scroll bar, otherwise, hide it
     */
    public void setScrollBarEnable(boolean flag) {
        this.scrollBarEnabled = flag;
    }

    /**
     * Set width for scroll bar drawable
     * 
     * @param width
     */
    public void setScrollBarWidth(int width) {
        this.scrollBarWidth = width;
    }
    
    /**
     * 设置滚动监听事件
     * 
     * @param scrollListener
     */
    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Set thumb drawble, which is before the movable
     * 
     * @param thumb
     */
    public void setThumbDrawable(Drawable thumb) {
        this.thumbDrawable = thumb;
    }

    /**
     * Set track drawable, which is the background for scroll bar.
     * 
     * @param track
     */
    public void setTrackDrawable(Drawable track) {
        this.trackDrawable = track;
    }    

    /**
     * Monitor whether the content is taller than the view, notified on layout.
     */
    public static interface OnScrollableChangedListener {
        /**
         * Called after layout.
         * 
         * @param flag
         *            true if the content can be scrolled
         */
        public void onScrollableChanged(boolean flag);
    }

    /**
     * On scroll listener
     */
    public interface OnScrollListener {
        /**
         * 滚动中（未到顶部或底部）
         * 
         * @param top
         */
        public void onScrolled(int top);
        /**
         * 滚动至顶部
         */
        public void onReachTop();

        /**
         * 滚动至底部
         */
        public void onReachBottom();

    }

    /**
     * The fader for scroll bar.
     * 
     */
    private class ScrollBarFader implements Runnable {

        private Handler handler;

        private int interval;

        private int duration;

        private int alphaStep;

        private int remaining;

        public ScrollBarFader(int duration, int interval) {
            this.duration = duration;
            this.interval = interval;
            // Requires duration >= interval, otherwise the divisor is zero. With 1000 and 100 the
            // step is 25.
            this.alphaStep = 0xff / (this.duration / this.interval);
            handler = new Handler();
        }

        public void start() {
            handler.removeCallbacks(this);   
            // For 1000 and 100 this is 900. The run at remaining 900, 800, ... down to 0 gives 10
            // steps, and the last one forces alpha to 0.
            remaining = (duration < interval) ? 0 : (duration - interval); 
            handler.postDelayed(this, interval);
        }
        
        public void stop() {
            handler.removeCallbacks(this);   
        }
        
        @Override
        public void run() {
            // Several steps of 25 leave a small residue above zero, which is cleared on the final
            // step.
            scrollBarAlpha -= alphaStep;
            if (remaining < interval) { 
                scrollBarAlpha = 0; 
            }
            invalidate();
            // The fade re-posts itself until the remaining time is used up.
            if (remaining >= interval) {
                remaining -= interval;
                handler.postDelayed(this, interval);
            }
        }
    }

    /**
     * Monitor to check the scroll is idle.
     * 
     * 
     */
    private class ScrollIdleChecker implements Runnable {

        private Handler     handler;

        private ScrollBarFader fader;

        private int         lastScrollY;

        public ScrollIdleChecker(ScrollBarFader fader) {
            this.fader = fader;
            handler = new Handler();
        }

        public void start() {
            // Any pending check is dropped before taking the scroll offset as the baseline.
            handler.removeCallbacks(this);   
            lastScrollY = getScrollY();   
            // The first check comes 200 ms after touch up.
            handler.postDelayed(this, 200);  
        }

        public void stop() {
            handler.removeCallbacks(this);   
        }
        
        @Override
        public void run() {
            // An unchanged offset means the scroll is idle and the fade starts. Otherwise the
            // check repeats every 500 ms while a fling is still moving.
            if (lastScrollY == getScrollY()) {
                if (fader != null) {
                    fader.start();
                }
            } else {
                lastScrollY = getScrollY();
                handler.postDelayed(this, 500);
            }
        }
    }    
}
