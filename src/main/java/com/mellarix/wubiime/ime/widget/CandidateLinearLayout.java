/*
 * Changes only measurement: the stored width and height start as MATCH_PARENT, which here means
 * keep the parent's spec, and any other stored value replaces that dimension's spec with an
 * EXACTLY spec of that many pixels.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.mellarix.framework.base.BaseLinearLayout;

/**
 * 候选栏壳的LinearLayout，候选栏壳的宽高默认使用父元素给出的测量规格，
 * 手动设置宽高后按设置的值精确测量
 */
public class CandidateLinearLayout extends BaseLinearLayout {
	private int width;
	private int height;

	public CandidateLinearLayout(Context context) {
		super(context);
		init();
	}

	public CandidateLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		width = LayoutParams.MATCH_PARENT;
		height = LayoutParams.MATCH_PARENT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int myWidthSpec = widthMeasureSpec;
		int myHeightSpec = heightMeasureSpec;
		if (width != LayoutParams.MATCH_PARENT) {
			myWidthSpec = MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY);
		}
		if (height != LayoutParams.MATCH_PARENT) {
			myHeightSpec = MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(myWidthSpec, myHeightSpec);
	}

	/**
	 * Neither setter requests a layout, so a new size takes effect on the next measure pass;
	 * passing MATCH_PARENT goes back to the parent's spec.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
