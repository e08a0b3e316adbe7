/*
 * Draws a list of strings as stacked full-width rows, each centred in its row with an optional
 * divider drawable beneath it, and reports taps on a row to a listener. onMeasure sizes the height
 * from the row count and font metrics. onDraw rebuilds itemRects with each row's bounds as it
 * paints, and onTouchEvent hit-tests against those rects, so a touch resolves to a row only after
 * at least one draw. selectedIndex is set on touch-down and reset to -1 on up or cancel, and it
 * decides which row gets the highlight drawable. The setters only store values; only setTextList
 * requests a new layout and redraw.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class VerticalTextList extends View
{
	/**
	 * 文字上下边距
	 */
	private int textTopPadding;
	private int textBottomPadding;
	
	/**
	 * 分隔线的左右边距
	 */
	private int dividerPadding;

	/**
	 * 透明程度
	 */
	private int dividerAlpha;
	
	/**
	 * 文字
	 */
	private String[] textList;
	/**
	 * 文字画笔
	 */
	private Paint paint;

	/**
	 * 分隔线
	 */
	private Drawable dividerDrawable;
	/**
	 * 元素的大小列表
	 */
	private Vector<RectF> itemRects;
	
	/**
	 * 焦点元素的索引号
	 */
	private int selectedIndex;
	
	/**
	 * Painted behind the row at selectedIndex only; when null, a pressed row shows no highlight.
	 */
	private Drawable highLightDrawable;
	
	/**
	 * Y positions of the last down and up events; their gap decides whether an up counts as a tap.
	 */
	private float downY;
	private float upY;
	
	private OnItemClickListener listener;
	private Context context;
	
	public interface OnItemClickListener
	{
		public void onItemClick(int index, String text);
	}

	public VerticalTextList(Context context)
	{
		super(context);
		init(context);
	}
	
	public VerticalTextList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public VerticalTextList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setListener(OnItemClickListener linstener)
	{
		this.listener = linstener;
	}
	
	public void setHightLightDrawable(Drawable drawable)
	{
		highLightDrawable = drawable;
	}
	
	public void setHightLightDrawable(int id)
	{
		highLightDrawable = context.getResources().getDrawable(id);
	}
	
	public void setDividerDrawable(Drawable drawable)
	{
		dividerDrawable = drawable;
	}
	
	public void setDividerDrawable(int id)
	{
		dividerDrawable = context.getResources().getDrawable(id);
	}
	
	public void setDividerPadding(int padding)
	{
		dividerPadding = padding;
	}

	/**
	 * Takes an int, so it overloads rather than replaces View's float setAlpha, and it affects
	 * only the divider; -1 leaves the divider's own alpha untouched.
	 */
	public void setAlpha(int alpha){
		dividerAlpha = alpha;
	}
	
	public void setTextTopPadding(int padding)
	{
		textTopPadding = padding;
	}
	
	public void setTextBottomPadding(int padding)
	{
		textBottomPadding = padding;
	}
	
	public void setTextSize(int size)
	{
		// Non-positive sizes are ignored and the previous size stays.
		if(size <= 0)
		{
			return;
		}
		
		paint.setTextSize(size);
	}
	
	public void setTextColor(int color)
	{
		paint.setColor(color);
	}
	
	public void setTypeface(Typeface typeface)
	{
		if(typeface != null && paint.getTypeface() != typeface)
			paint.setTypeface(typeface);
	}
	
	public void setTextList(String[] list)
	{
		textList = list;
		// The row count changes the measured height, so the layout must be redone, not just the
		// drawing.
		requestLayout();
		invalidate();
	}
	
	private void init(Context context)
	{
		this.context = context;
		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		
		// -1 means no row is pressed, and no row index in onDraw matches it.
		selectedIndex = -1;
		itemRects = new Vector<RectF>();
		
		textTopPadding = 15;
		textBottomPadding = 15;
		dividerPadding = 0;
		dividerAlpha = -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), measureContentHeight());
	}
	
	/**
	 * Height is the top padding, then for each string one row of textTopPadding + font height +
	 * textBottomPadding plus the divider's intrinsic height, then the bottom padding and 10 extra
	 * pixels. Example: three strings, font metrics top -14 and bottom 4 (18 px), paddings 15/15, a
	 * 1 px divider and no view padding give 3 × (48 + 1) + 10 = 157. A null list measures 0, while
	 * an empty array measures the padding plus 10.
	 */
	private int measureContentHeight()
	{
		if(textList == null)
		{
			return 0;
		}

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int textTop = this.getPaddingTop();

		int itemHeight = textTopPadding + (fontMetrics.bottom - fontMetrics.top) + textBottomPadding;
		
		int i = 0;
		for(i=0; i<textList.length; i++)
		{
			textTop += itemHeight;
			if (null != dividerDrawable)
			{
				textTop += dividerDrawable.getIntrinsicHeight();
			}
	
		}
		
		return textTop + this.getPaddingBottom() + 10;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Returns before super.onDraw, so an empty or null list paints nothing and leaves
		// itemRects as the last draw left them.
		if(textList == null
			|| textList.length <= 0
			)
		{
			return;
		}
		super.onDraw(canvas);
		
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		
		int textLeft = this.getPaddingLeft();
		int textTop = this.getPaddingTop();
		int itemHeight = textTopPadding + (fontMetrics.bottom - fontMetrics.top) + textBottomPadding;
		int itemWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		
		// Rects are rebuilt from scratch on each pass, so they match the current list, width and
		// font, and findItemAt reads them between draws.
		itemRects.removeAllElements();
		
		int i = 0;
		for(i=0; i<textList.length; i++)
		{
			
			if(itemRects.size() < i+1)
			{
				//item第一次画
				itemRects.add(new RectF());
			}
			
			//计算itemRect
			RectF itemRect = itemRects.elementAt(i);
			itemRect.set(textLeft, textTop, textLeft+itemWidth, textTop+itemHeight);
			
			itemRect = itemRects.get(i);
			if(null != highLightDrawable && selectedIndex == i)
			{
				highLightDrawable.setBounds((int)itemRect.left, (int)itemRect.top, (int)itemRect.right, (int)itemRect.bottom);
				highLightDrawable.draw(canvas);
			}
			
			
			String text = textList[i];
			int textWidth = (int)paint.measureText(text);
			
			// Centred horizontally; the clamp makes text wider than the row start at the row's
			// left edge instead of spilling past it.
			float textdrawX = itemRect.left + (itemRect.width() - textWidth)/2;
			textdrawX = textdrawX < itemRect.left ? itemRect.left : textdrawX;

			// Baseline that centres the font box vertically: with row top 0, height 48 and font
			// metrics top -14, bottom 4, it is 0 + (48 - 18) / 2 + 14 = 29.
			float textdrawY = itemRect.top + (itemRect.height() - (fontMetrics.bottom - fontMetrics.top))/2 - fontMetrics.top;
			
			canvas.drawText(text, textdrawX, textdrawY, paint);

			textTop += (int) itemRect.height();
			
			//画item之间的分割线，分割线不是必需的，由dividerDrawable的存在与否而定
			if (null != dividerDrawable)
			{
				if(-1!=dividerAlpha)	dividerDrawable.setAlpha(dividerAlpha);
				int pad = dividerDrawable.getIntrinsicHeight();
				// The divider spans the row width minus dividerPadding on each side and sits below
				// the row, matching the height measureContentHeight adds per row.
				dividerDrawable.setBounds((int)itemRect.left+dividerPadding, textTop, (int)itemRect.right-dividerPadding, textTop+pad);
				dividerDrawable.draw(canvas);
				
				//item的下边线也增加
				textTop += pad;
			}
		}
	}
	
	/**
	 * Returns the row whose rect strictly contains the point. Otherwise it returns the row whose
	 * centre is nearest by squared distance, so a touch on a boundary, in a gap or below the last
	 * row still picks a row. Example: rows 0–50 and 50–100 across x 0–200 and a touch at (100,
	 * 120) give squared distances 9025 and 2025, so index 1. Only an empty itemRects, before any
	 * draw, yields -1.
	 */
	private int findItemAt(int x, int y)
	{
		int index = -1;
		if (null != itemRects && itemRects.size() > 0)
		{
			float minDistance = Float.MAX_VALUE;
			int i = 0;
			for(i=0; i<itemRects.size(); i++)
			{
				RectF rt = itemRects.get(i);
				if(rt.left < x && x < rt.right && rt.top < y && y < rt.bottom)
				{
					index = i;
					break;
				}
				
				//未命中任何元素时，取中心点距离最近的元素
				float dx = (rt.left + rt.right)/2 - x;
				float dy = (rt.top + rt.bottom)/2 - y;
				float distance = dx*dx + dy*dy;
				if(minDistance > distance)
				{
					index = i;
					minDistance = distance;
				}
			}
		}
		
		return index;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int eventaction = event.getAction();
		boolean consumed = false;
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		switch (eventaction)
		{
			// Pressing highlights the row at once; the tap decision waits for the up event.
			case MotionEvent.ACTION_DOWN :
				downY = y;
				this.selectedIndex = this.findItemAt(x, y);
				invalidate();
				consumed = true;
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				upY = y;
				// Only an UP counts as a tap, when the finger moved less than 5 px vertically.
				// CANCEL never does. The listener runs synchronously here.
				if(eventaction == MotionEvent.ACTION_UP && null != textList && Math.abs(upY - downY)<5 && selectedIndex>=0 && selectedIndex<textList.length)
				{
					if(null != listener )
					{
						listener.onItemClick(selectedIndex, textList[selectedIndex]);
					}
				}
				// Cleared on both up and cancel, so the highlight goes away whether or not the
				// listener ran.
				if(selectedIndex >= 0)
				{
					selectedIndex = -1;
					invalidate();
				}
				consumed = true;
				break;
			default:
				// Moves and other actions go to View's default handling; the selection and downY
				// stay until up or cancel.
				consumed = super.onTouchEvent(event);
				break;
		}
		return consumed;
	}
	
}
