/*
 * A Dialog built with a theme that keeps the creating Context in a protected field for subclasses.
 */
package com.mellarix.framework.base;

import android.app.Dialog;
import android.content.Context;

/**
 * 基本 {@link Dialog}， 基础类添加上下文和类名标识
 * 
 */
public abstract class BaseDialog extends Dialog {
	protected Context context;

	private void setContext(Context context) {
		// 引入上下文
		this.getClass().getName();
		this.context = context;
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		setContext(context);

	}

}
