package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.mellarix.framework.base.BaseRelativeLayout;
import com.mellarix.framework.widget.CustomScrollView;
import com.mellarix.wubiime.R;

/**
 * Wraps a VerticalIconListMultiColumn in a CustomScrollView, like
 * VerticalTextListMultiColumnScrollView does for text. Icon styling goes to the grid and
 * scrollbar styling goes to the scroll view.
 */
public class VerticalIconListMultiColumnScrollView extends BaseRelativeLayout
{
	private CustomScrollView scrollView;
	private VerticalIconListMultiColumn columnList;

	public VerticalIconListMultiColumnScrollView(Context context)
	{
		super(context);
		init(context);
	}

	public VerticalIconListMultiColumnScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public VerticalIconListMultiColumnScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * The layout is inflated straight into this view.
	 */
	private void init(Context context)
	{
		View root = LayoutInflater.from(context).inflate(R.layout.widget_vertical_icon_list_multi_column_scroll_view,
				this, true);
		scrollView = (CustomScrollView) root.findViewById(R.id.vertical_iconlist_scrollview);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		columnList = (VerticalIconListMultiColumn) root.findViewById(R.id.vertical_iconlist_mcolumn);
	}

	/**
	 * Back to the top, with the scrollbar hidden.
	 */
	public void reset()
	{
		scrollView.scrollTo(0, 0);
		scrollView.hideScrollBar();
	}

	/**
	 * Scrolls down by the whole rows that fit in the visible height (at least one row), never past
	 * the end.
	 */
	public void nextPage()
	{
		int offset = scrollView.getScrollY() + pageHeight();
		scrollView.scrollTo(0, Math.min(offset, scrollView.getMaxScrollRange()));
	}

	/**
	 * Scrolls up by the same amount as nextPage, never above the top.
	 */
	public void previousPage()
	{
		int offset = scrollView.getScrollY() - pageHeight();
		scrollView.scrollTo(0, Math.max(offset, 0));
	}

	private int pageHeight()
	{
		int rowHeight = columnList.getRowHeight();
		if (rowHeight <= 0)
		{
			return scrollView.getHeight();
		}
		return Math.max(1, scrollView.getHeight() / rowHeight) * rowHeight;
	}

	public void setTextList(int[] iconResIds)
	{
		columnList.setIconList(iconResIds);
		reset();
	}

	public void setVerticalIconListMultiColumnListener(VerticalIconListMultiColumn.OnIconSelectedListener listener)
	{
		columnList.setListener(listener);
	}

	public void setHightLightColor(int color)
	{
		columnList.setHightLightColor(color);
	}

	public void setScrollListener(CustomScrollView.OnScrollListener listener)
	{
		scrollView.setScrollListener(listener);
	}

	public void setEnableScrollListener(CustomScrollView.OnScrollableChangedListener listener)
	{
		scrollView.setEnableScrollListener(listener);
	}

	public void setScrollBarEnable(boolean scrollBarEnable)
	{
		scrollView.setScrollBarEnable(scrollBarEnable);
	}

	public void setThumbDrawable(Drawable thumb)
	{
		scrollView.setThumbDrawable(thumb);
	}
}
