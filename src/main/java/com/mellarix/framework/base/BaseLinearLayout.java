/*
 * A LinearLayout whose two constructors pass through to the matching super constructor and then
 * keep the Context in a protected field for subclasses.
 */
package com.mellarix.framework.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 基础线性布局
 */
public class BaseLinearLayout extends LinearLayout {
	protected Context context;

	private void setContext(Context context) {
		this.context = context;
		this.getClass().getName();
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public BaseLinearLayout(Context context) {
		super(context);
		setContext(context);
	}
}
