/*
 * Draws composing text as three runs on one line, the middle one underlined, and scrolls itself
 * horizontally so the cursor stays in view. setComposingText stores the runs, caches their widths
 * through measureSegments, then requests layout and a redraw. onMeasure sizes the view from those
 * cached widths, and onDraw draws the runs end to end before choosing a scroll offset from the
 * cursor. Any run may be null and is then skipped.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ComposingTextView extends View {
	private Paint paint;
	private int cursorPosition; // where the cursor is in composing text
	private String prefixText;
	private String suffixText;
	private String underlinedText; // composing word, draw underline
	private float prefixWidth;
	private float underlinedWidth;
	private float suffixWidth;

	public ComposingTextView(Context context) {
		this(context, null);
	}

	public ComposingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ComposingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	/**
	 * Widths are cached because onDraw and onMeasure need them on every pass; each run is measured
	 * with the same underline setting it is drawn with.
	 */
	private void measureSegments() {
		prefixWidth = 0;
		if (prefixText != null) {
			paint.setUnderlineText(false);
			prefixWidth = paint.measureText(prefixText, 0, prefixText.length());
		}
		underlinedWidth = 0;
		if (underlinedText != null) {
			paint.setUnderlineText(true);
			underlinedWidth = paint.measureText(underlinedText, 0, underlinedText.length());
		}
		suffixWidth = 0;
		if (suffixText != null) {
			paint.setUnderlineText(false);
			suffixWidth = paint.measureText(suffixText, 0, suffixText.length());
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		// The text size stays 28 pixels until setTextSize is called.
		paint.setTextSize(28);
		prefixWidth = 0;
		underlinedWidth = 0;
		suffixWidth = 0;
	}

	/**
	 * @param prefix the prefix text
	 * @param underline the underlined text
	 * @param suffix the suffix text
	 * @param cursor cursor position. it is counted from
	 * the first char in the composing text (none of NULL)
	 * as 0. can be minus or exceed the whole length
	 */
	public void setComposingText(String prefix, String underline, String suffix, int cursor) {
		prefixText = prefix;
		underlinedText = underline;
		suffixText = suffix;
		cursorPosition = cursor;
		measureSegments();
		requestLayout();
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x = getPaddingLeft();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// fm.top is negative, so subtracting it places the baseline where the tallest glyphs start
		// at the top padding.
		int y = -fm.top + getPaddingTop();
		if (prefixText != null) {
			paint.setUnderlineText(false);
			canvas.drawText(prefixText, x, y, paint);
			x = (int)(x + prefixWidth);
		}
		if (underlinedText != null) {
			paint.setUnderlineText(true);
			canvas.drawText(underlinedText, x, y, paint);
			x = (int)(x + underlinedWidth);
		}
		if (suffixText != null) {
			paint.setUnderlineText(false);
			canvas.drawText(suffixText, x, y, paint);
		}

		// x has not been advanced past the suffix, so its width is added here; with one extra
		// pixel and the right padding this gives the right end of the content.
		int contentRight = x + (int)suffixWidth + 1 + getPaddingRight();

		// A negative cursor aligns the content's right end with the view's right edge; zero
		// scrolls back to the start.
		if (cursorPosition < 0) {
			scrollTo(contentRight - getWidth(), 0);
		} else if (cursorPosition == 0) {
			scrollTo(0, 0);
		} else {
			// Walks the runs in order, consuming cursor characters: a run no longer than what
			// remains adds its full width, otherwise only its first pos characters are measured.
			// Example: a 2-character prefix, a 3-character underlined run and cursor 4 give left
			// padding plus prefix width plus the width of the first 2 underlined characters.
			x = getPaddingLeft();
			int pos = cursorPosition;
			if (prefixText != null) {
				if (prefixText.length() <= pos) {
					x = (int)(x + prefixWidth);
					pos -= prefixText.length();
				} else {
					paint.setUnderlineText(false);
					x = (int)(x + paint.measureText(prefixText.substring(0, pos)));
					pos = 0;
				}
			}
			if (underlinedText != null && pos > 0) {
				if (underlinedText.length() <= pos) {
					x = (int)(x + underlinedWidth);
					pos -= underlinedText.length();
				} else {
					paint.setUnderlineText(true);
					x = (int)(x + paint.measureText(underlinedText.substring(0, pos)));
					pos = 0;
				}
			}
			if (suffixText != null && pos > 0) {
				if (suffixText.length() <= pos) {
					x = (int)(x + suffixWidth);
					pos -= suffixText.length();
				} else {
					paint.setUnderlineText(false);
					x = (int)(x + paint.measureText(suffixText.substring(0, pos)));
				}
			}
			// Scrolling puts the cursor at the left edge, but never farther than needed to show
			// the content's right end, so a cursor past the text lands on the end.
			int maxScrollX = contentRight - getWidth();
			if (x > maxScrollX) {
				x = maxScrollX;
			}
			scrollTo(x, 0);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Height covers the full font extent plus vertical padding, then is capped by the spec
		// size like the width.
		int height = fm.bottom - fm.top + getPaddingTop() + getPaddingBottom();
		float width;
		if (prefixText != null || underlinedText != null || suffixText != null) {
			width = getPaddingLeft() + getPaddingRight()
				+ prefixWidth + underlinedWidth + suffixWidth;
		} else {
			width = 0;
		}
		float maxWidth = widthSize;
		width = width > maxWidth ? maxWidth : width;
		height = height > heightSize ? heightSize : height;
		// Adding 0.5 before the cast rounds the width to the nearest pixel.
		setMeasuredDimension((int)(width + 0.5F), height);
	}

	//
	// appearance of the composing text
	//

	public void setTextColor(int textColor) {
		paint.setColor(textColor);
	}
	/**
	 * Widths are remeasured but no layout or redraw is requested, so the new size shows on the
	 * next pass.
	 */
	public void setTextSize(int textSize) {
		paint.setTextSize(textSize);
		measureSegments();
	}
}
