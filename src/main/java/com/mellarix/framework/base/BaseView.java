/*
 * A View that keeps its Context and, as a log tag, the concrete class name, both set by every
 * constructor through initialize, and offers two logging helpers to subclasses.
 */
package com.mellarix.framework.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mellarix.framework.utils.LogUtils;

/**
 * 基本视图<br>
 * 上下文，TAG打印
 * 
 */
public class BaseView extends View {

	protected Context context;
	private String tag;

	private void initialize(Context context) {
		this.context = context;
		this.tag = this.getClass().getName();
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public BaseView(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * 可子类方式使用辅助调试的Log打印
	 */
	protected void logDebug(String text) {
		LogUtils.logInfoMessage(tag, text);
	}

	/**
	 * 对外部log输出
	 */
	protected void logInfo(String text) {
		// Goes through LogUtils' error-level method, while logDebug uses the info-level one.
		LogUtils.logErrorMessage(tag, text);
	}

}
