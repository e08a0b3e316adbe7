/*
 * A PopupWindow placed relative to an anchor view. Its content comes from createContentView at
 * construction; it is shown, moved and resized at the anchor's window location plus an offset, and
 * it sizes itself by measuring that content. Show, update and dismiss can each run now or after a
 * delay. The inner DelayHandler holds at most one pending action, and each new request first
 * cancels or runs the pending one. Subclasses hook in through onBeforeShow, onRefresh and
 * onDismiss, and key handling runs only when the owner forwards key events.
 */
package com.mellarix.framework.base;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.mellarix.framework.utils.LogUtils;

/**
 * 基础窗口
 */
public abstract class BasePopupWindow extends PopupWindow {

	private String tag;
	protected Context context;
	protected View contentView;
	protected View anchorView;
	/**
	 * Set by measureContent when the measured size differs from the previous window size, and
	 * cleared whenever a size or position is applied.
	 */
	protected boolean changed;
	/**
	 * MeasureSpec modes, such as View.MeasureSpec.EXACTLY, combined with the sizes passed to
	 * measureContent.
	 */
	protected int widthSpec;
	protected int heightSpec;
	protected int[] location = new int[2];

	protected DelayHandler delayHandler;

	public BasePopupWindow(Context context, View anchorView, int widthSpec,
			int heightSpec) {
		super(context);
		tag = this.getClass().getName();
		this.context = context;
		this.anchorView = anchorView;

		this.changed = false;
		this.widthSpec = widthSpec;
		this.heightSpec = heightSpec;

		delayHandler = new DelayHandler();

		// Called from the constructor, so a subclass's createContentView runs before that
		// subclass's own field initializers and constructor body.
		this.contentView = createContentView();

		setContentView(this.contentView);
	}

	protected abstract View createContentView();

	/**
	 * Hook run before the window is shown; by default it refreshes the content.
	 */
	protected void onBeforeShow() {
		onRefresh();
	}

	/**
	 * Hook that re-reads what the content shows from the settings.
	 */
	protected void onRefresh() {
	}

	/**
	 * Hook run when the window is dismissed.
	 */
	protected void onDismiss() {
	}

	/**
	 * Whether the key would be taken by this window. None by default.
	 */
	public boolean canDismissOnKey(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Dismisses the window on the key; true if the key was consumed. None by default.
	 */
	public boolean onBackKeyDismiss(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Not an override, because PopupWindow has no key callbacks; it runs only if the owner
	 * forwards key events to it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return canDismissOnKey(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onBackKeyDismiss(keyCode, event);
	}

	public void dismiss(int delayMillis) {
		dismissDelayed(delayMillis);
	}

	public void updateIfChanged() {
		// update(width, height) needs the shown window; a hidden one gets its size at the next show.
		if (changed && isShowing()) {
			changed = false;
			update(getWidth(), getHeight());
		}
	}

	private void showAtOffset(int[] offset) {
		if (anchorView == null) {
			return;
		}
		changed = false;
		updateIfChanged();
		onBeforeShow();
		anchorView.getLocationInWindow(location);
		// Example: with the anchor at window position (40, 100) and offset (0, 60), the popup's
		// top-left corner is placed at (40, 160).
		showAtLocation(anchorView, Gravity.NO_GRAVITY, offset[0]
				+ location[0], offset[1] + location[1]);
	}

	@Override
	public void dismiss() {
		// When reached from DelayHandler.run the pending flag is still set, so cancel only clears
		// it.
		if (delayHandler.isPending()) {
			delayHandler.cancel();
		}
		super.dismiss();
		onDismiss();
	}

	private void updatePosition(int[] offset, int width, int height) {
		if (anchorView == null || contentView == null) {
			return;
		}
		changed = false;
		contentView.invalidate();
		anchorView.getLocationInWindow(location);
		update(offset[0] + location[0], offset[1] + location[1], width, height);
	}

	public int getContentWidth() {
		if (contentView == null) {
			return 0;
		}
		return contentView.getMeasuredWidth();
	}

	public void measureContent(int width, int height) {
		if (contentView == null) {
			return;
		}
		// For example, width 300 with widthSpec EXACTLY measures the content at exactly 300
		// pixels.
		int measureWidth = View.MeasureSpec.makeMeasureSpec(width, widthSpec);
		int measureHeight = View.MeasureSpec.makeMeasureSpec(height, heightSpec);
		contentView.measure(measureWidth, measureHeight);
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		int newWidth = contentView.getMeasuredWidth();
		int newHeight = contentView.getMeasuredHeight();

		setWidth(newWidth);
		setHeight(newHeight);
		LogUtils.logInfoMessage("--", "showsetSize==" + newHeight);
		// Set only when the measured size differs from the window's previous size;
		// updateIfChanged() then applies the new size.
		changed = ((newWidth != oldWidth) || (newHeight != oldHeight));

		LogUtils.logInfoMessage("--", "showsetSize=" + "mIsChangeWidthOrHeight="
				+ changed);
	}

	/**
	 * 延迟关闭窗口
	 * 
	 * @param delayMillis
	 */
	public void dismissDelayed(long delayMillis) {
		// A pending show or update is not dropped by a later delayed dismiss. For example, with a
		// show pending, dismissDelayed(500) shows the popup at once and schedules the dismiss 500
		// ms later. With a zero delay, or when the pending action is itself a dismiss, the pending
		// action is only cancelled.
		if (delayHandler.isPending()) {
			delayHandler.cancel();
			int mode = delayHandler.getMode();
			if (0 != delayMillis && 2 != mode) {
				delayHandler.run();
			}
		}
		if (delayMillis <= 0) {
			dismiss();
		} else {
			delayHandler.scheduleDismiss(delayMillis);
		}
	}

	public void showAtLocationDelayed(long delayMillis, int[] offset) {
		if (delayHandler.isPending()) {
			delayHandler.cancel();
		}
		LogUtils.logInfoMessage("--", "showDelayedShow==" + offset[1]);
		if (delayMillis <= 0) {
			showAtOffset(offset);
		} else {
			delayHandler.scheduleShow(delayMillis, offset);
		}
	}

	public void updatePositionDelayed(long delayMillis, int[] offset, int width,
			int height) {
		if (this.delayHandler.isPending()) {
			delayHandler.cancel();
		}
		if (delayMillis <= 0) {
			updatePosition(offset, width, height);
		} else {
			delayHandler.scheduleUpdate(delayMillis, offset, width, height);
		}
	}

	protected void logDebug(String text) {
		LogUtils.logInfoMessage(tag, text);
	}

	protected void log(String text) {
		logDebug(text);
	}

	/**
	 * 滞后延迟
	 */
	private class DelayHandler extends Handler implements Runnable {
		/**
		 * 1 shows, 2 dismisses and 3 updates the position; run dispatches on this value.
		 */
		private int mode;
		/**
		 * Holds copies of the offset, so later changes to the caller's array do not move a
		 * scheduled action.
		 */
		private int[] position = new int[2];
		private int width;
		private int height;
		private boolean pending = false;

		public int getMode() {
			return this.mode;
		}

		/**
		 * The no-argument Handler constructor binds to the creating thread's Looper, so each
		 * delayed action runs on the thread that built the popup.
		 */
		public DelayHandler() {
		}

		public void scheduleDismiss(long uptimeMillis) {
			this.mode = 2;
			postDelayed(this, uptimeMillis);
			this.pending = true;
		}

		public void scheduleShow(long uptimeMillis, int[] offset) {
			this.mode = 1;
			this.position[0] = offset[0];
			this.position[1] = offset[1];

			postDelayed(this, uptimeMillis);
			this.pending = true;
		}

		public void scheduleUpdate(long uptimeMillis, int[] offset, int width,
				int height) {
			this.mode = 3;
			this.position[0] = offset[0];
			this.position[1] = offset[1];
			this.width = width;
			this.height = height;

			postDelayed(this, uptimeMillis);
			this.pending = true;
		}

		public boolean isPending() {
			return this.pending;
		}

		public boolean cancel() {
			if (this.pending) {
				this.pending = false;
				removeCallbacks(this);
				return true;
			}
			return false;
		}

		@Override
		public void run() {
			switch (this.mode) {
			case 1:
				showAtOffset(this.position);
				break;
			case 2:
				dismiss();
				break;
			case 3:
				updatePosition(this.position, this.width, this.height);
			}
			// Cleared only after the action has run, so a dismiss started from here still sees
			// pending set.
			this.pending = false;
		}
	}
}
