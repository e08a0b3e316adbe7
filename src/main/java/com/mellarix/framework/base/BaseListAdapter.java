/*
 * An abstract BaseAdapter with a no-argument constructor; subclasses supply the adapter's abstract
 * methods.
 */
package com.mellarix.framework.base;

import android.widget.BaseAdapter;

/**
 * 内部初始化了类名，以便上下文ClassName获取<br>
 * 暂时意义不大！！！
 * 
 */
public abstract class BaseListAdapter extends BaseAdapter {

	public BaseListAdapter() {
		super();
		this.getClass().getName();
	}

}
