/*
 * Shows a column of strings as a vertically scrolling list and reports taps on an item. Each item
 * spans the content width and has a fixed height of itemPaddingTop plus itemPaddingBottom. onDraw
 * paints the items, rebuilds itemRects in content coordinates and recomputes maxScrollY, and touch
 * handling and scrollToSelected rely on those values from the last draw. Vertical drags scroll
 * directly within [0, maxScrollY], a fast release starts a Scroller fling that computeScroll
 * advances, and a short tap selects the item and calls the listener. Unless a fixed size is set,
 * the text size is fitted to the item height when the measured size changes.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.mellarix.framework.utils.LogUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeDimensions;

import java.util.Vector;

public class VScrollTextListView extends View {
  public interface VScrollItemClickListener {
    public void onItemClick(int position);
  }

  private static final String TAG =  VScrollTextListView.class.getCanonicalName();
  private Context context;
  private Scroller scroller;
  private VelocityTracker velocityTracker;
  private int maxFlingVelocity;
  private int minFlingVelocity;

  private float lastY;
  private float downY;
  private float upY;
  /**
   * Furthest vertical scroll, set by onDraw as drawn content height minus the content area height;
   * zero or less disables dragging and flinging.
   */
  private int maxScrollY;

  private Paint paint;
  private String[] texts;
  private Vector<RectF> itemRects;
  private int touchedIndex;
  private int selectedIndex;
  private Drawable highlightDrawable;
  private VScrollItemClickListener listener;

  private boolean autoSize;

  /**
   * Together these give each item's full height; text is centered inside the item rather than
   * offset by them.
   */
  private int itemPaddingTop;
  private int itemPaddingBottom;

  private Drawable dividerDrawable;

  private int normalTextColor;

  private int selectedTextColor;

  /**
   * Set by setSelectedItem so the next onDraw scrolls to the selection after rebuilding bounds;
   * onDraw then clears it.
   */
  private boolean needsScrollToSelection;

  /**
   * Static, so the value last computed in initView is shared by every instance; each instance
   * copies it into its own paddings at construction.
   */
  private static int itemPadding = 25;

  public VScrollTextListView(Context context) {
    super(context);
    initView(context);
  }

  public VScrollTextListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public VScrollTextListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void fitTextIfNeeded() {
    if (autoSize) {
      fitTextSize();
    }
  }

  /**
   * Velocity in px per second, already negated by the caller so an upward swipe moves toward
   * maxScrollY; the fling is bounded to [0, maxScrollY] with no horizontal movement.
   */
  private void flingScroll(int velocity) {
    if (maxScrollY <= 0) {
      return;
    }

    scroller.fling(getScrollX(), getScrollY(), 0, velocity, 0, 0, 0, maxScrollY);
    awakenScrollBars(scroller.getDuration());

    invalidate();
  }

  private void initView(Context context) {
    this.context = context;
    setWillNotDraw(false);
    scroller = new Scroller(this.context);

    needsScrollToSelection = false;
    ViewConfiguration configuration = ViewConfiguration.get(context);
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    maxScrollY = 0;
    paint = new Paint();
    paint.setAntiAlias(true);
    itemRects = new Vector<RectF>();
    selectedIndex = 0;
    touchedIndex = -1;
    autoSize = true;
    // Each padding is a tenth of the scaled total height reported by ImeDimensions. Example: a
    // total of 400 gives paddings of 40 and items 80 high.
    itemPadding = ImeDimensions.getInstance(context).getScaledTotalHeight() / 10;
    itemPaddingTop = itemPadding;
    itemPaddingBottom = itemPadding;
    normalTextColor = context.getResources().getColor(R.color.default_hscroll_textlist_text_normal_color);
    selectedTextColor = context.getResources().getColor(R.color.default_hscroll_textlist_text_selected_color);
  }

  private void trackVelocity(MotionEvent event) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
  }

  /**
   * Shifts the view-relative point by the scroll to match the content-coordinate bounds; points on
   * an edge count as outside.
   */
  private boolean isPointInTouchedItem(int x, int y) {
    x += getScrollX();
    y += getScrollY();
    if (touchedIndex >= 0 && touchedIndex < itemRects.size()) {
      RectF rectf = itemRects.get(touchedIndex);
      if (rectf.left < x && x < rectf.right && rectf.top < y && y < rectf.bottom) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the item containing the point, or else the one with the nearest center, so touches in
   * padding or below the last item still pick an item; -1 only before any rects exist. Example:
   * item centers at y 40 and 120 and a touch at y 190 pick index 1.
   */
  private int findItemAt(int x, int y) {
    int foundedIndex = -1;
    if (itemRects != null && itemRects.size() > 0) {
      x += getScrollX();
      y += getScrollY();

      float distance = Float.MAX_VALUE;
      for (int i = 0; i < itemRects.size(); i++) {
        RectF rectf = itemRects.get(i);
        if (rectf.left < x && x < rectf.right && rectf.top < y && y < rectf.bottom) {
          foundedIndex = i;
          break;
        }

        float xDistance = (rectf.left + rectf.right) / 2 - x;
        float yDistance = (rectf.top + rectf.bottom) / 2 - y;
        float curDistance = xDistance * xDistance + yDistance * yDistance;
        if (distance > curDistance) {
          distance = curDistance;
          foundedIndex = i;
        }
      }
    }
    return foundedIndex;
  }

  private void recycleVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  private void scrollToStart() {
    scrollBy(0, -getScrollY());
  }

  /**
   * Reads bounds from the last draw. An item whose top lies within the measured height keeps the
   * list at its start, one whose top is at or past maxScrollY pins the scroll to the end, and
   * others are aligned to the top edge. Example: height 120, maxScrollY 280, item top 200 scrolls
   * to 200; item top 320 scrolls to 280.
   */
  private void scrollToSelected() {
    if (itemRects == null || selectedIndex < 0 || selectedIndex >= itemRects.size()) {
      scrollTo(0, 0);
      return;
    }
    RectF rectf = itemRects.get(selectedIndex);
    if (rectf.top < getMeasuredHeight()) {
      scrollTo(0, 0);
      return;
    }
    if (rectf.top >= maxScrollY) {
      scrollTo(0, maxScrollY);
      return;
    }
    scrollTo(0, (int) rectf.top);
  }

  // Grows the text size until the font height fills 95% of the item height.
  private void fitTextSize() {
    // Based on the item height, not on the whole view's content height. Example: item padding 20
    // and 20 gives a margin of 38.
    int margin = (int) ((itemPaddingTop + itemPaddingBottom) * 0.95f);
    LogUtils.logInfoMessage(TAG, "contentHeight = " + margin);
    paint.setTextSize(1);
    FontMetricsInt fmInt = paint.getFontMetricsInt();
    int fitTextSize = 1;
    // Stops at the first size whose font height reaches the margin; if size 1 already reaches it,
    // the size stays 1.
    while (fmInt.bottom - fmInt.top < margin) {
      fitTextSize++;
      paint.setTextSize(fitTextSize);
      fmInt = paint.getFontMetricsInt();
    }
  }

  @Override
  public void computeScroll() {
    // Each animation frame moves to the Scroller's current position and requests another frame
    // until the fling ends or is aborted.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (texts != null && texts.length > 0) {
      FontMetricsInt fmInt = paint.getFontMetricsInt();
      int left = getPaddingLeft();
      int top = getPaddingTop();
      // Uses the laid-out width and height, not the measured ones.
      float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
      float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
      float itemTotalHeight = itemPaddingTop + itemPaddingBottom;
      itemRects.removeAllElements();
      for (int i = 0; i < texts.length; i++) {
        String text = texts[i];
        if (itemRects.size() < i + 1) {
          itemRects.add(new RectF());
        }
        RectF elementAt = itemRects.elementAt(i);
        // Bounds start at the top padding and stack downward; every item has the same height
        // regardless of its text.
        elementAt.set(left, top, left + (int) contentWidth, top + itemTotalHeight);
        RectF rectf = itemRects.get(i);
        if (highlightDrawable != null && this.selectedIndex == i) {
          highlightDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
          highlightDrawable.draw(canvas);
          paint.setColor(selectedTextColor);
        } else {
          paint.setColor(normalTextColor);
        }

        int textWidth = (int) paint.measureText(text);
        // Centers the text horizontally; text wider than the item starts at its left edge.
        // Example: item width 200 and text width 80 at left 0 gives x 60.
        float offset = (rectf.width() - textWidth) / 2.0f + rectf.left;
        if (offset < rectf.left)
          offset = rectf.left;
        // Centers the font height in the item. Example: item top 80 and height 80, with font top
        // -20 and bottom 5, give 80 + 27.5 + 20 = 127.5.
        canvas.drawText(text, offset,
            rectf.top + (rectf.height() - (fmInt.bottom - fmInt.top)) / 2 - fmInt.top, paint);
        top += rectf.height();
        // A divider follows every item, including the last, and adds its intrinsic height to the
        // content.
        if (dividerDrawable != null) {
          dividerDrawable.setBounds(left, top, (int) rectf.right, top + dividerDrawable.getIntrinsicHeight());
          dividerDrawable.draw(canvas);
          top += dividerDrawable.getIntrinsicHeight();
        }
      }
      // top includes the top padding, while contentHeight excludes both paddings. Example: five
      // 80-high items, no dividers, top padding 0 and content height 120 give 400 - 120 = 280.
      maxScrollY = top - (int) contentHeight;

      if (needsScrollToSelection) {
        scrollToSelected();
        needsScrollToSelection = false;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int oldMeasuredWidth = getMeasuredWidth();
    int oldMeasuredHeight = getMeasuredHeight();

    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));

    int newMeasuredWidth = getMeasuredWidth();
    int newMeasuredHeight = getMeasuredHeight();
    // Refitting only on a size change keeps repeated layout passes from redoing the size search.
    if (oldMeasuredWidth != newMeasuredWidth || oldMeasuredHeight != newMeasuredHeight) {
      fitTextIfNeeded();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    int x = (int) ev.getX();
    int y = (int) ev.getY();
    trackVelocity(ev);
    switch (action) {
    case MotionEvent.ACTION_DOWN: {
      if (!scroller.isFinished()) {
        scroller.abortAnimation();
      }
      lastY = downY = y;
      touchedIndex = findItemAt(x, y);
      return true;
    }
    case MotionEvent.ACTION_MOVE: {
      if (maxScrollY > 0) {
        // A finger moving up by 10 px gives deltaY 10 and scrolls toward the end; clamping keeps
        // the scroll in range, e.g. at scroll 5 a delta of -10 becomes -5.
        int deltaY = (int) (lastY - y);
        if (getScrollY() + deltaY < 0) {
          deltaY = -getScrollY();
        } else if (getScrollY() + deltaY > maxScrollY) {
          deltaY = maxScrollY - getScrollY();
        }
        scrollBy(0, deltaY);
        lastY = y;
        // Leaving the pressed item cancels the tap for the rest of the gesture, even if the finger
        // returns.
        if (touchedIndex >= 0 && !isPointInTouchedItem(x, y)) {
          touchedIndex = -1;
        }
      }
      return true;
    }
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP: {
      upY = y;
      // A tap is an UP under 5 px of vertical travel while still on an item. CANCEL never selects.
      if (action == MotionEvent.ACTION_UP && Math.abs(upY - downY) < 5 && touchedIndex >= 0) {
        selectedIndex = touchedIndex;
        invalidate();
        if (listener != null) {
          listener.onItemClick(touchedIndex);
        }
      } else {
        // Velocity in px per second, capped at the system maximum; it is negated since an upward
        // swipe reports negative velocity but must increase the scroll.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int velocity = (int) velocityTracker.getYVelocity();
        if (Math.abs(velocity) > minFlingVelocity) {
          flingScroll(-velocity);
        }
      }
      recycleVelocityTracker();
      if (touchedIndex >= 0) {
        touchedIndex = -1;
      }
      return true;
    }
    default: {
      return super.onTouchEvent(ev);
    }
    }
  }

  public void setDividerColor(int dividerColor) {
    setDividerDrawable(new ColorDrawable(dividerColor));
  }

  public void setDividerDrawable(int dividerDrawable) {
    this.dividerDrawable = context.getResources().getDrawable(dividerDrawable);
  }

  public void setDividerDrawable(Drawable dividerDrawable) {
    this.dividerDrawable = dividerDrawable;
  }

  public void setHightLightColor(int hightLightColor) {
    setHightLightDrawable(new ColorDrawable(hightLightColor));
  }

  public void setHightLightDrawable(int hightLightDrawable) {
    this.highlightDrawable = context.getResources().getDrawable(hightLightDrawable);
  }

  public void setHightLightDrawable(Drawable hightLightDrawable) {
    this.highlightDrawable = hightLightDrawable;
  }

  public void setListener(VScrollItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Color setters do not invalidate; new colors appear at the next redraw.
   */
  public void setNormalTextColor(int normalTextColor) {
    this.normalTextColor = normalTextColor;
  }

  /**
   * The highlight moves at the next draw, while the scroll waits for onDraw to rebuild the bounds
   * scrollToSelected reads. An index outside the list highlights nothing and scrolls to the start.
   */
  public void setSelectedItem(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    needsScrollToSelection = true;
    invalidate();
  }

  public void setSelectedTextColor(int selectedTextColor) {
    this.selectedTextColor = selectedTextColor;
  }

  /**
   * A positive size turns auto fitting off, so later size changes keep it; zero or negative is
   * ignored.
   */
  public void setTextFontSize(int textFontSize) {
    if (textFontSize <= 0) {
      return;
    }
    autoSize = false;
    paint.setTextSize(textFontSize);
  }

  /**
   * Clearing the bounds and maxScrollY makes touches find no item and disables scrolling until the
   * next draw; any fling is stopped and the list returns to its top.
   */
  public void setTextList(String[] texts) {
    this.texts = texts;
    itemRects.removeAllElements();
    maxScrollY = 0;
    if (!scroller.isFinished()) {
      scroller.abortAnimation();
    }
    scrollToStart();
    invalidate();
  }

  public void setTypeface(Typeface typeface) {
    if (typeface != null && paint.getTypeface() != typeface) {
      paint.setTypeface(typeface);
    }
  }

  public void setTextPadding(int textPadding) {
  }
}
