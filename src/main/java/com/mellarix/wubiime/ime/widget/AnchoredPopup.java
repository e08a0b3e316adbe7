/*
 * Shows a subclass-supplied content view inside a PopupWindow that spans the full display width
 * and the display height less the status bar inset. An AbsoluteLayout holds the children so they
 * can be placed by pixel. A show either places the content at a caller offset from the anchor's
 * screen position, with the inflated key-preview header centered above the anchor and an optional
 * mask over the content, or centers the content alone. The touch interceptor dismisses on a press
 * outside the content's recorded bounds, and shows or dismisses can be deferred through one
 * handler-backed action. measureContent must run before a show, because layout reads measured
 * sizes.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mellarix.framework.utils.LogUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.ImeSettings;

public abstract class AnchoredPopup extends PopupWindow {

	protected Context context;

    // the position anchor
    protected View anchor;
	private ImageView iconView;
	protected View headerView;
	protected AbsoluteLayout container;
    /**
     * MeasureSpec mode used both to measure the content and, through toLayoutSize, for its initial
     * layout params; heightMode works the same way.
     */
    protected int widthMode;
    protected int heightMode;
    /**
     * Touches inside bounds return false so the content handles them; an outside ACTION_DOWN
     * dismisses and is consumed, while other outside actions such as MOVE or UP are not.
     */
    private View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
    	
    	public boolean onTouch(View v, MotionEvent event) {
    		if (contentView == null) return false;
    		int action = event.getAction();
    		int x = (int)event.getX();
    		int y = (int)event.getY();
    		if (bounds != null && bounds.contains(x, y)) {
    			return false;
    		}
     		if (action == MotionEvent.ACTION_DOWN) {
    			dismiss();
    			return true;
    		}
    		return false;
    	}
	};
	/**
	 * Content rectangle in container coordinates, rewritten by each layout pass; it starts empty,
	 * and an empty Rect contains no point, so before the first show every touch counts as outside.
	 */
	protected Rect bounds;
	/**
	 * Recreated on every anchored layout and sized to the content; the centered layout does not
	 * add it.
	 */
	private View maskView;
	
	protected View contentView;
	/**
	 * Runtime class name, so messages logged from a subclass carry the subclass's name.
	 */
	private String tag = getClass().getName();
	
	// mode: 1 = show near anchor, 2 = dismiss, 3 = show centered
	private class DelayedAction extends Handler implements Runnable {
		/**
		 * Only one action is tracked at a time, so every public caller cancels the pending one
		 * before posting another.
		 */
		private int mode;
		private boolean pending;
		private int[] offset = new int[2];
		
		DelayedAction() {
			pending = false;
		}
		
		public int getMode() {
			return mode;
		}
		
		public void postDismiss(long delayMillis) {
			this.mode = 2;
			postDelayed(this, delayMillis);
			this.pending = true;
		}
		
		/**
		 * The offset is copied, so later changes to the caller's array do not move the deferred
		 * show.
		 */
		public void postShowNearAnchor(long delayMillis, int[] offset) {
			this.mode = 1;
			this.offset[0] = offset[0];
			this.offset[1] = offset[1];
			postDelayed(this, delayMillis);
			this.pending = true;
		}
		
		public void postShowCentered(long delayMillis) {
			this.mode = 3;
			postDelayed(this, delayMillis);
			this.pending = true;
		}
		
		public boolean isPending() {
			return pending;
		}
		
		/**
		 * removeCallbacks drops every queued post of this runnable; returns false when nothing was
		 * pending.
		 */
		public boolean cancelPending() {
			if (pending) {
				pending = false;
				removeCallbacks(this);
				return true;
			} else {
				return false;
			}
		}

		/**
		 * pending is cleared after the action, which also covers the forced run that
		 * dismissDelayed makes after cancelling.
		 */
		public void run() {
			switch (mode) {
			case 1: {
				showNearAnchor(offset);
				break;
			}
			case 2: {
				dismiss();
				break;
			}
			case 3: {
				showCentered();
				break;
			}
			}
			pending = false;
		}
	}
	
	protected DelayedAction delayedAction;

	/**
	 * createContentView is called from this constructor, so a subclass's implementation runs
	 * before that subclass's field initializers and constructor body. Content starts at 0,0 with
	 * params from the modes and the header with wrap-content; both are re-added with measured
	 * sizes at show time.
	 */
	public AnchoredPopup(Context context, View anchor,
            int widthMode, int heightMode) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        this.widthMode = widthMode;
        this.heightMode = heightMode;
        this.delayedAction = new DelayedAction();
        this.setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        // ColorDrawable(0) is fully transparent, so only what the container draws is visible
        // across the full-display window.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        this.setTouchInterceptor(outsideTouchListener);
        this.setFocusable(false);
        this.bounds = new Rect();
        
        this.container = new AbsoluteLayout(this.context);
        this.contentView = createContentView();
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
        		toLayoutSize(this.widthMode), toLayoutSize(this.heightMode), 0, 0);
        this.container.addView(contentView, params);
        headerView = inflateHeader();
        params = new AbsoluteLayout.LayoutParams(
        		toLayoutSize(MeasureSpec.AT_MOST), toLayoutSize(MeasureSpec.AT_MOST), 0, 0);
        this.container.addView(this.headerView, params);
        this.setContentView(container);
        // The window size is fixed here; getWidth and getHeight are overridden to report the
        // content's measured size, so the window size is read through super's getters.
        setPopupSize();
    }
	
	protected void onBeforeShow() {
	}
	
	/**
	 * Subclass should provide the content view to be shown
	 */
	protected abstract View createContentView();
	
	protected void setLayoutBackground(int backgroundColor) {
		this.container.setBackgroundColor(backgroundColor);
	}
	
    public View getAnchor() {
		return anchor;
	}

	public void setIconAlpha(int alpha) {
		if (iconView != null) iconView.setAlpha(alpha);
	}
	
	/**
	 * Header uses AT_MOST in both directions, content the configured modes, each bounded by width
	 * and height. Until this runs, layout and the getWidth/getHeight overrides see measured sizes
	 * of 0.
	 */
	public void measureContent(int width, int height) {
		if (contentView == null) return;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		headerView.measure(widthSpec, heightSpec);
		widthSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
		heightSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
		contentView.measure(widthSpec, heightSpec);
	}
	
	/**
	 * EXACTLY maps to FILL_PARENT; AT_MOST and UNSPECIFIED map to WRAP_CONTENT.
	 */
	private int toLayoutSize(int mode) {
		if (mode == MeasureSpec.EXACTLY) {
			return ViewGroup.LayoutParams.FILL_PARENT;
		} else {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}
	
	@Override
	public int getHeight() {
		if (contentView != null) return contentView.getMeasuredHeight();
		return 0;
	}
	
	@Override
	public int getWidth() {
		if (contentView != null) return contentView.getMeasuredWidth();
		return 0;
	}
	
	public void dismissDelayed(long delayMillis) {
		if (delayedAction.isPending()) {
			delayedAction.cancelPending();
			int mode = delayedAction.getMode();
			// A pending show (mode 1 or 3) runs at once when a nonzero delay follows, so the popup
			// appears and then dismisses on schedule. Example: show pending, dismissDelayed(300)
			// shows now and dismisses after 300 ms; dismissDelayed(0) drops the show and dismisses
			// now.
			if (delayMillis != 0 && mode != 2) {
				delayedAction.run();
			}
		}
		if (delayMillis <= 0) {
			this.dismiss();
		} else {
			delayedAction.postDismiss(delayMillis);
		}
	}
	
	/**
	 * Any pending action, including a scheduled dismiss, is cancelled so the newest request wins.
	 */
	public void showAtLocationDelayed(long delayMillis, int[] offset) {
		if (delayedAction.isPending()) {
			delayedAction.cancelPending();
		}
		if (delayMillis <= 0) {
			showNearAnchor(offset);
		} else {
			delayedAction.postShowNearAnchor(delayMillis, offset);
		}
	}
	
	public void showCenteredDelayed(long delayMillis) {
		if (delayedAction.isPending()) {
			delayedAction.cancelPending();
		}
		if (delayMillis <= 0) {
			showCentered();
		} else {
			delayedAction.postShowCentered(delayMillis);
		}
	}
	
	/**
	 * Content coordinates are the anchor's screen position less the status bar inset, plus the
	 * caller's offset; the window is shown at the negated screen-minus-window difference. Example:
	 * anchor at window y 40, screen y 1240, inset 60: aol y becomes 1180, dy is 1140, and y passed
	 * is -1140.
	 */
	private void showNearAnchor(int[] offset) {
		if (anchor == null) return;
        onBeforeShow();
		int[] awl = new int[2];
		int[] aol = new int[2];
		anchor.getLocationInWindow(awl);
		anchor.getLocationOnScreen(aol);
		ImeDimensions dims = ImeDimensions.getInstance(context);
		int statusHeight = dims.getStatusBarInset();
		aol[1] -= statusHeight;
		layoutContent(offset, aol);
		int dx = aol[0] - awl[0];
		int dy = aol[1] - awl[1];
		this.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, -dx, -dy);
	}

	/**
	 * Rebuilds the container on every call: content at offset plus base, then the header, then the
	 * mask over the content rectangle. Children added later draw above earlier ones, so the mask
	 * covers the content. Bounds hold only the content, so a touch on the header outside it
	 * dismisses.
	 */
	private void layoutContent(int[] offset, int[] base) {
		if (anchor == null || contentView == null) return;
		container.removeAllViews();
		int offsetX = offset[0] + base[0];
		int offsetY = offset[1] + base[1];
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				contentView.getMeasuredWidth(),
        		contentView.getMeasuredHeight(),
        		offsetX,
        		offsetY);
		container.addView(contentView, params);
		bounds.set(offsetX, offsetY, 
				offsetX + contentView.getMeasuredWidth(), 
				offsetY + contentView.getMeasuredHeight());
		 // center the header view horizontally over the anchor
		int x = (this.anchor.getWidth() - headerView.getMeasuredWidth()) / 2 + base[0];
		// The header shares the content's top edge, and its x is clamped at 0. Example: anchor 80
		// wide, header 120 wide, base x 0: x = -20, clamped to 0.
		int y = offset[1] + base[1];
		if (x < 0) x = 0;
	    params = new AbsoluteLayout.LayoutParams(headerView.getMeasuredWidth(),
	        headerView.getMeasuredHeight(), x, y);
	    container.addView(headerView, params);
	    offsetX = offset[0] + base[0];
	    offsetY = offset[1] + base[1];
	    AbsoluteLayout.LayoutParams maskParams = new AbsoluteLayout.LayoutParams(contentView.getMeasuredWidth(), 
	    		contentView.getMeasuredHeight(), offsetX, offsetY);
	    maskView = new View(this.context);
	    maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    maskView.setBackgroundColor(context.getResources().getColor(R.color.popup_mask));
	    container.addView(maskView, maskParams);
	    // Hidden first; updateMaskVisibility then shows it only when the auto-candidate setting is
	    // on.
	    maskView.setVisibility(View.GONE);
	    updateMaskVisibility();
	}

	
	/**
	 * Does nothing until an anchored layout has created the mask; the setting is read on each
	 * call, so calling again applies a changed value.
	 */
	protected void updateMaskVisibility() {
	  if ((ImeSettings.getInstance(context).isAutoCandidate()) && (this.maskView != null)) {
	    this.maskView.setVisibility(View.VISIBLE);
	  } else if (this.maskView != null) {
	    this.maskView.setVisibility(View.GONE);
	  }
	}
	
	/**
	 * Example: a 1080x1920 display with a 60 px inset gives a 1080x1860 popup.
	 */
	private void setPopupSize() {
		Display display = ((WindowManager)context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		ImeDimensions dims = ImeDimensions.getInstance(context);
		int height = display.getHeight();
		height -= dims.getStatusBarInset();
		this.setWidth(width);
		this.setHeight(height);
	}
	
	/**
	 * Inflated with no parent; the R.id.candidate image is kept so setIcon and setIconAlpha can
	 * change it later.
	 */
	private View inflateHeader() {
		LayoutInflater inflator = (LayoutInflater) this.context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.view_key_preview, null);
		iconView = (ImageView) view.findViewById(R.id.candidate);
		return view;
	}

	/**
	 * Only the content is placed, centered within the popup window's size. Example: window
	 * 1080x1860, content 600x400 gives x 240, y 730.
	 */
	private void layoutCentered() {
		if (anchor == null || contentView == null) return;
		container.removeAllViews();
		int x = (super.getWidth() - contentView.getMeasuredWidth()) / 2;
		int y = (super.getHeight() - contentView.getMeasuredHeight()) / 2;
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				contentView.getMeasuredWidth(),
        		contentView.getMeasuredHeight(),
        		x,
        		y);
		container.addView(contentView, params);
		bounds.set(x, y, 
				x + contentView.getMeasuredWidth(), 
				y + contentView.getMeasuredHeight());
	}
	
	/**
	 * The anchor's coordinates feed only the showAtLocation offset, not the centered layout, but a
	 * null anchor still stops the show.
	 */
	private void showCentered() {
		if (anchor == null) return;
        onBeforeShow();
		int[] awl = new int[2];
		int[] aol = new int[2];
		anchor.getLocationInWindow(awl);
		anchor.getLocationOnScreen(aol);
		ImeDimensions dims = ImeDimensions.getInstance(context);
		int statusHeight = dims.getStatusBarInset();
		aol[1] -= statusHeight;
		layoutCentered();
		int dx = aol[0] - awl[0];
		int dy = aol[1] - awl[1];
		this.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, -dx, -dy);
	}
	
	protected void log(String msg) {
		LogUtils.logInfoMessage(tag, msg);
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}
	
    /**
     * Whether a back key press would be handled by this popup, i.e. the popup is showing.
     */
    public boolean isBackKeyPressed(int keyCode, KeyEvent event) {
    	if(keyCode ==  KeyEvent.KEYCODE_BACK){
			if (isShowing()) {
				return true;
			}
			return false;
		}
        return false;
    }
	
	/**
     * Dismisses the popup on a back key press while it is showing.
     * Returns true if the key was consumed.
     */
    public boolean dismissOnBackKey(int keyCode, KeyEvent event) {
    	boolean result = false;
    	if(keyCode ==  KeyEvent.KEYCODE_BACK){
			if (isShowing()) {
				dismiss();
				return true;
			}
			return false;
		}
        return result;
    }

    /**
     * The down event of a back press is consumed exactly when the matching up will dismiss the
     * popup.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return isBackKeyPressed(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return dismissOnBackKey(keyCode, event);
    }

    /**
     * The int is widened to long; zero or less dismisses immediately.
     */
    public void dismiss(int delayMillis) {
        dismissDelayed(delayMillis);
    }
}
