/*
 * Draws a grid of icons from drawable resource ids and reports which one is tapped. setIconList
 * loads the drawables and requests layout. onMeasure derives the cell size from the first icon,
 * fits as many columns as the width allows and makes the view tall enough for every row. onDraw
 * centres each icon in its cell, with the highlight behind the pressed one. A release close to
 * where the touch went down posts the tapped position and resource id to the listener through a
 * Handler.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mellarix.framework.base.BaseView;

/**
 * Icon grid: the icon version of VerticalTextListMultiColumn. Every cell has the same size, taken
 * from the first icon plus the paddings, and the columns are stretched to fill the width. A tap
 * reports the position and the drawable resource id of the icon.
 */
public class VerticalIconListMultiColumn extends BaseView
{
	/**
	 * Space on each side of an icon: 8 dp in pixels, so 16 px at density 2.
	 */
	private int iconPadding;

	private int columnCount;
	private int columnWidth;
	private int rowHeight;

	private int[] iconList;
	private Drawable[] icons;

	/**
	 * Cell under the finger between ACTION_DOWN and release; -1 when there is none.
	 */
	private int selectedIndex;
	private Drawable highLightDrawable;

	/**
	 * Compared with the release position to tell a tap from a scroll.
	 */
	private float downY;

	private OnIconSelectedListener listener;
	private Handler handler;

	public interface OnIconSelectedListener
	{
		public void onIconSelected(int position, int iconRes);
	}

	public VerticalIconListMultiColumn(Context context)
	{
		super(context);
		initialize();
	}

	public VerticalIconListMultiColumn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public VerticalIconListMultiColumn(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize()
	{
		handler = new Handler();
		setWillNotDraw(false);
		selectedIndex = -1;
		iconPadding = (int) (getResources().getDisplayMetrics().density * 8);
	}

	public void setListener(OnIconSelectedListener listener)
	{
		this.listener = listener;
	}

	public void setHightLightColor(int color)
	{
		highLightDrawable = new ColorDrawable(color);
	}

	/**
	 * Loads the drawables of the given resource ids once, then lays the grid out again.
	 */
	public void setIconList(int[] list)
	{
		iconList = list;
		icons = null;
		if (list != null)
		{
			icons = new Drawable[list.length];
			for (int i = 0; i < list.length; i++)
			{
				icons[i] = getResources().getDrawable(list[i]);
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Height of one row; the scroll view pages by whole rows.
	 */
	public int getRowHeight()
	{
		return rowHeight;
	}

	private void layoutColumns(int maxWidth)
	{
		if (icons == null || icons.length == 0 || maxWidth <= 0)
		{
			return;
		}
		// Every cell uses the first icon's size. With a 500 px width, a 48 px icon and 16 px
		// padding, the cell is 80 px, which gives 6 columns of 83 px and rows of 80 px. Math.max
		// keeps one column when the icon is wider than the view.
		int cellWidth = icons[0].getIntrinsicWidth() + iconPadding * 2;
		columnCount = Math.max(1, maxWidth / cellWidth);
		columnWidth = maxWidth / columnCount;
		rowHeight = icons[0].getIntrinsicHeight() + iconPadding * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int maxWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		layoutColumns(maxWidth - getPaddingLeft() - getPaddingRight());
		int height = getPaddingTop() + getPaddingBottom();
		if (icons != null && columnCount > 0)
		{
			// Rounds up to whole rows: 13 icons in 6 columns give (13 + 5) / 6 = 3 rows.
			height += (icons.length + columnCount - 1) / columnCount * rowHeight;
		}
		setMeasuredDimension(maxWidth, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (icons == null || columnCount <= 0)
		{
			return;
		}
		for (int i = 0; i < icons.length; i++)
		{
			// Icon i sits in column i % columnCount and row i / columnCount.
			int left = getPaddingLeft() + i % columnCount * columnWidth;
			int top = getPaddingTop() + i / columnCount * rowHeight;
			if (i == selectedIndex && highLightDrawable != null)
			{
				highLightDrawable.setBounds(left, top, left + columnWidth, top + rowHeight);
				highLightDrawable.draw(canvas);
			}
			Drawable icon = icons[i];
			// Each icon is centred by its own size, so smaller icons sit in the middle of a cell
			// sized for the first.
			int iconLeft = left + (columnWidth - icon.getIntrinsicWidth()) / 2;
			int iconTop = top + (rowHeight - icon.getIntrinsicHeight()) / 2;
			icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
			icon.draw(canvas);
		}
	}

	private int findItemAt(int x, int y)
	{
		if (columnCount <= 0 || icons == null || x < getPaddingLeft() || y < getPaddingTop())
		{
			return -1;
		}
		// With 83 px columns and 80 px rows, a touch at (60, 170) falls in column 0 and row 2,
		// which is index 12. The leftover pixels past the last column, and empty cells in the last
		// row, give -1.
		int column = (x - getPaddingLeft()) / columnWidth;
		int index = (y - getPaddingTop()) / rowHeight * columnCount + column;
		if (column >= columnCount || index >= icons.length)
		{
			return -1;
		}
		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downY = y;
				// A touch outside every cell gives -1, so the release reports nothing.
				selectedIndex = findItemAt(x, y);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (selectedIndex >= 0)
				{
					invalidate();
				}
				// A move of 5 px or more is a scroll, not a tap; a CANCEL is never a tap.
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(y - downY) < 5 && selectedIndex >= 0)
				{
					// The index is copied into the task because selectedIndex is reset just below.
					handler.post(new IconSelectedTask(selectedIndex));
				}
				// Reset before the requested redraw runs, so the highlight disappears.
				selectedIndex = -1;
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private class IconSelectedTask implements Runnable
	{
		private int position;

		public IconSelectedTask(int position)
		{
			this.position = position;
		}

		@Override
		public void run()
		{
			// The list may have been replaced after the post, so the position is checked against
			// the current one.
			if (iconList != null && position < iconList.length && listener != null)
			{
				listener.onIconSelected(position, iconList[position]);
			}
		}
	}
}
