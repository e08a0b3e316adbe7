/*
 * Wraps a multi-column vertical text list in a custom scroll view inflated from a layout, and
 * forwards text, styling and listener settings to the list and scroll-bar settings to the scroll
 * view. Replacing the text list scrolls back to the top and hides the scroll bar. The align
 * methods ask the column list for a scroll offset from the current position and page height, clamp
 * it at 0 and scroll there.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.mellarix.framework.base.BaseRelativeLayout;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.widget.CustomScrollView;
import com.mellarix.wubiime.R;

public class VerticalTextListMultiColumnScrollView extends BaseRelativeLayout
{
	private CustomScrollView scrollView;
	private VerticalTextListMultiColumn columnList;
	private Context context;

	/**
	 * Every constructor runs init, so both child views exist before any setter is called.
	 */
	public VerticalTextListMultiColumnScrollView(Context context)
	{
		super(context);
		init(context);
	}

	public VerticalTextListMultiColumnScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public VerticalTextListMultiColumnScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void resetScroll()
	{
		scrollView.scrollTo(0, 0);
		scrollView.hideScrollBar();
	}

	/**
	 * The layout is inflated into this view, so root is this layout and both children are found in
	 * it by id. Over-scroll effects are turned off and the scroll bar width comes from a dimension
	 * resource.
	 */
	public void init(Context context)
	{
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View root = layoutInflater.inflate(R.layout.vertical_textlist_multi_column_scrollview_layout, this,
				true);
		scrollView = (CustomScrollView) root.findViewById(R.id.vertical_textlist_scrollview);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setScrollBarWidth(
				ResourceUtils.getDimensionPixelSize(this.context, R.dimen.dimen_13px));
		columnList = (VerticalTextListMultiColumn) root.findViewById(R.id.vertical_textlist_mcolumn);
	}

	/**
	 * Like alignScroll, but also passes the scroll view's maximum scroll range to the column list;
	 * a negative offset is clamped to the top.
	 */
	public void alignScrollWithMaxRange()
	{
		int currentScroll = scrollView.getScrollY();
		int pageHeight = scrollView.getHeight();
		int maxScrollRange = scrollView.getMaxScrollRange();
		int scrollOffset = columnList.getPageScrollOffset(currentScroll, pageHeight, maxScrollRange);
		if (scrollOffset < 0)
			scrollOffset = 0;
		scrollView.scrollTo(0, scrollOffset);
	}

	/**
	 * Reads the current vertical scroll and visible height, lets the column list choose the
	 * offset, and clamps a negative result to 0 so it never scrolls above the top.
	 */
	public void alignScroll()
	{
		int currentScroll = scrollView.getScrollY();
		int pageHeight = scrollView.getHeight();
		int scrollOffset = columnList.getScrollOffset(currentScroll, pageHeight);
		if (scrollOffset < 0)
			scrollOffset = 0;
		scrollView.scrollTo(0, scrollOffset);
	}

	/**
	 * Alpha goes to the column list only; the scroll view and its scroll bar are left as they are.
	 */
	public void setAlpha(int a)
	{
		columnList.setAlpha(a);
	}

	/**
	 * The scroll view keeps two separate listeners: this one for scrollable-state changes and
	 * setScrollListener's for scroll events.
	 */
	public void setEnableScrollListener(CustomScrollView.OnScrollableChangedListener scrollableChangedListener)
	{
		scrollView.setEnableScrollListener(scrollableChangedListener);
	}

	public void setHightLightColor(int color)
	{
		columnList.setHightLightColor(color);
	}

	public void setHightLightDrawable(int drawId)
	{
		columnList.setHightLightDrawable(drawId);
	}

	public void setHightLightDrawable(Drawable d)
	{
		columnList.setHightLightDrawable(d);
	}

	public void setHorizontalDividerDrawable(int dividerDrawId)
	{
		columnList.setHorizontalDividerDrawable(dividerDrawId);
	}

	public void setHorizontalDividerDrawable(Drawable dividerDrawable)
	{
		columnList.setHorizontalDividerDrawable(dividerDrawable);
	}

	public void setScrollBarEnable(boolean scrollBarEnable)
	{
		scrollView.setScrollBarEnable(scrollBarEnable);
	}

	public void setScrollBarWidth(int width)
	{
		scrollView.setScrollBarWidth(width);
	}

	public void setScrollListener(CustomScrollView.OnScrollListener listener)
	{
		scrollView.setScrollListener(listener);
	}

	public void setTextBottomPadding(int textBottomPadding)
	{
		columnList.setTextBottomPadding(textBottomPadding);
	}

	public void setTextColor(int color)
	{
		columnList.setTextColor(color);
	}

	public void setTextColorSelected(int color)
	{
		columnList.setTextColorSelected(color);
	}

	public void setTextLeftPadding(int textLeftPadding)
	{
		columnList.setTextLeftPadding(textLeftPadding);
	}

	/**
	 * Returns to the top after the list changes, since the old offset may not fit the new content.
	 */
	public void setTextList(String[] textList)
	{
		columnList.setTextList(textList);
		resetScroll();
	}

	public void setTextRightPadding(int textRightPadding)
	{
		columnList.setTextRightPadding(textRightPadding);
	}

	public void setTextSize(int textSize)
	{
		columnList.setTextSize(textSize);
	}

	public void setTextTopPadding(int textTopPadding)
	{
		columnList.setTextTopPadding(textTopPadding);
	}

	public void setThumbDrawable(Drawable thumb)
	{
		scrollView.setThumbDrawable(thumb);
	}

	public void setTrackDrawable(Drawable track)
	{
		scrollView.setTrackDrawable(track);
	}

	public void setTypeface(Typeface typeface)
	{
		columnList.setTypeface(typeface);
	}

	public void setVerticalDividerDrawable(int dividerDrawId)
	{
		columnList.setVerticalDividerDrawable(dividerDrawId);
	}

	public void setVerticalDividerDrawable(Drawable dividerDrawable)
	{
		columnList.setVerticalDividerDrawable(dividerDrawable);
	}

	/**
	 * Item clicks are reported by the column list, not the scroll view.
	 */
	public void setVerticalTextListMultiColumnListenerListener(VerticalTextListMultiColumn.OnItemClickListener listener)
	{
		columnList.setListener(listener);
	}
}
