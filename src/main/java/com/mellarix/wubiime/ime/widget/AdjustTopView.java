/*
 * Draws a draggable dashed box whose top edge sits a chosen distance above the view's bottom, with
 * a move icon on that edge and two buttons centred below it, and turns touches into position
 * changes for an AdjustListener. setRange seeds the positions and bounds. onDraw clamps the
 * position for display and, as a side effect, stores boxTop, both button rectangles and
 * restoreEnabled, which onTouchEvent then reads for hit testing. Drags change currentPosition
 * directly, and a release clamps it to the bounds and posts a message so the listener is called
 * later through the handler.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mellarix.framework.base.BaseView;
import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;

public class AdjustTopView extends BaseView {
	/**
	 * Both callbacks arrive through handler messages, so they run after onTouchEvent has returned,
	 * on the thread whose Looper the handler was created with.
	 */
	public interface AdjustListener {
		void onPositionChanged(int position);
		void onFinish();
	}

	private int btnGap;
	private int btnPaddingH;
	private int btnPaddingV;
	private int boxTop; //框顶位置
	/**
	 * Positions are distances in pixels from the view's bottom edge up to the box top: with a
	 * height of 400, position 150 puts boxTop at 250.
	 */
	private int restorePosition;
	private int currentPosition;
	/**
	 * A bound takes effect only when upperBound is above 0 or lowerBound is 0 or more; reaching
	 * either one exactly already counts as beyond.
	 */
	private int upperBound;
	private int lowerBound;
	/**
	 * Y of the previous drag event, so each ACTION_MOVE applies only the distance moved since the
	 * last one.
	 */
	private int lastTouchY;
	/**
	 * Last position reported to the listener; MSG_POSITION_CHANGED compares against it so an
	 * unchanged position is not reported twice.
	 */
	private int notifiedPosition;
	private Paint textPaint;
	private Paint.FontMetricsInt fontMetrics;
	private AdjustListener listener;

	private Drawable arrowsIconNormal;
	private Drawable arrowsIconPress;
	private Drawable arrowsIconCrossLower; //超过下限
	private Drawable arrowsIconCrossBorder; //超过上限

	private Drawable boxNormalBg;
	private Drawable boxPressBg;
	private Drawable boxCrossBorderBg;
	private boolean dragging;

	private Drawable restoreBtnNormalBg;
	private Drawable restoreBtnPressBg;
	private Drawable restoreBtnUnableBg;
	private int restoreBtnNormalTextColor;
	private int restoreBtnPressTextColor;
	private String restoreBtnText;
	private int restoreTextWidth;
	private boolean restorePressed;
	/**
	 * Written by onDraw and read by onTouchEvent: the restore button only takes presses when the
	 * clamped position differs from restorePosition.
	 */
	private boolean restoreEnabled;
	/**
	 * Filled in by each onDraw and used by onTouchEvent for hit tests, so before the first draw
	 * both rectangles are empty and no button can be pressed.
	 */
	private Rect restoreBtnRect;

	private Drawable finishBtnNormalBg;
	private Drawable finishBtnPressBg;
	private int finishBtnTextColor;
	private int finishBtnPressTextColor;
	private String finishBtnText;
	private int finishBtnTextWidth;
	private boolean finishBtnPressed;
	private Rect finishBtnRect;

	private static final int MSG_POSITION_CHANGED = 1;
	private static final int MSG_FINISH_CLICKED = 2;

	/**
	 * Reads currentPosition when the message is handled, not when it was sent, so the value
	 * reported is whatever the field holds at dispatch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_POSITION_CHANGED:
				if (currentPosition != notifiedPosition && listener != null) {
					notifiedPosition = currentPosition;
					listener.onPositionChanged(notifiedPosition);
				}
				break;
			case MSG_FINISH_CLICKED:
				if (listener != null) {
					listener.onFinish();
				}
				break;
			}
		}
	};

	public AdjustTopView(Context context) {
		super(context);
		init();
	}
	public AdjustTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public AdjustTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ResourceUtils.getDimension(context, R.dimen.temp_text_size));
		// Font metrics are read once here, and the button height and text baseline in onDraw rely
		// on them, so they are not refreshed if the paint's text size changes later.
		fontMetrics = textPaint.getFontMetricsInt();
		arrowsIconNormal = ResourceUtils.getDrawable(context, R.drawable.adjust_img_move_normal);
		arrowsIconPress = ResourceUtils.getDrawable(context, R.drawable.adjust_img_move_normal);
		arrowsIconCrossBorder = ResourceUtils.getDrawable(context, R.drawable.adjust_img_move_border_normal);
		arrowsIconCrossLower = ResourceUtils.getDrawable(context, R.drawable.adjust_img_move_pdown_normal);
		
		int dashGap = 4; //虚框空隙长度
		boxNormalBg = BitmapUtils.createDashedRoundRectDrawable(0, 0, 0, 0, Integer.MIN_VALUE, dashGap, android.graphics.Color.BLACK, 10.0F, 10.0F);
		boxPressBg = BitmapUtils.createDashedRoundRectDrawable(0, 0, 0, 0, Integer.MIN_VALUE, dashGap, android.graphics.Color.rgb(100, 175, 251), 10.0F, 10.0F);
		boxCrossBorderBg = BitmapUtils.createDashedRoundRectDrawable(0, 0, 0, 0, Integer.MIN_VALUE, dashGap, android.graphics.Color.RED, 10.0F, 10.0F);
		dragging = false;
		
		restoreBtnNormalBg = ResourceUtils.getDrawable(context, R.drawable.entry_btn_bg);
		restoreBtnPressBg = ResourceUtils.getDrawable(context, R.drawable.entry_btn_pressed_bg);
		restoreBtnUnableBg = ResourceUtils.getDrawable(context, R.drawable.entry_btn_unable_bg);
		restoreBtnNormalTextColor = android.graphics.Color.WHITE;
		restoreBtnPressTextColor = android.graphics.Color.BLUE;
		restoreBtnText = context.getString(R.string.testbed_adjust_label_restore);
		// measureText returns a float; truncating and adding 1 makes the width cover any
		// fractional part, and a null label gives width 0 so the button is just its padding.
		restoreTextWidth = (restoreBtnText != null ? (int)textPaint.measureText(restoreBtnText) + 1: 0);
		restorePressed = false;
		restoreEnabled = false;
		restoreBtnRect = new Rect();
		
		finishBtnNormalBg = ResourceUtils.getDrawable(context, R.drawable.entry_btn_bg);
		finishBtnPressBg = ResourceUtils.getDrawable(context, R.drawable.entry_btn_pressed_bg);
		finishBtnTextColor = android.graphics.Color.WHITE;
		finishBtnPressTextColor = android.graphics.Color.BLUE;
		finishBtnText = context.getString(R.string.testbed_adjust_label_finish);
		finishBtnTextWidth = (finishBtnText != null ? (int)textPaint.measureText(finishBtnText) + 1: 0);
		finishBtnPressed = false;
		finishBtnRect = new Rect();

		btnPaddingH = ResourceUtils.getDimensionPixelSize(context, R.dimen.adjust_label_padding_x);
		btnPaddingV = ResourceUtils.getDimensionPixelSize(context, R.dimen.adjust_label_padding_y);
		btnGap = ResourceUtils.getDimensionPixelSize(context, R.dimen.adjust_btn_gap);
	}

	/**
	 * Widens the bounds around restorePosition: upperBound becomes the largest of upperBound,
	 * restorePosition and lowerBound, and lowerBound the smaller of lowerBound and
	 * restorePosition, then capped by the upperBound argument as passed. Example: restore 100,
	 * upper 300, lower 50 keeps 300 and 50; upper 80 with the same others gives upper 100 and
	 * lower 50.
	 */
	public void setRange(int restorePosition, int currentPosition, int upperBound, int lowerBound) {
		this.restorePosition = restorePosition;
		// Resetting notifiedPosition as well means the starting position is not itself reported as
		// a change.
		this.currentPosition = this.notifiedPosition = currentPosition;
		this.upperBound = upperBound > restorePosition ? upperBound : restorePosition;
		this.upperBound = this.upperBound > lowerBound ? this.upperBound : lowerBound;
		this.lowerBound = lowerBound < restorePosition ? lowerBound : restorePosition;
		this.lowerBound = this.lowerBound < upperBound ? this.lowerBound : upperBound;
	}

	public void setArrowsIconCrossBorder(Drawable arrowsIconCrossBorder) {
		this.arrowsIconCrossBorder = arrowsIconCrossBorder;
	}
	public void setArrowsIconNormal(Drawable arrowsIconNormal) {
		this.arrowsIconNormal = arrowsIconNormal;
	}
	public void setArrowsIconPress(Drawable arrowsIconPress) {
		this.arrowsIconPress = arrowsIconPress;
	}

	public void setBoxCrossBorderBg(Drawable boxCrossBorderBg) {
		this.boxCrossBorderBg = boxCrossBorderBg;
	}
	public void setBoxNormalBg(Drawable boxNormalBg) {
		this.boxNormalBg = boxNormalBg;
	}
	public void setBoxPressBg(Drawable boxPressBg) {
		this.boxPressBg = boxPressBg;
	}

	public void setFinishBtnNormalBg(Drawable finishBtnNormalBg) {
		this.finishBtnNormalBg = finishBtnNormalBg;
	}

	public void setFinishBtnPressBg(Drawable finishBtnPressBg) {
		this.finishBtnPressBg = finishBtnPressBg;
	}

	public void setFinishBtnPressTextColor(int finishBtnPressTextColor) {
		this.finishBtnPressTextColor = finishBtnPressTextColor;
	}

	public void setFinishBtnText(String finishBtnText) {
		this.finishBtnText = finishBtnText;
		this.finishBtnTextWidth = finishBtnText != null ? (int)textPaint.measureText(finishBtnText) + 1: 0;
	}

	public void setFinishBtnTextColor(int finishBtnTextColor) {
		this.finishBtnTextColor = finishBtnTextColor;
	}

	public void setListener(AdjustListener listener) {
		this.listener = listener;
	}

	public void setRestoreBtnNormalBg(Drawable restoreBtnNormalBg) {
		this.restoreBtnNormalBg = restoreBtnNormalBg;
	}

	public void setRestoreBtnNormalTextColor(int restoreBtnNormalTextColor) {
		this.restoreBtnNormalTextColor = restoreBtnNormalTextColor;
	}

	public void setRestoreBtnPressBg(Drawable restoreBtnPressBg) {
		this.restoreBtnPressBg = restoreBtnPressBg;
	}

	public void setRestoreBtnPressTextColor(int restoreBtnPressTextColor) {
		this.restoreBtnPressTextColor = restoreBtnPressTextColor;
	}

	public void setRestoreBtnText(String restoreBtnText) {
		this.restoreBtnText = restoreBtnText;
		this.restoreTextWidth = restoreBtnText != null ? (int)textPaint.measureText(restoreBtnText) + 1: 0;
	}

	public void setRestoreBtnUnableBg(Drawable restoreBtnUnableBg) {
		this.restoreBtnUnableBg = restoreBtnUnableBg;
	}

	protected void onDraw(Canvas canvas) {
		// currentPosition is left unclamped during a drag; only this local copy is pinned to a
		// bound, and beyond records that it was.
		int pos = currentPosition;
		boolean beyond = false;
		if (upperBound > 0 && pos >= upperBound) {
			pos = upperBound;
			beyond = true;
		} else if (lowerBound >= 0 && pos <= lowerBound) {
			pos = lowerBound;
			beyond = true;
		}

		//
		// draw the whole backview with a frame and an arrows icon
		//
		int w = getWidth();
		int h = getHeight();
		// A position at or above the view height puts the box top at the view's top edge.
		boxTop = (pos < h) ? (h - pos) : 0;
		Drawable boxBg = boxNormalBg;
		// While dragging, the pressed box is shown, or the cross-border box when beyond a bound;
		// without a pressed box the normal one stays even when beyond.
		if (dragging) {
			if (boxPressBg != null) {
				if (beyond) {
					boxBg = boxCrossBorderBg;
					if (boxBg == null) {
						boxBg = boxPressBg;
					}
				} else {
					boxBg = boxPressBg;
				}
			}
		}
		if (boxBg != null) {
			boxBg.setBounds(0, boxTop, w, h);
			boxBg.draw(canvas);
		}

		Drawable iconMove = arrowsIconNormal;
		if (dragging) {
			// Cross-border icons are used only while both arrowsIconPress and
			// arrowsIconCrossBorder are set; otherwise the normal icon stays while beyond a
			// bound, and within the bounds the press icon is used when set. The raw
			// currentPosition is tested, and the upper check comes first.
			if (arrowsIconPress != null && !beyond) {
				iconMove = arrowsIconPress;
			} else if (arrowsIconPress != null && beyond) {
				if (arrowsIconCrossBorder != null) {
					if (upperBound > 0 && currentPosition >= upperBound) {
						iconMove = arrowsIconCrossBorder;
					} else if (lowerBound >= 0 && currentPosition <= lowerBound) {
						iconMove = arrowsIconCrossLower;
					}
				}
			}
		}
		if (iconMove != null) {
			int iw = iconMove.getIntrinsicWidth();
			int ih = iconMove.getIntrinsicHeight();
			int ix = (w - iw) / 2;
			// The icon is centred horizontally and vertically on the box's top edge, so half of it
			// lies above boxTop.
			int iy = boxTop - ih / 2;
			iconMove.setBounds(ix, iy, ix + iw, iy + ih);
			iconMove.draw(canvas);
		}

		//
		// draw two buttons with label
		//
		int tpv = btnPaddingV;
		int tph = btnPaddingH;
		int rbtnWidth = restoreTextWidth + tph * 2;
		int fbtnWidth = finishBtnTextWidth + tph * 2;
		// Button height is the text height from ascent to descent plus vertical padding on both
		// sides.
		int btnHeight = fontMetrics.descent - fontMetrics.ascent + tpv * 2;
		// Both buttons are centred as one row with btnGap between them, and vertically in the area
		// below boxTop. Example: width 480, restore button 100, gap 20, finish button 80 gives
		// restore at 140..240 and finish at 260..340.
		int rbtnX = (w - (rbtnWidth + btnGap + fbtnWidth)) / 2;
		int rbtnY = boxTop + (h - boxTop - btnHeight) / 2;
		restoreBtnRect.left = rbtnX;
		restoreBtnRect.top = rbtnY;
		restoreBtnRect.right = rbtnX + rbtnWidth;
		restoreBtnRect.bottom = rbtnY + btnHeight;
		finishBtnRect.left = restoreBtnRect.right + btnGap;
		finishBtnRect.top = rbtnY;
		finishBtnRect.right = finishBtnRect.left + fbtnWidth;
		finishBtnRect.bottom = rbtnY + btnHeight;

		// Uses the clamped pos, so a drag past a bound that equals restorePosition still disables
		// the button.
		restoreEnabled = pos != restorePosition;
		Drawable btnBackground = restoreBtnNormalBg;
		// A disabled button ignores restorePressed and keeps the normal text colour.
		if (!restoreEnabled) {
			if (restoreBtnUnableBg != null) {
				btnBackground = restoreBtnUnableBg;
			}
			textPaint.setColor(restoreBtnNormalTextColor);
		} else if (restorePressed) {
			if (restoreBtnPressBg != null) {
				btnBackground = restoreBtnPressBg;
			}
			textPaint.setColor(restoreBtnPressTextColor);
		} else {
			textPaint.setColor(restoreBtnNormalTextColor);
		}
		if (btnBackground != null) {
			btnBackground.setBounds(restoreBtnRect);
			btnBackground.draw(canvas);
		}
		if (restoreBtnText != null) {
			// ascent is negative, so subtracting it moves the baseline down from the centred text
			// top to where the glyphs sit inside the button.
			canvas.drawText(restoreBtnText, restoreBtnRect.left + tph, restoreBtnRect.top + (restoreBtnRect.height() - (fontMetrics.descent - fontMetrics.ascent)) / 2 - fontMetrics.ascent, textPaint);
		}

		btnBackground = finishBtnNormalBg;
		// The pressed text colour is used only when a pressed background exists as well.
		if (finishBtnPressed && finishBtnPressBg != null) {
			btnBackground = finishBtnPressBg;
			textPaint.setColor(finishBtnPressTextColor);
		} else {
			textPaint.setColor(finishBtnTextColor);
		}
		if (btnBackground != null) {
			btnBackground.setBounds(finishBtnRect);
			btnBackground.draw(canvas);
		}
		if (finishBtnText != null) {
			canvas.drawText(finishBtnText, finishBtnRect.left + tph, finishBtnRect.top + (restoreBtnRect.height() - (fontMetrics.descent - fontMetrics.ascent)) / 2 - fontMetrics.ascent, textPaint);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch within 30 pixels of the box top, above or below, starts a drag; anything
			// farther is tested against the button rectangles from the last draw.
			if (Math.abs(y - boxTop) > 30) {
				//
				// either this is a button press, or it's beyond the
				// arrows icon range.
				//
				if (restoreEnabled && restoreBtnRect.contains(x, y)) {
					restorePressed = true;
				} else if (finishBtnRect.contains(x, y)) {
					finishBtnPressed = true;
				} else {
					//
					// the touch point does not belongs to either of the
					// buttons, and the distance from the arrows icon is
					// far away. so it is also not a touch of the icon.
					//
					return true;
				}
			} else {
				// Only a drag start records lastTouchY, because ACTION_MOVE acts only while
				// dragging.
				dragging = true;
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				//
				// this is move touch, not a button click
				// this must be a move event and the shadow box should
				// be move according to the mouse/finger move
				//
				if (lastTouchY != y) {
					//
					// shift currentPosition by the distance from lastTouchY
					// to current y. let onDraw() to check whether this is
					// beyond the borders.
					//
					currentPosition -= y - lastTouchY;
					lastTouchY = y;
					// Only this branch redraws on a move, since the case returns before the shared
					// invalidate at the end.
					invalidate();
				}
			}
			return true;

		// A release anywhere completes a button press, because there is no contains check here.
		// CANCEL is handled like UP for a drag, so a cancelled drag still commits, but a cancelled
		// press only clears the pressed state and does not fire.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				//
				// might also be a move, so set currentPosition with the
				// corresponding border value.
				//
				int upper = upperBound;
				if (upper > 0 && currentPosition >= upper) {
					currentPosition = upper;
				} else {
					int lower = lowerBound;
					if (lower >= 0 && currentPosition <= lower) {
						currentPosition = lower;
					}
				}
				// The listener is called only if this position differs from the last one reported.
				handler.sendEmptyMessage(MSG_POSITION_CHANGED);
			} else if (restorePressed) { //if it's not a drag, then it's on *someone* pressed.
				restorePressed = false;
				if (action == MotionEvent.ACTION_UP) {
					// Restoring goes through the same message, so nothing is reported if
					// restorePosition equals the last reported position.
					currentPosition = restorePosition;
					handler.sendEmptyMessage(MSG_POSITION_CHANGED);
				}
			} else if (finishBtnPressed) {
				finishBtnPressed = false;
				if (action == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(MSG_FINISH_CLICKED);
				}
			} else {
				// An UP or CANCEL with no drag or press in progress changes nothing and skips the
				// redraw.
				return true;
			}
			break;
		default:
			// Other actions are consumed without a redraw.
			return true;
		}
		// Redraws after a drag start, a button press or a release so pressed states and the
		// committed position show.
		invalidate();
		return true;
	}

}
