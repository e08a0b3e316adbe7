/*
 * Shows a row of strings as a horizontally scrolling strip and reports taps on an item. onDraw
 * paints the items, rebuilds itemRects (each item's bounds in content coordinates) and recomputes
 * maxScrollX from the total drawn width. Touch handling and scrollToSelected read those values, so
 * they always reflect the most recent draw. Dragging scrolls directly within [0, maxScrollX], a
 * fast release starts a Scroller fling that computeScroll plays out, and a short tap selects the
 * item and notifies the listener. Unless a fixed size is set, the text size is refit to the view
 * height whenever the measured size changes.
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
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;

import java.util.Vector;

public class HScrollTextListView extends View {
  public interface HScrollItemClickListener {
    public void onItemClick(int position);
  }

  private static final String TAG = HScrollTextListView.class.getCanonicalName();
  private Context context;
  private Scroller scroller;
  private VelocityTracker velocityTracker;
  private int maxFlingVelocity;
  private int minFlingVelocity;

  private float lastX;
  private float downX;
  private float upX;
  /**
   * Furthest scroll offset, set by onDraw as drawn content width minus view width; zero or less
   * means the content fits, and dragging and flinging are disabled.
   */
  private int maxScrollX;

  private Paint paint;
  private String[] texts;
  private Vector<RectF> itemRects;
  /**
   * Index of the item under the current press, or -1 when no press is live or the finger has left
   * the item it started on.
   */
  private int touchedIndex;
  private int selectedIndex;
  private Drawable highlightDrawable;
  private HScrollItemClickListener listener;

  private boolean autoSize;

  private int itemPaddingLeft;
  private int itemPaddingRight;

  private Drawable dividerDrawable;

  private int normalTextColor;

  private int selectedTextColor;

  /**
   * Set by setSelectedItem so that onDraw scrolls to the selection once fresh item bounds exist;
   * onDraw then clears it.
   */
  private boolean needsScrollToSelection;

  public HScrollTextListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public HScrollTextListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void fitTextIfNeeded() {
    if (autoSize) {
      fitTextSize();
    }
  }

  /**
   * Velocity is in pixels per second and already negated by the caller, so a leftward swipe gives
   * a positive value and moves toward maxScrollX; the Scroller keeps the result within [0,
   * maxScrollX].
   */
  private void flingScroll(int velocity) {
    if (maxScrollX <= 0) {
      return;
    }

    scroller.fling(getScrollX(), getScrollY(), velocity, 0, 0, maxScrollX, 0, 0);
    awakenScrollBars(scroller.getDuration());

    invalidate();
  }

  private void initView(Context context) {
    this.context = context;
    setWillNotDraw(false);
    scroller = new Scroller(context);

    needsScrollToSelection = false;
    ViewConfiguration configuration = ViewConfiguration.get(context);
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    maxScrollX = 0;
    paint = new Paint();
    paint.setAntiAlias(true);
    itemRects = new Vector<RectF>();
    selectedIndex = 0;
    touchedIndex = -1;
    autoSize = true;
    // A padding of zero or less leaves items with no extra space on either side of the text.
    int textPadding = ResourceUtils.getDimensionPixelSize(context, R.dimen.hscroll_textlistview_textpadding);
    if (textPadding > 0) {
      itemPaddingLeft = textPadding;
      itemPaddingRight = textPadding;
    } else {
      itemPaddingLeft = 0;
      itemPaddingRight = 0;
    }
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
   * Item rects are in content coordinates, so the view-relative touch point is shifted by the
   * current scroll before testing; points exactly on an edge count as outside.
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
   * Returns the item containing the point, or else the one whose center is nearest by squared
   * distance, so a touch in a gap or padding still picks an item; -1 only when no rects exist yet.
   * Example: centers at x 50 and 150 and a touch at x 110 pick index 1, as 40 squared is less than
   * 60 squared.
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
    scrollBy(-getScrollX(), 0);
  }

  /**
   * Needs the bounds from the last draw. An item whose right edge is within the view width leaves
   * the strip at its start, an item starting at or past maxScrollX pins the scroll to the end, and
   * any other item is aligned to the left edge. Example: width 300, maxScrollX 200, item from 250
   * to 320 scrolls to 200.
   */
  private void scrollToSelected() {
    if (itemRects == null || selectedIndex < 0 || selectedIndex >= itemRects.size()) {
      scrollTo(0, 0);
      return;
    }
    RectF rectf = itemRects.get(selectedIndex);
    if (rectf.right < getMeasuredWidth()) {
      scrollTo(0, 0);
      return;
    }
    if (rectf.left >= maxScrollX) {
      scrollTo(maxScrollX, 0);
      return;
    }
    scrollTo((int) rectf.left, 0);
  }

  // Grows the text size until the font height fills 95% of the content height.
  private void fitTextSize() {
    int margin = (int) ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) * 0.95f);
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
      // Centers the font's full top-to-bottom height in the view. Example: height 60 with top -20
      // and bottom 5 gives (60 - 25) / 2 = 17, plus 20, so baseline 37.
      int baseline = (getMeasuredHeight() - (fmInt.bottom - fmInt.top)) / 2 - fmInt.top;
      itemRects.removeAllElements();
      for (int i = 0; i < texts.length; i++) {
        String text = texts[i];
        int width = (int) paint.measureText(text);
        if (itemRects.size() < i + 1) {
          itemRects.add(new RectF());
        }
        // Width is the measured text plus both item paddings; height spans the view minus vertical
        // padding, so the highlight fills the whole item.
        itemRects.elementAt(i).set(left, getPaddingTop(), left + width + itemPaddingLeft + itemPaddingRight,
            getMeasuredHeight() - getPaddingBottom());
        RectF rectf = itemRects.get(i);
        if (highlightDrawable != null && this.selectedIndex == i) {
          highlightDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
          highlightDrawable.draw(canvas);
          paint.setColor(selectedTextColor);
        } else {
          paint.setColor(normalTextColor);
        }
        canvas.drawText(text, left + itemPaddingLeft, baseline, paint);
        left = (int) rectf.right;
        // A divider follows every item, including the last, and adds its intrinsic width to the
        // content width.
        if (dividerDrawable != null) {
          dividerDrawable.setBounds(left, (int) rectf.top, left + dividerDrawable.getIntrinsicWidth(),
              (int) rectf.bottom);
          dividerDrawable.draw(canvas);
          left += dividerDrawable.getIntrinsicWidth();
        }
      }
      // Uses the full measured width and the position after the last divider. Example: items
      // ending at 500 in a 300-wide view allow scrolling up to 200.
      maxScrollX = left - getMeasuredWidth();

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
      lastX = downX = x;
      touchedIndex = findItemAt(x, y);
      return true;
    }
    case MotionEvent.ACTION_MOVE: {
      if (maxScrollX > 0) {
        // A finger moving left by 10 px gives deltaX 10 and scrolls the content toward its end;
        // the clamp keeps the offset in range, e.g. at scroll 5 a delta of -10 becomes -5.
        int deltaX = (int) (lastX - x);
        if (getScrollX() + deltaX < 0) {
          deltaX = -getScrollX();
        } else if (getScrollX() + deltaX > maxScrollX) {
          deltaX = maxScrollX - getScrollX();
        }
        scrollBy(deltaX, 0);
        lastX = x;
        // Once the finger leaves the pressed item, the gesture can no longer end as a tap, even if
        // it returns.
        if (touchedIndex >= 0 && !isPointInTouchedItem(x, y)) {
          touchedIndex = -1;
        }
      }
      return true;
    }
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP: {
      upX = x;
      // A tap is an UP under 5 px of horizontal travel while still on an item. CANCEL never
      // counts as a tap.
      if (action == MotionEvent.ACTION_UP && Math.abs(upX - downX) < 5 && touchedIndex >= 0) {
        selectedIndex = touchedIndex;
        invalidate();
        if (listener != null) {
          listener.onItemClick(touchedIndex);
        }
      } else {
        // Velocity in px per second, capped at the system maximum; it is negated because a
        // leftward swipe reports negative velocity but must increase the scroll.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int velocity = (int) velocityTracker.getXVelocity();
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

  public void setListener(HScrollItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Color setters do not invalidate; new colors appear at the next redraw.
   */
  public void setNormalTextColor(int normalTextColor) {
    this.normalTextColor = normalTextColor;
  }

  /**
   * The highlight moves at the next draw, while the matching scroll waits for onDraw, which
   * rebuilds the bounds scrollToSelected reads. An index outside the list highlights nothing and
   * scrolls to the start.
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
   * A positive size turns auto fitting off, so later size changes keep this size; zero or negative
   * is ignored.
   */
  public void setTextFontSize(int textFontSize) {
    if (textFontSize <= 0) {
      return;
    }
    autoSize = false;
    paint.setTextSize(textFontSize);
  }

  /**
   * Clearing the bounds and maxScrollX makes touches find no item and disables scrolling until the
   * next draw rebuilds them; any fling is stopped and the strip returns to its start.
   */
  public void setTextList(String[] texts) {
    this.texts = texts;
    itemRects.removeAllElements();
    maxScrollX = 0;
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
}
