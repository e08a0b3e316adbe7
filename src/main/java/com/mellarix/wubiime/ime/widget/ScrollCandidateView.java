/*
 * Draws a single horizontal row of candidate strings that the user can drag, fling and tap, and
 * reports the chosen entry through OnCandidateListener. Only a window of mDispCount entries
 * starting at mDispStartIndex is laid out at a time. onDraw and calcTextRects rebuild mTextRects
 * for that window, and the hit-testing and getVisual* lookups read those rectangles in scrolled
 * content coordinates. When a drag reaches either end of the laid-out strip, or a fling ends off
 * centre, the window shifts and the scroll offset is corrected by the width of the entries gained
 * or dropped, so the row does not visibly jump. setCandidates resets the state and defers the
 * scroll reset to the next onDraw.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.mellarix.framework.base.BaseView;
import com.mellarix.framework.utils.ResourceBitmapLoader;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeDimensions;

import java.util.Vector;

/**
 * Touch handling, the long-press Handler and drawing all share mSelectTextIndex, mDispStartIndex
 * and mTextRects, so every change to the window must be followed by a rect rebuild before any
 * lookup.
 */
public class ScrollCandidateView extends BaseView {
	/**
	 * index is the absolute position in the array passed to setCandidates, and longPress is the
	 * longPressFired flag at the moment of the call.
	 */
	public interface OnCandidateListener {
		public void onCandidateSelected(int index, String item, boolean longPress);
	}

	/**
	 * Posts itself as a Runnable on its own Handler; it is created in initialize, so it runs on
	 * the looper of the thread that built the view.
	 */
	public class LongPressRepeater extends Handler implements Runnable {
		public boolean cancel() {
			// Removes every pending post of this runnable and always reports true.
			this.removeCallbacks(this);
			return true;
		}

		public void schedule() {
			// Uses uptimeMillis because postAtTime measures against that clock; ACTION_DOWN calls
			// cancel first so only one post is ever pending.
			this.postAtTime(this, SystemClock.uptimeMillis() + 650);
			this.repeatCount = 0;
		}

		@Override
		public void run() {
			// While the finger is still down it reports the selected candidate once with longPress
			// true and does not post again; otherwise it re-posts itself, waiting 650 ms while
			// repeatCount is 0 and 100 ms after that.
			if (ScrollCandidateView.this.touchHeld) {
				/*
				 * 如果处于持续点击状态，则一直回调选择函数，直到up事件触发
				 */
				this.repeatCount++;
				// Set before the callback so that ACTION_UP sees it and skips both the tap
				// selection and the fling.
				ScrollCandidateView.this.longPressFired = true;
				if (ScrollCandidateView.this.mSelectTextIndex >= 0
						&& ScrollCandidateView.this.mSelectTextIndex < ScrollCandidateView.this.mTextList.length
						&& ScrollCandidateView.this.listener != null) {
					ScrollCandidateView.this.listener.onCandidateSelected(ScrollCandidateView.this.mSelectTextIndex,
							ScrollCandidateView.this.mTextList[ScrollCandidateView.this.mSelectTextIndex],
							ScrollCandidateView.this.longPressFired);
				}
			} else {
				long delay = this.repeatCount < 1 ? 650 : 100;
				this.postAtTime(this, SystemClock.uptimeMillis() + delay);
			}
		}

		private int repeatCount = 0;
	}

	public ScrollCandidateView(Context context) {
		super(context);

		this.initialize(context);
	}

	public ScrollCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initialize(context);
	}

	public ScrollCandidateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.initialize(context);
	}

	/*
	 * 将显示起始位置移向后面,返回移动到的新位置到原来位置的偏移量,偏移量用宽度表示,单位:像素
	 */
	private int MoveDispStartIndexToNext(int moveDis) {
		if (moveDis < 0) {
			this.logInfo("MoveDispStartIndexToNext(): moveDis < 0 is error!");
			return 0;
		}

		int oldVisibleLastIndex = this.mDispStartIndex + this.mDispCount - 1;
		int newVisibleLastIndex = moveDis + oldVisibleLastIndex;
		// 防止出现下标越界
		int oldLen = this.mTextList.length;
		if (newVisibleLastIndex >= this.mTextList.length) {
			newVisibleLastIndex = this.mTextList.length - 1;
		}

		if (newVisibleLastIndex <= oldVisibleLastIndex) {
			// 没有需要处理的
			return 0;
		}

		int retVal = 0;
		int oldCurrentVisualFirstItem = this.getVisualFirstItem();
		int oldDispStartIndex = this.mDispStartIndex;
		// 为了让移动到的最后的生成显示完整,向后移动
		this.mDispStartIndex = newVisibleLastIndex - oldVisibleLastIndex + this.mDispStartIndex;
		this.logDebug("MoveDispStartIndexToNext(): mDispStartIndex = " + this.mDispStartIndex
				+ ", mCurrentVisualFirstItem = " + oldCurrentVisualFirstItem);

		// Clamped so the entry currently at the left edge stays inside the window; otherwise it
		// would lose its rect while still on screen.
		if (this.mDispStartIndex > oldCurrentVisualFirstItem) {
			/*
			 * 此处需要做移动范围限制,防止将之前看不见的元素显示出来.
			 */
			this.mDispStartIndex = oldCurrentVisualFirstItem;
		}

		// The rects are rebuilt at once so that later lookups and the caller's scrollBy use the
		// new window instead of waiting for onDraw.
		this.calcTextRects();
		retVal = this.calcCandidateWidth(oldDispStartIndex, this.mDispStartIndex);

		return retVal;
	}

	/*
	 * 计算从startIndex(含)到endIndex(不含)的候选词总宽度(含间距)
	 */
	private int calcCandidateWidth(int startIndex, int endIndex) {
		int retVal = 0;
		if (startIndex < 0 || endIndex >= this.mTextList.length) {
			this.logInfo("calcCandidateWidth(): startIndex or endIndex is error!");
			return retVal;
		}

		for (int i = startIndex; i < endIndex; ++i) {
			String txt = this.mTextList[i];
			retVal += (int) this.mPaint.measureText(txt);
			retVal += this.mTextSpace; // 加上间距,这个就是显示矩形了
		}

		this.logDebug("calcCandidateWidth() startIndex = " + startIndex + ", endIndex = " + endIndex + ", width = "
				+ retVal);
		return retVal;
	}

	/**
	 * Example: 12 entries fit, so the window becomes 36 and the step 12. When 10 or fewer fit, or
	 * the count is -1, the previous window size (30 by default) and step are kept.
	 */
	private void updateVisibleCount() {
		int candidateCount = this.getViewVisualCandidateNumber();
		if (candidateCount * 3 > 30) {
			this.mDispCount = candidateCount * 3;
			this.scrollStep = this.mDispCount / 3;
		} else {
			return;
		}
	}

	/**
	 * Centres the balloon over the candidate's rect in view coordinates and places it above the
	 * view.
	 */
	private void showBalloon(int candIndex, boolean isInputText) {
		if (this.mBalloonHint == null || !this.balloonEnabled) {
			return;
		}

		if (candIndex < 0 || this.mTextList == null || candIndex >= this.mTextList.length) {
			this.logInfo("showBalloon(): candPos is error! candPos = " + candIndex);
			return;
		}

		this.mBalloonHint.prepare();
		float fontSize = 44.0F; // 默认的字体大小

		RectF rect = this.getTextRect(candIndex);
		int currentWidth = (int) (rect.right - rect.left);

		this.mBalloonHint.setBalloonText(this.mTextList[candIndex], fontSize, true, this.balloonTextColor, 0, 0);

		// Example: rect.left 200, scrollX 50, balloon width 120, candidate width 60 gives 200 - 50
		// - 30 = 120.
		this.balloonLocation[0] = (int) (rect.left - getScrollX()
				- (this.mBalloonHint.getWidth() - currentWidth) / 2);
		// 此处应该位于y轴负方向
		this.balloonLocation[1] = -this.mBalloonHint.getHeight();
		this.mBalloonHint.dismiss();
		if (!this.mBalloonHint.isShowing()) {
			this.mBalloonHint.delayedShow(0, this.balloonLocation);
		} else {
			this.mBalloonHint.delayedUpdate(0, this.balloonLocation, -1, -1);
		}
	}

	/**
	 * Shared by all three constructors; every value set here can be changed later by the public
	 * setters or by the text-size pass.
	 */
	private void initialize(Context context) {
		this.mContext = context;
		Resources r = context.getResources();

		this.highlightVisible = false;
		this.scrollResetPending = false;
		this.scrollToEnd = false;
		this.repeater = new LongPressRepeater();
		// Clears the will-not-draw flag so that onDraw is called, which is where the rects are
		// built.
		this.setWillNotDraw(false);

		// 滑动相关
		this.scroller = new Scroller(this.mContext);

		// Fling thresholds scaled for screen density, in pixels per second, compared with the
		// velocity tracker on ACTION_UP.
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxScrollX = 0;

		// 气泡的字体颜色
		this.balloonTextColor = r.getColor(R.color.disp_balloon_text_color);
		// 将字符绘制颜色也在这里指定
		this.textColor = r.getColor(R.color.candidate_text_color);
		this.selectedTextColor = r.getColor(R.color.candidate_selected_text_color);
		this.highlightBgColor = r.getColor(R.color.candidate_selected_bg_color);

		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true); // 设置为抗锯齿

		// Starting gap in pixels; getViewVisualCandidateNumber later raises it to at least half
		// the width of the demo text.
		this.mTextSpace = 30; // 候选词之间的间隔
		this.mSelectTextIndex = 0;
		this.mTextRects = new Vector<RectF>();
		this.mDispStartIndex = 0; // 默认的显示位移为0

		this.mDemoText = r.getString(R.string.disp_candidate_text_demo_text);
		this.mDispCount = 30; // 默认的显示候选词的个数
		this.scrollStep = this.mDispCount / 3; // 滑动步进为显示个数的3分之一
		this.autoTextSize = true;
		this.mBalloonHint = new BalloonPopup(this.mContext, this, Integer.MIN_VALUE);
		this.mBalloonHint.setBackgroundResource(R.drawable.ic_gallery_default);
		this.mBalloonHint.setContentPadding(10);
		this.selectPending = false; // 默认为假

		imeConfig = ImeDimensions.getInstance(mContext);
	}

	/**
	 * 按需获取速度追踪器并记录触摸事件
	 */
	private void addVelocityMovement(MotionEvent event) {
		// Obtained lazily on the first event of a gesture and released in recycleVelocityTracker
		// at the end of ACTION_UP or ACTION_CANCEL.
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);
	}

	/**
	 * Decides tap versus drag: true only when the distance is strictly larger than the demo text's
	 * width under the current paint, e.g. width 40 with 41 moved is a drag and 40 is still a tap;
	 * a zero or negative distance, or missing demo text, returns false.
	 */
	private boolean isMovedBeyondCharWidth(float actuallyMovedDistance) {
		if (actuallyMovedDistance <= 0) {
			return false;
		} else if (this.mDemoText == null) {
			return false;
		}

		int charWidth = this.getOneCnCharWidth();
		if (charWidth == -1) {
			return false;
		}

		if (charWidth < actuallyMovedDistance) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 将显示起始位置移向前面,返回移动到的新位置到原来位置的偏移量,偏移量用宽度表示,单位:像素
	 */
	private int MoveDispStartIndexToPre(int moveDis) {
		if (moveDis < 0) {
			this.logInfo("MoveDispStartIndexToPre(): moveDis < 0 is error!");
			return 0;
		}

		if (this.mDispStartIndex <= 0) {
			// 没有需要处理的
			return 0;
		}

		int retVal = 0;
		int noVisibleFirstItem = this.getVisualLastItem();
		int oldDispStartIndex = this.mDispStartIndex;
		this.mDispStartIndex -= moveDis;

		// 此处需要进行显示窗口是否移动一格的计算
		if (this.mDispStartIndex + this.mDispCount - 1 < noVisibleFirstItem) {
			this.mDispStartIndex = noVisibleFirstItem - this.mDispCount + 1;
		}

		// 要限制下,防止超出最左边了
		if (this.mDispStartIndex < 0) {
			this.mDispStartIndex = 0;
		}

		this.calcTextRects();
		this.logDebug("MoveDispStartIndexToPre(): mDispStartIndex = " + this.mDispStartIndex);

		retVal = this.calcCandidateWidth(this.mDispStartIndex, oldDispStartIndex);

		return retVal;
	}

	/*
	 * 计算各个候选词的显示矩形
	 */
	private void calcTextRects() {
		this.logInfo("calcTextRects()");
		this.mTextRects.removeAllElements();
		this.maxScrollX = 0;
		if (this.mTextList == null || this.mTextList.length <= 0) {
			return;
		}

		int offX = this.getPaddingLeft();
		if (this.mDispStartIndex < 0) {
			this.logInfo("calcTextRects(): mDispStartIndex is error! mDispStartIndex = " + this.mDispStartIndex);
			this.mDispStartIndex = 0;
		} else if (this.mDispStartIndex >= this.mTextList.length) {
			this.logInfo("calcTextRects(): mDispStartIndex is error! mDispStartIndex = " + this.mDispStartIndex
					+ ", mTextList.length = " + this.mTextList.length);
			// A start past the end is pulled back by one window length from the last entry.
			this.mDispStartIndex = this.mTextList.length - this.mDispCount;
		}

		int endIndex = (this.mDispStartIndex + this.mDispCount);
		if (endIndex > this.mTextList.length) {
			endIndex = this.mTextList.length;
		}

		this.logDebug("calcTextRects(): mDispStartIndex = " + this.mDispStartIndex);

		for (int i = this.mDispStartIndex; i < endIndex; i++) {
			int x = offX + ((i == this.mDispStartIndex) ? this.mTextSpace / 2 : this.mTextSpace);

			String txt = this.mTextList[i];
			int currentWidth = (int) this.mPaint.measureText(txt);

			// The vector was just cleared, so it grows by one rect per entry in order, and element
			// j belongs to candidate mDispStartIndex + j.
			if (this.mTextRects.size() < (i - this.mDispStartIndex + 1)) {
				this.mTextRects.add(new RectF());
			}

			RectF rect = this.mTextRects.elementAt(i - this.mDispStartIndex);
			rect.set(x - this.mTextSpace / 2, 0, x + currentWidth + this.mTextSpace / 2, this.getMeasuredHeight());

			offX = x + currentWidth;
		}

		offX += this.mTextSpace;
		this.maxScrollX = offX - this.getWidth();
		this.logDebug("calcTextRects(): mMaxScrollX = " + this.maxScrollX + ", xPos = " + offX);
		if (this.maxScrollX < 0) {
			this.maxScrollX = 0;
		}
	}

	/**
	 * Adds the scroll offset because the rects are in content coordinates; returns false when the
	 * selection lies outside the laid-out window.
	 */
	private boolean isTouchOnSelected(int x, int y) {
		int absX = x + this.getScrollX();
		int absY = y + this.getScrollY();

		RectF rect = this.getTextRect(this.mSelectTextIndex);
		if (rect == null) {
			return false;
		}

		if (rect.contains(absX, absY)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns an absolute index: a rect that contains the point wins at once, otherwise the entry
	 * whose centre has the smallest squared distance is used; -1 means there are no rects yet.
	 */
	private int mapToCandidateIndex(int x, int y) {
		if (this.mTextRects == null || this.mTextRects.size() <= 0) {
			return -1;
		}
		// 这里的xy应该是相对显示窗口的:ScrollOffset
		int absX = x + this.getScrollX();
		int absY = y + this.getScrollY();
		this.logDebug("mapToItem : x = " + absX + "y = " + absY);

		int index = -1;
		float minDistance = Float.MAX_VALUE;

		for (int i = 0; i < this.mTextRects.size(); ++i) {
			RectF rect = this.mTextRects.get(i);
			// 判断是否click事件落在某个元素区域(矩形)上了
			if (rect.contains(absX, absY)) {
				return i + this.mDispStartIndex;
			}

			// x轴和y轴的距离 -- 纯粹用距离处理
			float distanceX = (rect.left + rect.right) / 2 - absX;
			float distanceY = (rect.top + rect.bottom) / 2 - absY;

			float distance = distanceX * distanceX + distanceY * distanceY;
			if (minDistance > distance) {
				minDistance = distance;
				index = i + this.mDispStartIndex;
			}
		}

		if (index != -1) {
			return index;
		} else {
			return 0; // 出错时选择第一项
		}
	}

	private void hideBalloon() {
		if (this.mBalloonHint == null) {
			return;
		}
		this.mBalloonHint.delayedDismiss(0);
	}

	/**
	 * Flings only horizontally, bounded between 0 and maxScrollX; invalidate leads to
	 * computeScroll, which steps the Scroller on each frame.
	 */
	private void flingScroll(int initialVelocityX) {
		if (this.maxScrollX <= 0) {
			return;
		}
		this.scroller.fling(this.getScrollX(), this.getScrollY(), initialVelocityX, 0, 0, this.maxScrollX, 0, 0);
		this.awakenScrollBars(this.scroller.getDuration());
		this.invalidate();
	}

	/**
	 * Converts an absolute index to a window position; returns null for entries outside the
	 * laid-out window.
	 */
	private RectF getTextRect(int index) {
		index -= this.mDispStartIndex;
		if (index < 0 || index >= this.mTextRects.size()) {
			return null;
		}

		return this.mTextRects.get(index);
	}

	/**
	 * The scroll position is left untouched here; setCandidates has onDraw reset it once the new
	 * rects exist.
	 */
	private void resetState() {
		this.mDispStartIndex = 0;
		this.mSelectTextIndex = 0;
		this.mTextRects.removeAllElements();
		this.scroller.abortAnimation();
	}

	/*
	 * 移动可视(整个)的元素位于视图中心,窗口动元素不动(元素自身还会产生滚动)
	 */
	private void moveVisualCandidatesToViewCenter() {
		this.logDebug("moveVisualCandidatesToViewCenter() ");
		// At scroll 0 the window is left as it is.
		if (this.getScrollX() == 0) {
			this.logDebug("moveVisualCandidatesToViewCenter() getScrollX() == 0");
			return;
		}

		int firstWholeVisibleItemNum = this.getVisualFirstItem();
		int lastWholeVisibleItemNum = this.getVisualLastItem();
		if (firstWholeVisibleItemNum == -1 || lastWholeVisibleItemNum == -1) {
			return;
		}

		/*
		 * 此时的中心是相对可视窗口的中心而言的,与滚动无关,选中元素的移动变换会影响到中心元素
		 */
		int currentCenterVisualWhollyCandidateIndex = (firstWholeVisibleItemNum + lastWholeVisibleItemNum) / 2;
		int dispCenterCandidateIndex = this.mDispStartIndex + (this.mDispCount - 1) / 2;

		this.logDebug("firstItem = " + firstWholeVisibleItemNum + ", lastItem = " + lastWholeVisibleItemNum
				+ ", centerItem = " + currentCenterVisualWhollyCandidateIndex);
		this.logDebug("dispCenterCandidateIndex = " + dispCenterCandidateIndex);

		/*
		 * 根据视觉可视区域中心元素位置和显示起始位置的中心元素位置处理,看是从右向左画还是从左向右画
		 */
		if (currentCenterVisualWhollyCandidateIndex > dispCenterCandidateIndex) {
			this.logDebug("moveVisualCandidatesToViewCenter():  MoveDispStartIndexToNext");
			int moveDis = currentCenterVisualWhollyCandidateIndex - dispCenterCandidateIndex;
			int needScrollXOffset = this.MoveDispStartIndexToNext(moveDis);
			if (needScrollXOffset == 0) {
				return; // 无需处理
			} else {
				// Entries dropped on the left shift the rest of the content left by their width,
				// so the scroll moves back by the same amount.
				this.scrollBy(-needScrollXOffset, 0);
			}
		} else if (currentCenterVisualWhollyCandidateIndex < dispCenterCandidateIndex) {
			this.logDebug("moveVisualCandidatesToViewCenter():  MoveDispStartIndexToPre");
			int moveDis = dispCenterCandidateIndex - currentCenterVisualWhollyCandidateIndex;
			int needScrollXOffset = this.MoveDispStartIndexToPre(moveDis);
			if (needScrollXOffset == 0) {
				return; // 无需处理
			} else {
				// Entries added on the left push the content right, so the scroll moves forward by
				// their width.
				this.scrollBy(needScrollXOffset, 0);
			}
		} else {
			// 相等,无需处理
			return;
		}
	}

	/**
	 * The visible count is recomputed afterwards because it depends on the measured width of the
	 * demo text at the new size.
	 */
	private void updateTextSize() {
		if (this.autoTextSize) {
			// 此时,我们决定设置文字大小来充满高度
			this.fitTextSizeToHeight();
		} else {
			this.computeMaxTextSize();
			if (this.maxTextSize > 0 && this.mPaint.getTextSize() > this.maxTextSize) {
				this.mPaint.setTextSize(this.maxTextSize);
			}
		}
		this.updateVisibleCount();
	}

	private void recycleVelocityTracker() {
		if (this.velocityTracker != null) {
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		}
	}

	/**
	 * Width in pixels of the demo string resource under the current paint, used as the unit for
	 * one character; -1 if it is missing.
	 */
	private int getOneCnCharWidth() {
		if (this.mDemoText == null) {
			return -1;
		}

		return (int) this.mPaint.measureText(this.mDemoText);
	}

	/*
	 * 获取显示区域候选词可视(完整)个数
	 */
	private int getViewVisualCandidateNumber() {
		int visibleWidth = this.getMeasuredWidth();
		if (visibleWidth <= 0) {
			return -1;
		}

		int charWidth = this.getOneCnCharWidth();
		if (charWidth == -1) {
			return -1;
		}

		int candidateNumber = 0;
		// 此处我们要求文字间距在一个汉字宽度一半以上,不足的话做限制
		if (this.mTextSpace < charWidth / 2) {
			this.mTextSpace = charWidth / 2;
		}

		for (int x = 0; x < visibleWidth; x += charWidth + this.mTextSpace) {
			candidateNumber++;
		}

		candidateNumber = (candidateNumber == 0) ? -1 : candidateNumber;

		return candidateNumber;
	}

	/*
	 * 获取第一个(完整)可视候选词,视图显示区域的首个项目
	 */
	private int getVisualFirstCompleteItem() {
		if (this.mTextRects == null || this.mTextRects.size() <= 0) {
			this.logDebug("getVisualFirstCompleteItem(): mTextRects is error! ");
			return -1;
		}

		int scrollOffsetX = this.getScrollX(); // 加上滚动偏移
		int firstItem = -1;

		for (int i = 0; i < this.mTextRects.size(); ++i) {
			RectF rect = this.mTextRects.get(i);
			// 判断是否超出X轴左边边框
			if (scrollOffsetX <= rect.left) {
				firstItem = i;
				break;
			}
		}

		if (firstItem < 0) {
			this.logInfo("getVisualFirstCompleteItem(): this is error! not found!");
			return -1;
		}

		return firstItem + this.mDispStartIndex;
	}

	/**
	 * 获取起始可视候选词(可能位于左边边框上)
	 */
	private int getVisualFirstItem() {
		if (this.mTextRects == null || this.mTextRects.size() <= 0) {
			this.logDebug("getVisualFirstItem(): mTextRects is error! ");
			return -1;
		}

		int scrollOffsetX = this.getScrollX(); // 加上滚动偏移
		int firstItem = -1;

		for (int i = 0; i < this.mTextRects.size(); ++i) {
			RectF rect = this.mTextRects.get(i);
			// 判断是否超出X轴左边边框
			if (scrollOffsetX < rect.left) {
				firstItem = (i - 1);
				firstItem = firstItem >= 0 ? firstItem : 0;
				break;
			} else if (rect.left <= scrollOffsetX && scrollOffsetX <= rect.right) // 判断是否落入到此元素区域上
			{
				firstItem = i;
				break;
			}
		}

		if (firstItem < 0) {
			this.logInfo("getVisualFirstItem(): this is error! not found!");
			return -1;
		}

		return firstItem + this.mDispStartIndex;
	}

	/**
	 * 获取第一个(完整)可视候选词,但是是居中位置的元素(整个区域)
	 */
	private int getVisualFirstWholeItem() {
		if (this.mTextRects == null || this.mTextRects.size() <= 0) {
			this.logDebug("getVisualFirstWholeItem(): mTextRects is error! ");
			return -1;
		}

		int scrollOffsetX = this.getScrollX(); // 加上滚动偏移
		int retVal = -1;

		for (int i = 0; i < this.mTextRects.size(); ++i) {
			RectF rect = this.mTextRects.get(i);
			// 判断是否超出X轴左边边框
			if (scrollOffsetX < rect.left) {
				retVal = i;
				break;
			} else if (rect.left <= scrollOffsetX && scrollOffsetX <= rect.right) // 判断是否落入到此元素区域上
			{
				retVal = i;
				/*
				 * 如果此项右边未越过窗口中心X,取下一个,否则,取此项
				 */
				retVal = retVal + 1; // 取下一个
				int center_x = this.getScrollX() + this.getWidth() / 2;
				if (!(retVal < this.mTextRects.size() && rect.right < center_x)) {
					retVal = retVal - 1; // 恢复原值
				}
				break;
			}
		}

		if (retVal < 0) {
			this.logInfo("getVisualFirstWholeItem(): this is error! not found!");
			return -1;
		}

		return retVal + this.mDispStartIndex;
	}

	/**
	 * 获取倒数第一个可视候选词(可能位于右边边框上)
	 */
	private int getVisualLastItem() {
		if (this.mTextRects == null || this.mTextRects.size() <= 0) {
			this.logDebug("getVisualLastItem(): mTextRects is error! ");
			return -1;
		}

		int scrollOffsetX = this.getScrollX() + this.getWidth(); // 加上滚动偏移
		int retVal = -1;

		for (int i = 0; i < this.mTextRects.size(); ++i) {
			RectF rect = this.mTextRects.get(i);
			// 判断是否超出X轴右边边框的
			if (scrollOffsetX < rect.left) {
				retVal = i - 1;
				retVal = (retVal >= 0 ? retVal : 0);
				break;
			} else if (rect.left <= scrollOffsetX && scrollOffsetX <= rect.right) {
				retVal = i;
				break;
			}
		}

		// 未找到时取最后一项
		if (retVal == -1) {
			retVal = this.mTextRects.size() - 1;
		}

		return retVal + this.mDispStartIndex;
	}

	/**
	 * 获取倒数第一个完整候选可视候选词
	 */
	private int getVisualLastWholeItem() {
		if (this.mTextRects == null || this.mTextRects.size() <= 0) {
			this.logDebug("getVisualLastWholeItem(): mTextRects is error! ");
			return -1;
		}

		int scrollOffsetX = this.getScrollX() + this.getWidth(); // 加上滚动偏移,即最右边位置
		int retVal = 0;
		this.logDebug("getVisualLastWholeItem: x = " + scrollOffsetX + ", getWidth() = " + this.getWidth()
				+ ", getScrollX() = " + this.getScrollX());

		int i = 0;
		for (i = 0; i < this.mTextRects.size(); ++i) {
			RectF rect = this.mTextRects.get(i);
			// 判断是否超出X轴右边边框的
			if (scrollOffsetX < rect.left) {
				retVal = i - 1;
				retVal = retVal >= 0 ? retVal : 0;
				break;
			} else if (rect.left <= scrollOffsetX && scrollOffsetX <= rect.right) {
				retVal = i - 1;

				// 此项左边越过窗口中心X时取前一个,否则取此项
				int center_x = this.getScrollX() + this.getWidth() / 2;
				if (!(retVal >= 0 && rect.left > center_x)) {
					retVal = i;
				}
				break;
			}
		}

		if (i == this.mTextRects.size()) // 超出
		{
			retVal = this.mTextRects.size() - 1;
		}

		return retVal + this.mDispStartIndex;
	}

	private void resetScrollX() {
		this.logDebug("resetScrollX()");
		// Scrolls horizontally back to 0 while keeping the vertical scroll.
		this.scrollBy(-this.getScrollX(), 0);
	}

	/*
	 * 确保被选中的项目在可视范围内 在某些情况下,选择项目跑到范围外面去,需要将其移动进来
	 */
	private boolean selectedMoveToVisual() {
		if (!this.selectPending) {
			return false;
		}

		this.selectPending = false;
		int visualFirstWholeItem = this.getVisualFirstWholeItem();
		int visualLastWholeItem = this.getVisualLastWholeItem();
		this.logDebug("selectedMoveToVisual: visualFirstWholeItem = " + visualFirstWholeItem
				+ ", visualLastWholeItem = " + visualLastWholeItem + ", mSelectTextIndex = " + this.mSelectTextIndex);

		if (visualFirstWholeItem == -1 || visualLastWholeItem == -1) {
			return false;
		}

		if (this.mSelectTextIndex >= visualFirstWholeItem && this.mSelectTextIndex <= visualLastWholeItem) {
			return false;
		}

		// 额外处理的话
		if (this.mSelectTextIndex < visualFirstWholeItem) {
			this.mSelectTextIndex = visualFirstWholeItem;
		} else {
			this.mSelectTextIndex = visualLastWholeItem;
		}

		return true;
	}

	/**
	 * Linear search from size 1 for the largest integer size whose font height stays below the
	 * inner height, measured with a fresh Paint that has the default typeface; 0 means not even
	 * size 1 fits, and updateTextSize then skips the clamp.
	 */
	private void computeMaxTextSize() {
		int h = this.getMeasuredHeight();
		int hPadding = this.getPaddingTop() + this.getPaddingBottom();
		int maxHeight = h - hPadding;

		Paint pnt = new Paint();
		pnt.setAntiAlias(true);
		int lastSize = 0;
		for (int currentSize = 1;; lastSize = currentSize++) {
			pnt.setTextSize(currentSize);
			Paint.FontMetricsInt fm = pnt.getFontMetricsInt();
			if ((fm.bottom - fm.top) >= maxHeight) {
				break;
			}
		}

		this.maxTextSize = lastSize;
	}

	/**
	 * Aims for a font height between 70% and 100% of the inner height, starting from 35 px.
	 * Example: inner height 100 means 35 px is kept if its height is between 70 and 100; otherwise
	 * the size is raised until it reaches 70, or searched from 1 for the largest size below 100.
	 */
	private void fitTextSizeToHeight() {
		int h = this.getMeasuredHeight();
		int hPadding = this.getPaddingTop() + this.getPaddingBottom();
		int maxHeight = h - hPadding;
		float minHeight = maxHeight * 0.7f;

		this.mPaint.setTextSize(35);
		Paint.FontMetricsInt fm = this.mPaint.getFontMetricsInt();
		// A height exactly equal to the 70% mark fails both tests and goes to the shrinking
		// search.
		if (((fm.bottom - fm.top) > minHeight) && ((fm.bottom - fm.top) < maxHeight)) {
			return;
		}

		if ((fm.bottom - fm.top) < minHeight) {
			for (int currentSize = 35;; ++currentSize) {
				this.mPaint.setTextSize(currentSize);
				fm = this.mPaint.getFontMetricsInt();
				if ((fm.bottom - fm.top) >= minHeight) {
					return;
				}
			}
		} else {
			int lastSize = 0;
			for (int currentSize = 1;; lastSize = currentSize++) {
				this.mPaint.setTextSize(currentSize);
				fm = this.mPaint.getFontMetricsInt();
				if ((fm.bottom - fm.top) >= maxHeight) {
					break;
				}
			}

			this.mPaint.setTextSize(lastSize);
			return;
		}
	}

	/**
	 * The array is stored as given. Selection and window return to the start now, but the scroll
	 * is reset in the next onDraw because scrollToEnd needs the first entry's rect, which only
	 * exists after layout.
	 */
	public void setCandidates(String[] textList, final boolean scrollToEnd, final boolean showFirstHint) {
		this.mTextList = textList;
		this.resetState();
		this.invalidate();
		// 滚动位置在下次绘制时重置
		this.scrollResetPending = true;
		this.scrollToEnd = scrollToEnd;
		this.showFirstHintIcon = showFirstHint;
	}

	/**
	 * Runs on each frame: while a fling is active it applies the Scroller position and marks the
	 * selection for clamping; after that it recentres the window, and in both cases the selection
	 * is pulled into view.
	 */
	@Override
	public void computeScroll() {
		this.logDebug("computeScroll() getScrollX() = " + this.getScrollX());
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			this.selectPending = true;
		} else {
			this.moveVisualCandidatesToViewCenter(); // 移动可视区域的元素位于视图中心(整个元素的中心)
		}

		this.selectedMoveToVisual(); // 确保被选中的项目在可视范围内
	}

	/*
	 * 获取主中文的位置,返回完整(整个元素可视)可视元素的索引
	 */
	public int getActiveCandiatePos() {
		int visualFirstCompleteItem = this.getVisualFirstCompleteItem();
		if (visualFirstCompleteItem < 0 || visualFirstCompleteItem >= this.mTextList.length) {
			visualFirstCompleteItem = 0;
		}
		return visualFirstCompleteItem;
	}

	public String getSelectedText() {
		if (this.mTextList == null || this.mSelectTextIndex < 0 || this.mSelectTextIndex >= this.mTextList.length) {
			return null;
		}
		return this.mTextList[this.mSelectTextIndex];
	}

	/**
	 * Rebuilds the rects and draws in one pass. The highlight is drawn only while a touch is down,
	 * using the drawable if one is set or otherwise a filled rect in highlightBgColor.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		this.mTextRects.removeAllElements();
		this.maxScrollX = 0;
		if (this.mTextList == null || this.mTextList.length <= 0) {
			return;
		}

		Paint.FontMetricsInt fm = this.mPaint.getFontMetricsInt();
		int offX = this.getPaddingLeft();
		// 垂直居中
		int offY = 0 - fm.top + (this.getMeasuredHeight() - (fm.bottom - fm.top)) / 2;
		if (this.mDispStartIndex < 0) {
			this.logInfo("onDraw(): mDispStartIndex is error! mDispStartIndex = " + this.mDispStartIndex);
			this.mDispStartIndex = 0;
		} else if (this.mDispStartIndex >= this.mTextList.length) {
			this.logInfo("onDraw(): mDispStartIndex is error! mDispStartIndex = " + this.mDispStartIndex
					+ ", mTextList.length = " + this.mTextList.length);
			this.mDispStartIndex = this.mTextList.length - this.mDispCount;
		}

		int endIndex = (this.mDispStartIndex + this.mDispCount);
		if (endIndex > this.mTextList.length) {
			endIndex = this.mTextList.length;
		}

		this.logDebug("onDraw(): mDispStartIndex = " + this.mDispStartIndex);
		for (int i = this.mDispStartIndex; i < endIndex; i++) {
			int x = offX + ((i == this.mDispStartIndex) ? this.mTextSpace / 2 : this.mTextSpace);
			int y = offY;

			String now_str = this.mTextList[i];
			int currentWidth = (int) this.mPaint.measureText(now_str);

			if (this.mTextRects.size() < (i - this.mDispStartIndex + 1)) {
				this.mTextRects.add(new RectF());
			}

			RectF rect = this.mTextRects.elementAt(i - this.mDispStartIndex);
			rect.set(x - this.mTextSpace / 2, 0, x + currentWidth + this.mTextSpace / 2, this.getMeasuredHeight());
			offX = x + currentWidth;

			int selectIndex = this.mSelectTextIndex - this.mDispStartIndex;
			if (i == this.mSelectTextIndex && selectIndex < this.mTextRects.size()) {
				if (this.highlightVisible) {
					if (this.mHightLightDrawable != null) {
						RectF selectedRect = this.mTextRects.get(selectIndex);
						// draw drawable
						this.mHightLightDrawable.setBounds((int) selectedRect.left, (int) selectedRect.top,
								(int) selectedRect.right, (int) selectedRect.bottom);
						this.mHightLightDrawable.draw(canvas);
					} else {
						RectF selectedRect = this.mTextRects.get(selectIndex);
						this.mPaint.setColor(this.highlightBgColor);
						canvas.drawRect(selectedRect, this.mPaint);
					}
				}

				// 如果是选中项目文字,变成不同颜色
				this.mPaint.setColor(this.selectedTextColor);
			} else {
				this.mPaint.setColor(this.textColor);
			}
			canvas.drawText(now_str, x, y, this.mPaint);

			// The hint icon goes only beside absolute entry 0 when that text is not blank; on
			// screens at least 1080 px wide the bitmap is scaled to 63 by 51.
			if (i == 0 && this.showFirstHintIcon && !StringUtils.isBlank(now_str)) {
				Paint p = new Paint();
				p.setStyle(Paint.Style.STROKE);
				p.setAntiAlias(true);
				p.setColor(this.selectedTextColor);
				p.setTextSize(20);
				Bitmap bitmap = ResourceBitmapLoader.loadBitmapById(mContext, R.drawable.ic_tip);
				if (imeConfig.getScreenWidth() >= 1080) {
					bitmap = ResourceBitmapLoader.scaleBitmapToFit(bitmap, 63, 51);
				}

				canvas.drawBitmap(bitmap, currentWidth + 5, -4, p);
			}
		}

		offX += this.mTextSpace;
		this.maxScrollX = offX - this.getWidth();
		this.logDebug("onDraw() mMaxScrollX = " + this.maxScrollX + ", xPos = " + offX);
		if (this.maxScrollX < 0) {
			this.maxScrollX = 0;
		}

		// 候选词更新后调整滚动位置
		if (this.scrollResetPending) {
			this.scrollResetPending = false;
			if (this.scrollToEnd && this.mTextRects != null && this.mTextRects.size() > 0) {
				RectF rect = this.mTextRects.get(0);
				int totalWidth = this.getWidth();
				if (rect.right > totalWidth) {
					this.scrollTo((int) rect.right - totalWidth, 0); // 滚动到第一个导致其右边看不见的位置
					return; // 直接返回了,因为上面已经移动了
				}
			}
			this.resetScrollX();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int oldWidth = this.getMeasuredWidth();
		int oldHeight = this.getMeasuredHeight();

		int w = View.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = View.getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
		this.setMeasuredDimension(w, h);

		if (oldWidth != this.getMeasuredWidth() || oldHeight != this.getMeasuredHeight()) {
			this.updateTextSize();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * DOWN picks the nearest entry, shows its balloon, turns on the highlight and arms the
	 * long-press timer. MOVE drags within 0 and maxScrollX and shifts the window at either end. UP
	 * delivers a tap, or flings or recentres after a drag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.mTextList == null || this.mTextList.length <= 0) {
			return super.onTouchEvent(event);
		}

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		this.addVelocityMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!this.scroller.isFinished()) // Check the flinging
			{
				this.scroller.abortAnimation();
			}

			this.lastTouchX = x;
			this.downTouchX = x;

			this.mSelectTextIndex = this.mapToCandidateIndex(x, y);
			if (this.mSelectTextIndex >= 0) {
				this.showBalloon(this.mSelectTextIndex, true);
			}

			this.highlightVisible = true;
			this.touchHeld = true;
			this.longPressFired = false;
			this.repeater.cancel();
			this.repeater.schedule();
			break;

		case MotionEvent.ACTION_MOVE:
			if (this.maxScrollX > 0) {
				float lastDistanceX = this.lastTouchX - x;
				int scrollOffsetx = (int) lastDistanceX;

				// Clamp example: scrollX 500, maxScrollX 520, finger moved 40 left gives 40,
				// clamped to 20, which hits the right end.
				if (this.getScrollX() + scrollOffsetx < 0) {
					scrollOffsetx = -this.getScrollX();
				} else if (this.getScrollX() + scrollOffsetx > this.maxScrollX) {
					scrollOffsetx = this.maxScrollX - this.getScrollX();
				}

				// 如果滑动到了边界,移动显示起始位置
				if (scrollOffsetx == (this.maxScrollX - this.getScrollX())) {
					int needScrollWidthNext = this.MoveDispStartIndexToNext(this.scrollStep);
					if (needScrollWidthNext != 0) {
						scrollOffsetx -= needScrollWidthNext; // 调整偏移量
					}
				} else if (scrollOffsetx == -this.getScrollX()) {
					int needScrollWidthPre = this.MoveDispStartIndexToPre(this.scrollStep);
					if (needScrollWidthPre != 0) {
						scrollOffsetx += needScrollWidthPre;
					}
				}
				this.lastTouchX = x;

				if (this.mSelectTextIndex >= 0 && !this.isTouchOnSelected(x, y)) {
					this.hideBalloon();
				}

				// The balloon is hidden once the finger has travelled more than one character
				// width from the down point.
				if (this.isMovedBeyondCharWidth(Math.abs(x - this.downTouchX))) {
					this.hideBalloon();
				}

				this.scrollBy(scrollOffsetx, 0); // perform the scroll
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
		// CANCEL shares UP's clean-up but never delivers a tap selection. The repeater is
		// cancelled before touchHeld is cleared.
		case MotionEvent.ACTION_UP:
			this.repeater.cancel();
			this.touchHeld = false;

			this.upTouchX = x;

			this.highlightVisible = false;

			// A long press has already been reported, so neither a tap nor a fling follows.
			if (!this.longPressFired) {
				this.selectedMoveToVisual(); // 确保被选中的项目在可视范围内
				boolean fitUpDownRange = this.isMovedBeyondCharWidth(Math.abs(this.upTouchX - this.downTouchX));
				// Only a real UP within one character width of the down point selects; CANCEL and
				// longer drags go to the fling branch.
				if (!fitUpDownRange && action == MotionEvent.ACTION_UP && this.mSelectTextIndex >= 0 && this.mSelectTextIndex < this.mTextList.length) {
					if (this.listener != null) {
						this.listener.onCandidateSelected(this.mSelectTextIndex,
								this.mTextList[this.mSelectTextIndex], this.longPressFired);
					}
				} else // 用于显示滑动的效果
				{
					// Velocity is in pixels per second, capped at the system maximum; it is
					// negated for the fling because a finger moving right means the scroll goes
					// left.
					this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
					int initialVelocity = (int) this.velocityTracker.getXVelocity();
					if (Math.abs(initialVelocity) > this.minFlingVelocity) {
						// Makes computeScroll clamp the selection into view as the fling runs and
						// when it ends.
						this.selectPending = true; // 用于指定结束滑动时选择哪个元素
						this.flingScroll(-initialVelocity);
					} else {
						this.moveVisualCandidatesToViewCenter(); // 移动可视区域的元素位于视图中心(整个元素的中心)
					}
				}
			}

			this.longPressFired = false;
			this.hideBalloon();
			this.recycleVelocityTracker();
			break;

		default:
			return super.onTouchEvent(event);
		}
		// Redraws so that the highlight turned on at DOWN or off at UP shows up.
		this.invalidate();

		return true;
	}

	public void setDispBalloonHint(boolean enableHint) {
		this.balloonEnabled = enableHint;
	}

	public void setHightLightBgColor(int color) {
		this.highlightBgColor = color;
	}

	/**
	 * Replaces any drawable set earlier; onDraw falls back to a filled rect only while this is
	 * null.
	 */
	public void setHightLightDrawable(int resId) {
		this.mHightLightDrawable = this.mContext.getResources().getDrawable(resId);
	}

	public void setHightLightDrawable(Drawable drawable) {
		this.mHightLightDrawable = drawable;
	}

	public void setListener(OnCandidateListener listener) {
		this.listener = listener;
	}

	public void setSelectedTextColor(int color) {
		this.selectedTextColor = color;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	/**
	 * Turns off automatic sizing, so later size changes only clamp this size down to the largest
	 * size that fits the height.
	 */
	public void setTextFontSize(float pixel) {
		if (pixel <= 0) {
			return;
		}

		this.autoTextSize = false;
		this.mPaint.setTextSize(pixel);
	}

	// 设置项间距
	public void setTextSpace(int textSpace) {
		if (textSpace <= 0) {
			return;
		}

		this.mTextSpace = textSpace;
	}

	public void setTypeface(Typeface typeface) {
		if (typeface != null && this.mPaint.getTypeface() != typeface) {
			this.mPaint.setTypeface(typeface);
		}
	}

	/**
	 * The balloon is a separate popup, so it is dismissed explicitly when the bar is hidden.
	 */
	@Override
	public void setVisibility(int visibility) {
		if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
			this.hideBalloon();
		}
		super.setVisibility(visibility);
	}

	private int maxTextSize;
	private boolean autoTextSize;
	private LongPressRepeater repeater;
	/**
	 * Written by the touch handler and read by the long-press runnable.
	 */
	private volatile boolean touchHeld = false;
	private boolean longPressFired = false;
	private OnCandidateListener listener;
	private Paint mPaint;
	private BalloonPopup mBalloonHint;
	private boolean balloonEnabled = false;
	private int[] balloonLocation = new int[2];
	private int balloonTextColor;
	private int textColor;
	private int selectedTextColor;
	private int highlightBgColor;

	/**
	 * Pixel gap between entries; each rect includes half of it on each side.
	 */
	private int mTextSpace;
	private String[] mTextList;
	private int mSelectTextIndex;

	/**
	 * Rects for the laid-out window only, in content coordinates; element j belongs to candidate
	 * mDispStartIndex + j.
	 */
	private Vector<RectF> mTextRects;

	private int mDispStartIndex;
	private int mDispCount;
	private String mDemoText;

	private Drawable mHightLightDrawable;

	private float lastTouchX;
	private Scroller scroller; // 滑动器
	private VelocityTracker velocityTracker; // 速度记录器
	/**
	 * Number of entries the window shifts when a drag reaches either end, one third of mDispCount.
	 */
	private int scrollStep;
	private int maxFlingVelocity; // 最大可滑动速度
	private int minFlingVelocity; // 最小可滑动速度
	/**
	 * Set by flings and by ACTION_UP; cleared by selectedMoveToVisual the first time it runs
	 * afterwards.
	 */
	private boolean selectPending;
	/**
	 * Largest allowed horizontal scroll for the current window; 0 means the strip fits and
	 * dragging does nothing.
	 */
	private int maxScrollX;
	private boolean highlightVisible;
	private boolean scrollResetPending;
	private boolean scrollToEnd;
	private boolean showFirstHintIcon = false;

	private Context mContext;
	private ImeDimensions imeConfig;
	private float downTouchX;
	private float upTouchX;
}
