/*
 * Shows a small popup that takes no touches and needs no input method, drawing either a centered
 * icon or one line of text on a semi-transparent background, placed relative to an anchor view.
 * Callers set content through the set...AndMeasure methods, which size the popup from the inner
 * view's measurement plus the background's padding, then show, move or dismiss it at once or after
 * a delay. Delays go through a single DelayedAction, so at most one show, update or dismiss is
 * queued and each new request cancels the previous one. Positions are relative to the anchor and
 * get the anchor's window location added when the action runs.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mellarix.framework.utils.LogUtils;

public class BalloonPopup extends PopupWindow
{
	private static final String LOG_TAG = BalloonPopup.class.getCanonicalName();
	private Context context;
	/**
	 * Padding reported by the current background drawable, all zero when there is none;
	 * measureContent adds it to the popup's size.
	 */
	private Rect padding = new Rect();
	/**
	 * Scratch array for the anchor's window location, overwritten by every positioning call.
	 */
	private int[] location = new int[2];
	private DelayedAction delayedAction;
	private View anchor;
	ContentView contentView;
	/**
	 * MeasureSpec mode used for both dimensions when measuring the content view; with EXACTLY the
	 * content view takes maxWidth and maxHeight as they are.
	 */
	private int measureMode;

	/**
	 * The visible background is drawn by the content view through setContentDrawable, so the
	 * popup's own background stays transparent.
	 */
	public BalloonPopup(Context context, View anchor, int measureMode)
	{
		super(context);
		this.context = context;
		this.anchor = anchor;
		this.measureMode = measureMode;
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setTouchable(false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.contentView = new ContentView(context);
		contentView.setClickable(false);
		setContentView(contentView);
		delayedAction = new DelayedAction();
	}

	/**
	 * Sets the popup size to the measured content plus the background padding; e.g. content
	 * measured 80x40 with padding 6 left, 6 right, 4 top and 8 bottom gives 92x52. PopupWindow
	 * applies a new size at the next show or update.
	 */
	private void measureContent(int maxWidth, int maxHeight)
	{
		int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, this.measureMode);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, this.measureMode);
		this.contentView.measure(widthSpec, heightSpec);
		int oldWidth = this.getWidth();
		int realWidth = this.contentView.getMeasuredWidth() + this.getContentPaddingLeft() + this.getContentPaddingRight();
		int realHeight = this.contentView.getMeasuredHeight() + this.getContentPaddingTop()
				+ this.getContentPaddingBottom();
		int newWidth = realWidth;
		int height = realHeight;
		this.setWidth(newWidth);
		this.setHeight(height);
		if (!this.isShowing() || (oldWidth - newWidth) > 1)
		{
			return;
		}
		newWidth -= oldWidth;
	}

	/**
	 * Drops any queued show, update or dismiss without running it.
	 */
	public void cancelPending()
	{
		if (this.delayedAction.isPending())
		{
			this.delayedAction.cancel();
		}
	}

	/**
	 * A pending show or update is cancelled and, when delay is not zero, run at once so the popup
	 * reaches that state before the dismiss takes the single queue slot; with delay exactly 0 it
	 * is just dropped. Delay 0 or less dismisses now, otherwise a dismiss is queued.
	 */
	public void dismissAfter(long delay)
	{
		if (this.delayedAction.isPending())
		{
			this.delayedAction.cancel();
			int nPendingAction = this.delayedAction.getAction();
			if (0 != delay && 2 != nPendingAction)
			{
				this.delayedAction.run();
			}
		}
		if (delay <= 0)
		{
			this.dismiss();
		}
		else
		{
			this.delayedAction.schedule(delay, 2, null, -1, -1);
		}
	}

	public int getContentPaddingBottom()
	{
		return this.padding.bottom;
	}

	public int getContentPaddingLeft()
	{
		return this.padding.left;
	}

	public int getContentPaddingRight()
	{
		return this.padding.right;
	}

	public int getContentPaddingTop()
	{
		return this.padding.top;
	}

	/**
	 * The drawable becomes the balloon's background on the content view, not the PopupWindow
	 * background.
	 */
	public void setBackgroundResource(int resId)
	{
		Drawable drawable = context.getResources().getDrawable(resId);
		setContentDrawable(drawable);
	}

	/**
	 * Passing the drawable already set returns early and keeps the padding. Otherwise the alpha is
	 * set to 200 of 255 and the drawable's padding is copied; null resets padding to zero. Call it
	 * before the set...AndMeasure methods so the new padding counts in the popup size.
	 */
	public void setContentDrawable(Drawable drawable)
	{
		if (this.contentView.getBackground() == drawable)
		{
			return;
		}
		this.contentView.setBackgroundDrawable(drawable);
		if (drawable != null)
		{
			this.contentView.getBackground().setAlpha(200);
			drawable.getPadding(this.padding);
			return;
		}
		this.padding.set(0, 0, 0, 0);
	}

	/**
	 * Added on both sides of the desired width at the next measure.
	 */
	public void setContentPadding(int paddingHorizontal)
	{
		contentView.setHorizontalPadding(paddingHorizontal);
	}

	/**
	 * setDrawable does not clear the text, but drawing and measuring check the icon first, so it
	 * wins.
	 */
	public void setDrawableAndMeasure(Drawable drawable, int maxWidth, int maxHeight)
	{
		this.contentView.setDrawable(drawable);
		this.measureContent(maxWidth, maxHeight);
	}

	/**
	 * setText clears any icon, so text shows until another drawable is set.
	 */
	public void setTextAndMeasure(String content, float textSize, boolean isBold, int textColor, int maxWidth, int maxHeight)
	{
		this.contentView.setText(content, textSize, isBold, textColor);
		this.measureContent(maxWidth, maxHeight);
	}

	/**
	 * point is relative to the anchor; e.g. point (10, -50) with the anchor at (0, 800) in its
	 * window shows the popup at (10, 750). The delayed path copies point into its own array, so
	 * the caller may reuse it.
	 */
	public void showAtPointAfter(long delay, int[] point)
	{
		if (this.delayedAction.isPending())
		{
			this.delayedAction.cancel();
		}
		if (delay <= 0)
		{
			this.anchor.getLocationInWindow(this.location);
			this.showAtLocation(this.anchor, 51, point[0]
					+ this.location[0], point[1]
							+ this.location[1]);
		}
		else
		{
			this.delayedAction.schedule(delay, 1, point, -1, -1);
		}
	}

	/**
	 * Does nothing while the parent has no window token, and logs any exception from the platform
	 * call instead of throwing it.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		if (parent.getWindowToken() == null)
		{
			return;
		}
		try
		{
			super.showAtLocation(parent, gravity, x, y);
		}
		catch (Exception e)
		{
			LogUtils.logThrowable(LOG_TAG, e);
		}
	}

	/**
	 * Invalidates first so changed text or icon is redrawn even when position and size stay the
	 * same.
	 */
	public void updateAfter(long delay, int[] position, int width, int height)
	{
		this.contentView.invalidate();
		if (this.delayedAction.isPending())
		{
			this.delayedAction.cancel();
		}
		if (delay <= 0)
		{
			this.anchor.getLocationInWindow(this.location);
			this.update(position[0]
					+ this.location[0], position[1]
							+ this.location[1], width, height);
		}
		else
		{
			this.delayedAction.schedule(delay, 3, position, width, height);
		}
	}

	/**
	 * This and the methods below up to prepare only forward to the methods above.
	 */
	public void delayedDismiss(long delay)
	{
		dismissAfter(delay);
	}

	public void delayedShow(long delay, int[] point)
	{
		showAtPointAfter(delay, point);
	}

	public void delayedUpdate(long delay, int[] position, int width, int height)
	{
		updateAfter(delay, position, width, height);
	}

	public void setBalloonIcon(Drawable drawable, int maxWidth, int maxHeight)
	{
		setDrawableAndMeasure(drawable, maxWidth, maxHeight);
	}

	public void setBalloonText(String content, float textSize, boolean isBold, int textColor, int maxWidth, int maxHeight)
	{
		setTextAndMeasure(content, textSize, isBold, textColor, maxWidth, maxHeight);
	}

	public void setBalloonBackground(Drawable drawable)
	{
		setContentDrawable(drawable);
	}

	public void setBalloonBackgroundResource(int resId)
	{
		setBackgroundResource(resId);
	}

	public void prepare()
	{
		cancelPending();
	}

	/**
	 * Draws the balloon content: an icon centered at its intrinsic size, or else one line of text
	 * centered and shrunk to fit the width.
	 */
	private class ContentView extends View
	{
		private Paint paint;
		/**
		 * Metrics for the paint's current text size, refreshed in setText and again in onDraw
		 * after shrinking.
		 */
		private Paint.FontMetricsInt fontMetrics;
		private String text;
		private Drawable drawable;
		private int verticalPadding;
		private int horizontalPadding;
		private int textColor = Color.BLACK;

		public ContentView(Context context)
		{
			super(context);

			this.paint = new Paint();
			this.paint.setColor(this.textColor);
			this.paint.setAntiAlias(true);
			this.paint.setFakeBoldText(true);
			this.fontMetrics = this.paint.getFontMetricsInt();
			this.horizontalPadding = 0;
		}

		public void setHorizontalPadding(int paddingHorizontal)
		{
			this.horizontalPadding = paddingHorizontal;
		}

		public void setDrawable(Drawable d)
		{
			this.drawable = d;
		}

		/**
		 * Metrics are read again because they depend on the new size and bold setting.
		 */
		public void setText(String content, float textSize, boolean isBold, int textColor)
		{
			this.drawable = null;
			this.text = content;
			this.paint.setTextSize(textSize);
			this.paint.setFakeBoldText(isBold);
			this.paint.setColor(textColor);
			Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
			this.fontMetrics = fontMetrics;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			float contentWidth;
			int VWidth = this.getWidth();
			int VHeight = this.getHeight();
			if (this.drawable != null)
			{
				// Centers the icon at its intrinsic size; e.g. width 101 and icon width 40 give
				// left 30, right 31 and bounds 30 to 70, the odd pixel going right.
				int left = (VWidth - this.drawable.getIntrinsicWidth()) / 2;
				int right = VWidth - this.drawable.getIntrinsicWidth() - left;
				int top = (VHeight - this.drawable.getIntrinsicHeight()) / 2;
				int bottom = VHeight - this.drawable.getIntrinsicHeight() - top;
				this.drawable.setBounds(left, top, VWidth - right, VHeight - bottom);
				this.drawable.draw(canvas);
			} else if (this.text != null)
			{
				contentWidth = this.paint.measureText(this.text);
				// Width less the view padding; nothing is drawn when no width remains.
				if ((VWidth -= this.getPaddingLeft() + this.getPaddingRight()) > 0)
				{
					// shrink the text size until the text fits the available width
					float textSize = this.paint.getTextSize();
					// Each pass lowers the size by 1, never below 0, until the text fits; e.g.
					// text measuring 130 at size 20 in 100 pixels steps down until it measures 100
					// or less. The smaller size stays in paint until setText sets a new one.
					do
					{
						if (!((contentWidth = this.paint.measureText(this.text)) > (float) VWidth))
							break;
						textSize = (textSize -= 1.0f) < 0.0f ? 0.0f : textSize;
						this.paint.setTextSize(textSize);
					}
					while (true);
					// Now the left edge that centers the text inside the padded width.
					contentWidth = ((float) VWidth - contentWidth) / 2.0f + (float) this.getPaddingLeft();
					this.fontMetrics = this.paint.getFontMetricsInt();
					// Baseline that centers the line box; e.g. height 60, top -20 and bottom 5
					// give (60 - 25) / 2 + 20 = 37.5.
					float y = ((float) VHeight - (float) (this.fontMetrics.bottom - this.fontMetrics.top)) / 2.0f - (float) this.fontMetrics.top;
					canvas.drawText(this.text, contentWidth, y, this.paint);
				}

			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int hegithMeasureSpec)
		{
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(hegithMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(hegithMeasureSpec);
			// An EXACTLY width takes both spec sizes as given, whatever the height mode.
			if (widthMode == MeasureSpec.EXACTLY)
			{
				this.setMeasuredDimension(widthSize, heightSize);
				return;
			}

			// Desired size is the view padding, the horizontal padding on both sides, and the
			// icon's intrinsic size or the text width and line height.
			int desiredWidth = this.getPaddingLeft() + this.getPaddingRight() + this.horizontalPadding * 2;
			int desiredHeight = this.getPaddingTop() + this.getPaddingBottom() + this.verticalPadding * 2;
			if (this.drawable != null)
			{
				desiredWidth += this.drawable.getIntrinsicWidth();
				desiredHeight += this.drawable.getIntrinsicHeight();
			} else if (this.text != null)
			{
				desiredWidth += (int) this.paint.measureText(this.text);
				desiredHeight += this.fontMetrics.bottom - this.fontMetrics.top;
			}
			// With AT_MOST a positive spec size is kept; in other modes it is kept only when
			// larger than the desired size.
			if (widthSize <= 0 || (widthSize <= desiredWidth && widthMode != MeasureSpec.AT_MOST))
			{
				widthSize = desiredWidth;
			}
			int measuredHeight = heightSize;
			if (heightSize <= 0 || (heightSize <= desiredHeight && heightMode != MeasureSpec.AT_MOST))
			{
				measuredHeight = desiredHeight;
			}
			// Width is capped at the display width less the view padding, whatever the mode.
			int maxWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - this.getPaddingLeft() - this.getPaddingRight();
			if (widthSize > maxWidth)
			{
				widthSize = maxWidth;
			}
			this.setMeasuredDimension(widthSize, measuredHeight);
		}
	}

	/**
	 * Holds one queued action with its position and size and posts itself to the Handler of the
	 * thread that created the popup.
	 */
	private class DelayedAction extends Handler implements Runnable
	{
		private int action;
		private int width;
		private int height;
		private boolean pending;
		private int[] position;

		public DelayedAction()
		{
			this.position = new int[2];
			this.pending = false;
		}

		public int getAction()
		{
			return this.action;
		}

		public void schedule(long delay, int action, int[] position, int width, int height)
		{
			this.action = action;
			// Dismiss passes no position, so position is copied only for show and update.
			if (2 != action)
			{
				this.position[0] = position[0];
				this.position[1] = position[1];
			}
			this.width = width;
			this.height = height;
			this.postDelayed(this, delay);
			this.pending = true;
		}

		public boolean isPending()
		{
			return this.pending;
		}

		/**
		 * Returns whether an action was pending and has been removed.
		 */
		public boolean cancel()
		{
			if (this.pending)
			{
				this.pending = false;
				this.removeCallbacks(this);
				return true;
			}
			return false;
		}

		// 1 = show, 2 = dismiss, 3 = update
		@Override
		public void run()
		{
			switch (this.action)
			{
			default:
				break;
			case 1:
			{
				anchor.getLocationInWindow(location);
				showAtLocation(anchor, 51, position[0] + location[0], position[1] + location[1]);
				break;
			}
			case 2:
			{
				dismiss();
				break;
			}
			case 3:
			{
				anchor.getLocationInWindow(location);
				update(position[0] + location[0], position[1] + location[1], width, height);
				break;
			}
			}

			// Cleared after the action runs, for any action value, so isPending turns false.
			this.pending = false;
		}
	}
}
