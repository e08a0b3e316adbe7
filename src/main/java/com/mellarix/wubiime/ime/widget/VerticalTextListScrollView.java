/*
 * Wraps a single-column vertical text list in a custom scroll view inflated from a layout,
 * forwarding text, styling and listener settings to the list and scroll-bar and padding settings
 * to the scroll view. Replacing the list text scrolls back to the top and hides the scroll bar.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.widget.CustomScrollView;
import com.mellarix.wubiime.R;

public class VerticalTextListScrollView extends RelativeLayout
{
	private CustomScrollView scrollView;
	private VerticalTextList textList;
	private Context context;

	/**
	 * Each constructor calls initView, so both children exist before any setter is used.
	 */
	public VerticalTextListScrollView(Context context)
	{
		super(context);
		initView(context);
	}

	public VerticalTextListScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public VerticalTextListScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void resetScroll()
	{
		scrollView.scrollTo(0, 0);
		scrollView.hideScrollBar();
	}

	/**
	 * Sets the view padding and the custom scroll view's scroll padding to the same values so the
	 * two stay in step.
	 */
	public void setContentPadding(int left, int top, int right, int bottom)
	{
		scrollView.setPadding(left, top, right, bottom);
		scrollView.setScrollPadding(left, top, right, bottom);
	}

	/**
	 * Inflates into this layout with attach set, so root is this view; over-scroll effects are off
	 * and the scroll bar width comes from a dimension resource.
	 */
	public void initView(Context context)
	{
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View root = layoutInflater.inflate(R.layout.vertical_textlist_scrollview_layout, this, true);
		scrollView = (CustomScrollView) root.findViewById(R.id.vertical_textlist_scrollview);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setScrollBarWidth(
				ResourceUtils.getDimensionPixelSize(this.context, R.dimen.dimen_13px));
		textList = (VerticalTextList) root.findViewById(R.id.vertical_textlist);
	}

	/**
	 * Alpha goes to the text list only, not the scroll view.
	 */
	public void setAlpha(int a)
	{
		textList.setAlpha(a);
	}

	public void setDividerDrawable(int dividerDraw)
	{
		textList.setDividerDrawable(dividerDraw);
	}

	public void setDividerDrawable(Drawable dividerDraw)
	{
		textList.setDividerDrawable(dividerDraw);
	}

	public void setDividerPadding(int padding)
	{
		textList.setDividerPadding(padding);
	}

	public void setHightLightDrawable(int drawId)
	{
		textList.setHightLightDrawable(drawId);
	}

	public void setHightLightDrawable(Drawable d)
	{
		textList.setHightLightDrawable(d);
	}

	/**
	 * Item clicks are reported by the text list itself.
	 */
	public void setListener(VerticalTextList.OnItemClickListener listener)
	{
		textList.setListener(listener);
	}

	public void setScrollBarEnable(boolean scrollBarEnable)
	{
		scrollView.setScrollBarEnable(scrollBarEnable);
	}

	public void setScrollBarWidth(int width)
	{
		scrollView.setScrollBarWidth(width);
	}

	public void setTextBottomPadding(int bottomPadding)
	{
		textList.setTextBottomPadding(bottomPadding);
	}

	public void setTextColor(int color)
	{
		textList.setTextColor(color);
	}

	/**
	 * Scrolls to the top and hides the scroll bar after the list changes, since the old offset may
	 * not fit the new text.
	 */
	public void setTextList(String[] list)
	{
		textList.setTextList(list);
		resetScroll();
	}

	public void setTextSize(int textSize)
	{
		textList.setTextSize(textSize);
	}

	public void setTextTopPadding(int topPadding)
	{
		textList.setTextTopPadding(topPadding);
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
		textList.setTypeface(typeface);
	}

}
