/*
 * Lays out a list of strings as rows split into a left and a right half, each half holding either
 * several equal cells or one wide entry, and gives a row to a single entry across the full width
 * when it or its neighbour cannot fit in a half. onMeasure first picks an even column count and
 * width in layoutColumns, which may shrink the paint's text size. It then derives the vertical
 * text padding from the available height and counts rows in measureContentHeight, which steps
 * through the list the same way onDraw does. onDraw records each drawn entry's cell in itemRects
 * in list order, so a rect index equals a list index for findItemAt, the scroll-offset helpers and
 * touch handling. Taps reach the listener later through a posted Runnable, not inside the touch
 * event.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mellarix.framework.base.BaseView;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;

import java.util.Vector;

public class VerticalTextListMultiColumn extends BaseView
{

	/**
	 * Space above and below the text in each row; set to 20 at start but replaced by
	 * updateVerticalPadding on every measure.
	 */
	private int textTopPadding;
	private int textBottomPadding;

	/**
	 * Inner margins taken off a cell before its text is centred or ellipsized, and counted in
	 * every column-width estimate.
	 */
	private int textLeftPadding;
	private int textRightPadding;

	/**
	 * drawItem picks one of these per item, since a single paint is shared by all cells.
	 */
	private int textColor;
	private int textColorSelected;

	/**
	 * Written only by layoutColumns. columnCount is always even, and half of it is the number of
	 * cells per half-row; columnWidth is the limit hasItemWiderThanColumn checks entries against.
	 */
	private int columnWidth;
	private int columnCount;

	/**
	 * -1 leaves the alpha of both dividers unchanged; the highlight drawable's alpha is never set.
	 */
	private int drawableAlpha;

	private String[] textList;
	private Paint paint;

	private Drawable horizontalDividerDrawable;
	private Drawable verticalDividerDrawable;
	private Vector<RectF> itemRects;

	/**
	 * Index of the pressed entry, or -1; because itemRects follow list order, it is both a rect
	 * index and a list index.
	 */
	private int selectedIndex;

	private Drawable highLightDrawable;

	private float downY;
	private float upY;

	private OnItemClickListener listener;
	/**
	 * Created in initialize on the thread that builds the view, so click tasks run on that
	 * thread's looper after the current touch event returns.
	 */
	private Handler handler;

	public interface OnItemClickListener
	{
		public void onItemClick(int index, String text);
	}

	public VerticalTextListMultiColumn(Context context)
	{
		super(context);
		initialize(context);
	}

	public VerticalTextListMultiColumn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public VerticalTextListMultiColumn(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	public void setListener(OnItemClickListener linstener)
	{
		this.listener = linstener;
	}

	/**
	 * The highlight becomes a plain colour fill over the cell area to the right of its vertical
	 * divider.
	 */
	public void setHightLightColor(int color)
	{
		highLightDrawable = new ColorDrawable(color);
	}

	public void setHightLightDrawable(Drawable drawable)
	{
		highLightDrawable = drawable;
	}

	public void setHightLightDrawable(int id)
	{
		highLightDrawable = context.getResources().getDrawable(id);
	}

	public void setHorizontalDividerDrawable(Drawable drawable)
	{
		horizontalDividerDrawable = drawable;
	}

	public void setHorizontalDividerDrawable(int id)
	{
		horizontalDividerDrawable = context.getResources().getDrawable(id);
	}

	public void setVerticalDividerDrawable(Drawable drawable)
	{
		verticalDividerDrawable = drawable;
	}

	public void setVerticalDividerDrawable(int id)
	{
		verticalDividerDrawable = context.getResources().getDrawable(id);
	}

	/**
	 * Overloads View's float setAlpha with an int and applies only to the two divider drawables;
	 * -1 leaves them as they are.
	 */
	public void setAlpha(int alpha)
	{
		drawableAlpha = alpha;
	}

	public void setTextTopPadding(int padding)
	{
		textTopPadding = padding;
	}

	public void setTextBottomPadding(int padding)
	{
		textBottomPadding = padding;
	}

	public void setTextLeftPadding(int padding)
	{
		textLeftPadding = padding;
	}

	public void setTextRightPadding(int padding)
	{
		textRightPadding = padding;
	}

	/**
	 * Sizes the top and bottom text padding so that four rows and five horizontal dividers fill
	 * parentHeight: the space left after view padding, four font heights and five divider heights
	 * is split into eight equal parts. Example: height 400, no view padding, font height 20 and a
	 * 2 px divider give (400 - 80 - 10) / 8 = 38, so each row is 96 px and four rows plus dividers
	 * take 394. Negative space, as with a height spec of size 0, gives padding 0.
	 */
	private void updateVerticalPadding(int parentHeight)
	{
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int availableSpace = parentHeight - this.getPaddingTop() - this.getPaddingBottom() - (fontMetrics.bottom - fontMetrics.top) * 4;
		if (horizontalDividerDrawable != null)
		{
			availableSpace -= horizontalDividerDrawable.getIntrinsicHeight() * 5;
		}
		if (availableSpace < 0)
		{
			availableSpace = 0;
		}
		int averageSpace = availableSpace / 8;
		textTopPadding = averageSpace;
		textBottomPadding = averageSpace;
	}

	public void setTextSize(int size)
	{
		if (size <= 0)
		{
			return;
		}

		paint.setTextSize(size);
	}

	/**
	 * Stored only; drawItem applies it to the paint per item.
	 */
	public void setTextColor(int color)
	{
		this.textColor = color;
	}

	public void setTextColorSelected(int color)
	{
		this.textColorSelected = color;
	}

	public void setTypeface(Typeface typeface)
	{
		if (typeface != null && paint.getTypeface() != typeface)
			paint.setTypeface(typeface);
	}

	public void setTextList(String[] list)
	{
		textList = list;
		this.requestLayout();
		this.invalidate();
	}

	private Context context;

	private void initialize(Context context)
	{
		this.context = context;

		handler = new Handler();

		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);

		selectedIndex = -1;
		itemRects = new Vector<RectF>();

		textTopPadding = 20;
		textBottomPadding = 20;

		textLeftPadding = 10;
		textRightPadding = 10;

		textColor = ResourceUtils.getColor(context, R.color.verticalTextListMultiColumn_textNormalColor);
		textColorSelected = ResourceUtils.getColor(context, R.color.verticalTextListMultiColumn_textSelectedColor);

		drawableAlpha = -1;
	}

	/**
	 * Draws only the left divider of a cell, for empty slots past the end of the list, so the grid
	 * lines continue. Unlike drawItem it adds nothing to itemRects, so an empty slot cannot be
	 * tapped.
	 */
	private void drawVerticalDivider(Canvas canvas, RectF drawRect)
	{
		RectF itemRect = new RectF(drawRect);
		if (verticalDividerDrawable != null)
		{
			if (drawableAlpha != -1) verticalDividerDrawable.setAlpha(drawableAlpha);
			int leftDividerWidth = verticalDividerDrawable.getIntrinsicWidth();
			verticalDividerDrawable.setBounds((int) drawRect.left, (int) drawRect.top, (int) drawRect.left + leftDividerWidth, (int) drawRect.bottom);
			verticalDividerDrawable.draw(canvas);
			itemRect.left += leftDividerWidth;
		}
	}

	/**
	 * Works on a copy, so the divider strip and text padding shrink only the drawing area, while
	 * the full cell, divider included, goes into itemRects for hit testing. Calls must come in
	 * list order, one per entry, because an entry's position in itemRects is taken as its index.
	 */
	private void drawItem(Canvas canvas, String item, RectF drawRect, boolean selected)
	{
		RectF itemRect = new RectF(drawRect);
		if (verticalDividerDrawable != null)
		{
			if (drawableAlpha != -1) verticalDividerDrawable.setAlpha(drawableAlpha);
			int leftDividerWidth = verticalDividerDrawable.getIntrinsicWidth();
			verticalDividerDrawable.setBounds((int) drawRect.left, (int) drawRect.top, (int) drawRect.left + leftDividerWidth, (int) drawRect.bottom);
			verticalDividerDrawable.draw(canvas);
			itemRect.left += leftDividerWidth;
		}

		if (selected)
		{
			if (null != highLightDrawable)
			{
				highLightDrawable.setBounds((int) itemRect.left, (int) itemRect.top, (int) itemRect.right, (int) itemRect.bottom);
				highLightDrawable.draw(canvas);
			}
			// The shared paint's colour is set on every call, so no cell inherits the previous
			// cell's colour.
			paint.setColor(textColorSelected);
		} else
		{
			paint.setColor(textColor);
		}

		itemRect.left += textLeftPadding;
		itemRect.right -= textRightPadding;

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int textWidth = (int) paint.measureText(item);
		String text = item;
		// Text wider than the padded cell is replaced by StringUtils.ellipsize's result for that
		// width, then remeasured so the centring uses the new width.
		if (textWidth > itemRect.width())
		{
			text = StringUtils.ellipsize(context, text, (int) itemRect.width(), paint);
			textWidth = (int) paint.measureText(text);
		}

		// Centred and clamped to the left edge as in VerticalTextList; the baseline below centres
		// the font box vertically.
		float textdrawX = itemRect.left + (itemRect.width() - textWidth) / 2;
		textdrawX = textdrawX < itemRect.left ? itemRect.left : textdrawX;

		float textdrawY = itemRect.top + (itemRect.height() - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;

		canvas.drawText(text, textdrawX, textdrawY, paint);

		itemRects.add(drawRect);
	}

	/**
	 * Finds an even column count for maxWidth, lowering the text size one step at a time until at
	 * least four columns fit or the next size would not be positive. Each column needs the width
	 * StringUtils.measureRepeatedWidth returns for the current paint, plus left and right text
	 * padding and the vertical divider width. Example: at 62 px per column, 320 px gives 5, made
	 * even as 4 with the width widened to 80. With 200 px it gives 3, then 2 at 100 px, fewer than
	 * four, so the size drops by one and the loop repeats. The paint keeps the size of the
	 * accepted pass, so later measures start from it.
	 */
	private void layoutColumns(int maxWidth)
	{
		if (maxWidth <= 0)
		{
			return;
		}

		float baseTextSize = paint.getTextSize();
		while (true)
		{
			paint.setTextSize(baseTextSize);

			int singleTextWidth = StringUtils.measureRepeatedWidth(context, paint, 1);
			int columnWidthValue = singleTextWidth;

			columnWidthValue += textLeftPadding;
			columnWidthValue += textRightPadding;
			if (verticalDividerDrawable != null)
			{
				columnWidthValue += verticalDividerDrawable.getIntrinsicWidth();
			}
			int columnCountValue = maxWidth / columnWidthValue;
			// Odd counts drop by one so the columns split evenly into two halves, and each column
			// is widened to share out the freed space; a count of 1 becomes 0 and keeps its width.
			if (columnCountValue % 2 != 0)
			{
				columnCountValue--;
				if (columnCountValue > 0) columnWidthValue = maxWidth / columnCountValue;
			}

			baseTextSize -= 1;
			if (columnCountValue >= 4 || baseTextSize <= 0)
			{
				columnCount = columnCountValue;
				columnWidth = columnWidthValue;
				break;
			}
		}
	}

	/**
	 * True when the entry at startIndex or the one after it, with text padding and divider width
	 * added, is wider than half the content width; the row then holds only the entry at
	 * startIndex, across the full width. Example: with halfWidth 150, entries needing 120 and 170
	 * px make the first entry take a whole row, and the check runs again from the second. A null
	 * list or an out-of-range start gives false.
	 */
	private boolean shouldSplitRow(int startIndex, int halfWidth)
	{
		if (textList != null && startIndex >= 0 && startIndex < textList.length)
		{
			int end = startIndex + 2;
			if (end > textList.length) end = textList.length;
			for (int i = startIndex; i < end; i++)
			{
				String text = textList[i];
				int textWidth = (int) paint.measureText(text);
				int columnWidthValue = textWidth;
				columnWidthValue += textLeftPadding;
				columnWidthValue += textRightPadding;
				if (verticalDividerDrawable != null)
				{
					columnWidthValue += verticalDividerDrawable.getIntrinsicWidth();
				}
				if (columnWidthValue > halfWidth)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts rows by stepping the index as onDraw does: one entry for a split row, otherwise one
	 * wide entry or halfcolumn entries for each half. It adds a divider height plus itemHeight per
	 * row and one more divider after the last row; no bottom view padding is added. Example: ten
	 * short entries with halfcolumn 2 fill rows of four, then four, then two, so the result is
	 * paddingTop + 3 × (divider + itemHeight) + divider.
	 */
	private int measureContentHeight(int rootWidth)
	{
		if (textList == null)
		{
			return 0;
		}

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int textTop = this.getPaddingTop();

		int itemHeight = textTopPadding + (fontMetrics.bottom - fontMetrics.top) + textBottomPadding;

		int halfcolumn = columnCount / 2;
		// rootWidth includes the view padding, like getWidth() in onDraw, so both compute the same
		// halfWidth when the view gets its measured width.
		int halfWidth = (rootWidth - this.getPaddingLeft() - this.getPaddingRight()) / 2;

		int i = 0;
		while (i < textList.length)
		{
			if (horizontalDividerDrawable != null)
			{
				textTop += horizontalDividerDrawable.getIntrinsicHeight();
			}

			boolean shouldSplit = shouldSplitRow(i, halfWidth);
			if (shouldSplit)
			{
				int newItemHeight = itemHeight;
				textTop += newItemHeight;
				i++;
			} else
			{
				if (hasItemWiderThanColumn(i, halfcolumn))
				{
					i++;
				} else
				{
					i += halfcolumn;
				}

				if (i < textList.length)
				{
					if (!hasItemWiderThanColumn(i, halfcolumn))
					{
						i += halfcolumn;
					} else
					{
						i++;
					}
				}

				textTop += itemHeight;
			}
		}

		if (horizontalDividerDrawable != null)
		{
			textTop += horizontalDividerDrawable.getIntrinsicHeight();
		}

		return textTop;
	}

	/**
	 * True if any of the ccount entries from startIndex, stopping at the end of the list, needs
	 * more than columnWidth once text padding and divider width are added; that half-row then gets
	 * a single entry spanning the half. A null list or an out-of-range start gives false.
	 */
	private boolean hasItemWiderThanColumn(int startIndex, int ccount)
	{
		boolean isLargeWidth = false;
		if (textList != null && startIndex >= 0 && startIndex < textList.length)
		{
			int end = startIndex + ccount;
			if (end > textList.length) end = textList.length;
			for (int i = startIndex; i < end; i++)
			{
				String text = textList[i];
				int textWidth = (int) paint.measureText(text);
				int columnWidthValue = textWidth;
				columnWidthValue += textLeftPadding;
				columnWidthValue += textRightPadding;
				if (verticalDividerDrawable != null)
				{
					columnWidthValue += verticalDividerDrawable.getIntrinsicWidth();
				}
				if (columnWidthValue > columnWidth)
				{
					isLargeWidth = true;
					break;
				}
			}
		}
		return isLargeWidth;
	}

	/**
	 * Strict containment only, unlike VerticalTextList: a touch on a cell edge, in a divider-only
	 * slot or below the last row returns -1, so nothing is selected.
	 */
	private int findItemAt(int x, int y)
	{
		if (null != itemRects && itemRects.size() > 0)
		{
			int i = 0;
			for (i = 0; i < itemRects.size(); i++)
			{
				RectF rt = itemRects.get(i);
				if (rt.left < x && x < rt.right && rt.top < y && y < rt.bottom)
				{
					return i;
				}
			}
		}

		return -1;
	}

	// Returns the offset that aligns scrolling to the bottom of the item row above screenY
	public int getScrollOffset(int screenY, int scrollY)
	{
		// Scans the rects in list order, comparing screenY with each entry's text band, which is
		// the rect shrunk by textTopPadding and textBottomPadding. Stopping above a band steps
		// back one entry, clamped at 0; stopping inside a band keeps that entry. Example: rects
		// 2–98 and 100–196 with bands 40–60 and 138–158, screenY 120 and scrollY 0: the first
		// entry of the second row stops the scan, the step back lands on the first row's last
		// entry, and 98 is returned. Index 0 gives 0, and a screenY past every band is returned
		// unchanged.
		if (null != itemRects && itemRects.size() > 0)
		{
			int i = 0;
			for (i = 0; i < itemRects.size(); i++)
			{
				RectF rt = itemRects.get(i);
				float top = (rt.top + textTopPadding);
				float bottom = (rt.bottom - textBottomPadding);
				if (screenY < top)
				{
					i--;
					if (i < 0) i = 0;
					break;
				} else if (top <= screenY && screenY <= bottom)
				{
					break;
				}
			}

			if (i == itemRects.size())
			{
				return screenY;
			} else if (i == 0)
			{
				return 0;
			} else
			{
				// The result is measured from scrollY and is never negative.
				float offset = itemRects.get(i).bottom - scrollY;
				if (offset <= 0)
				{
					return 0;
				} else
				{
					return (int) itemRects.get(i).bottom - scrollY;
				}
			}
		}

		return 0;
	}

	// Returns the bottom of the last fully visible row, or contentHeight when the end is reached
	public int getPageScrollOffset(int rootHeight, int scrollY, int contentHeight)
	{
		// screenY is the viewport's bottom edge in content coordinates. The scan stops at the
		// first entry whose text band reaches that edge, which is the first entry of its row, so
		// stepping back one gives the last entry of the row before. Example with the rows above,
		// rootHeight 150 and scrollY 0: the edge at 150 lies in the second row's band, so 98 is
		// returned unless 98 already reaches the last rect's bottom. When no band reaches the
		// edge, or scrollY plus the chosen bottom reaches the last rect's bottom, contentHeight is
		// returned.
		if (null != itemRects && itemRects.size() > 0)
		{
			int screenY = rootHeight + scrollY;
			int i = 0;
			for (i = 0; i < itemRects.size(); i++)
			{
				RectF rt = itemRects.get(i);
				float top = (rt.top + textTopPadding);
				float bottom = (rt.bottom - textBottomPadding);

				if (screenY < top || (top <= screenY && screenY <= bottom))
				{
					break;
				}
			}

			RectF rectF = itemRects.get(itemRects.size() - 1);

			if (i == itemRects.size())
			{
				return contentHeight;
			}

			i--;
			i = i < 0 ? 0 : i;
			float bottom = itemRects.get(i).bottom;
			if (scrollY + bottom >= rectF.bottom)
			{
				return contentHeight;
			} else
			{
				return (int) bottom;
			}
		}

		return 0;
	}

	/**
	 * Paints row by row: a horizontal divider on top, then either one full-width entry or a left
	 * and a right half, each holding one wide entry or halfcolumn equal cells, with divider-only
	 * cells where the list runs out. A final divider closes the grid. itemRects is cleared first
	 * and refilled by drawItem in list order; an empty or null list returns before the clear, so
	 * the rects from the last draw remain.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (textList == null || textList.length <= 0)
		{
			return;
		}
		super.onDraw(canvas);

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

		int textLeft = this.getPaddingLeft();
		int textTop = this.getPaddingTop();
		int itemHeight = textTopPadding + (fontMetrics.bottom - fontMetrics.top) + textBottomPadding;
		int itemWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		int halfWidth = itemWidth / 2;
		// Each half holds halfcolumn cells of halfWidth / halfcolumn pixels, so with halfWidth 150
		// and columnCount 4 each cell is 75 px.
		int halfcolumn = columnCount / 2;

		itemRects.clear();

		int i = 0;
		while (i < textList.length)
		{
			int newTextLeft = textLeft;
			if (horizontalDividerDrawable != null)
			{
				if (drawableAlpha != -1) horizontalDividerDrawable.setAlpha(drawableAlpha);
				int edgeDividerHeight = horizontalDividerDrawable.getIntrinsicHeight();
				horizontalDividerDrawable.setBounds(textLeft, textTop, textLeft + itemWidth, textTop + edgeDividerHeight);
				horizontalDividerDrawable.draw(canvas);

				textTop += edgeDividerHeight;
			}

			boolean shouldSplit = shouldSplitRow(i, halfWidth);
			if (shouldSplit)
			{
				RectF drawRect = new RectF();
				drawRect.set(newTextLeft, textTop, textLeft + itemWidth, textTop + itemHeight);
				String text = textList[i];
				boolean selected = i == selectedIndex;
				drawItem(canvas, text, drawRect, selected);
				i++;
			} else
			{
				// A wide entry takes the whole left half alone, and newTextLeft moves to its right
				// edge, so the right half starts at the centre.
				if (hasItemWiderThanColumn(i, halfcolumn))
				{
					RectF drawRect = new RectF();
					drawRect.set(newTextLeft, textTop, textLeft + halfWidth, textTop + itemHeight);
					String text = textList[i];
					boolean selected = i == selectedIndex;
					drawItem(canvas, text, drawRect, selected);
					i++;
					newTextLeft = (int) drawRect.right;
				} else
				{
					// Integer division: halfWidth 160 with halfcolumn 3 gives 53 px cells, so the
					// left half ends 1 px short of the centre and the right half starts there.
					int calcolumnWidth = halfWidth / halfcolumn;
					for (int j = 0; j < halfcolumn; j++)
					{
						if (i < textList.length)
						{
							RectF drawRect = new RectF();
							drawRect.set(newTextLeft, textTop, newTextLeft + calcolumnWidth, textTop + itemHeight);
							String text = textList[i];
							boolean selected = i == selectedIndex;
							drawItem(canvas, text, drawRect, selected);
							i++;
							newTextLeft = (int) drawRect.right;
						} else
						{
							RectF drawRect = new RectF();
							drawRect.set(newTextLeft, textTop, newTextLeft + calcolumnWidth, textTop + itemHeight);
							drawVerticalDivider(canvas, drawRect);
							newTextLeft = (int) drawRect.right;
						}
					}
				}

				// The right half makes the same choice between equal cells and one wide entry, for
				// the entries from i onward.
				if (i < textList.length)
				{
					if (!hasItemWiderThanColumn(i, halfcolumn))
					{
						int calcolumnWidth = halfWidth / halfcolumn;
						for (int j = 0; j < halfcolumn; j++)
						{
							if (i < textList.length)
							{
								RectF drawRect = new RectF();
								drawRect.set(newTextLeft, textTop, newTextLeft + calcolumnWidth, textTop + itemHeight);
								String text = textList[i];
								boolean selected = i == selectedIndex;
								drawItem(canvas, text, drawRect, selected);
								i++;
								newTextLeft = (int) drawRect.right;
							} else
							{
								RectF drawRect = new RectF();
								drawRect.set(newTextLeft, textTop, newTextLeft + calcolumnWidth, textTop + itemHeight);
								drawVerticalDivider(canvas, drawRect);
								newTextLeft = (int) drawRect.right;
							}
						}
					} else
					{
						RectF drawRect = new RectF();
						drawRect.set(newTextLeft, textTop, newTextLeft + halfWidth, textTop + itemHeight);
						String text = textList[i];
						boolean selected = i == selectedIndex;
						drawItem(canvas, text, drawRect, selected);
						i++;
					}
				} else
				{
					// Fill the empty right half with dividers only
					int calcolumnWidth = halfWidth / halfcolumn;
					for (int j = 0; j < halfcolumn; j++)
					{
						RectF drawRect = new RectF();
						drawRect.set(newTextLeft, textTop, newTextLeft + calcolumnWidth, textTop + itemHeight);
						drawVerticalDivider(canvas, drawRect);
						newTextLeft = (int) drawRect.right;
					}
				}
			}

			// Every row advances by itemHeight, with its divider height added above, matching
			// measureContentHeight.
			textTop += itemHeight;
		}

		int newTextLeft = textLeft;
		// Closing divider under the last row, matching the extra divider height
		// measureContentHeight adds.
		if (horizontalDividerDrawable != null)
		{
			if (drawableAlpha != -1) horizontalDividerDrawable.setAlpha(drawableAlpha);
			int edgeDividerHeight = horizontalDividerDrawable.getIntrinsicHeight();
			horizontalDividerDrawable.setBounds(newTextLeft, textTop, newTextLeft + itemWidth, textTop + edgeDividerHeight);
			horizontalDividerDrawable.draw(canvas);
		}
	}

	/**
	 * Order matters: layoutColumns may lower the text size, and updateVerticalPadding and
	 * measureContentHeight read the font metrics and columnWidth it leaves. The width is taken as
	 * given; the height comes from the row count, and heightMeasureSpec only feeds the padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int maxWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		layoutColumns(maxWidth - this.getPaddingLeft() - this.getPaddingRight());

		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		updateVerticalPadding(maxHeight);

		setMeasuredDimension(maxWidth, measureContentHeight(maxWidth));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int eventaction = event.getAction();
		boolean consumed = false;
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (eventaction)
		{
			case MotionEvent.ACTION_DOWN:
				downY = y;
				this.selectedIndex = this.findItemAt(x, y);
				invalidate();
				consumed = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				upY = y;

				// The redraw runs after selectedIndex is cleared below, so it already sees -1 and
				// drops the highlight.
				if (this.selectedIndex >= 0)
				{
					invalidate();
				}

				if (eventaction == MotionEvent.ACTION_UP && null != textList && Math.abs(upY - downY) < 5 && selectedIndex >= 0 && selectedIndex < textList.length)
				{
					// The index is captured now because selectedIndex is reset right after; the
					// listener runs later, on the handler's thread.
					handler.post(new ItemClickTask(this.selectedIndex));
				}
				selectedIndex = -1;
				consumed = true;
				break;
			default:
				// Moves go to the default handling; the selection stays until up or cancel.
				consumed = super.onTouchEvent(event);
				break;
		}
		return consumed;
	}

	/**
	 * Checks the index against textList again when it runs, since setTextList may have replaced
	 * the list after the tap was posted; the text passed comes from the list current at that time.
	 */
	private class ItemClickTask implements Runnable
	{

		private int position;

		public ItemClickTask(int position)
		{
			this.position = position;
		}

		@Override
		public void run()
		{
			if (null != textList && position >= 0 && position < textList.length)
			{
				if (null != listener)
				{
					listener.onItemClick(position, textList[position]);
				}
			}
		}

	}

}
