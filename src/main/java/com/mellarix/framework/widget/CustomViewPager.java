/*
 * Adds a switch that turns off finger paging. While slideSkip is false, both touch overrides
 * return false without calling super, so swipes are neither intercepted nor used for scrolling and
 * child views still get their touches. setCurrentItem keeps working.
 */
package com.mellarix.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动翻页的ViewPager：setIsSlideSkip(false) 后只能用 setCurrentItem 切换页面
 */
public class CustomViewPager extends ViewPager {

    private boolean slideSkip = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否允许手指滑动翻页
     */
    public void setIsSlideSkip(boolean slideSkip) {
        this.slideSkip = slideSkip;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With slideSkip false, the && short-circuits and super never sees the gesture, so the
        // pager keeps no drag state from it.
        return slideSkip && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return slideSkip && super.onTouchEvent(event);
    }
}
