/*
 * A RelativeLayout whose three constructors each call the matching super constructor and then the
 * shared private init step; unlike the other base views, it keeps no Context field.
 */
package com.mellarix.framework.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 基础相对布局类
 */
public class BaseRelativeLayout extends RelativeLayout {

	private void init(Context context) {
		this.getClass().getName();
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseRelativeLayout(Context context) {
		super(context);
		init(context);
	}
}
