/*
 * A BroadcastReceiver that registers itself on the stored context with the filter its subclass
 * returns, and tracks whether it is registered so that an unregister call without a matching
 * register does nothing; logDebug tags messages with the concrete class name.
 */
package com.mellarix.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.mellarix.framework.utils.LogUtils;

/**
 * 
 * {@link BroadcastReceiver}的基础类且为抽象类，需要实现此类完成注册、
 * 其中{@link #getIntentFilter()}为实现注册使用
 * 
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private String tag;
	private boolean registered;

	/**
	 * 设置当前处理广播的容器，即Activity或者Service的上下文
	 * 
	 * @param context
	 */

	public BaseBroadcastReceiver(Context context) {
		this.tag = getClass().getName();
		this.context = context;
		this.registered = false;
	}

	/**
	 * 开始注册监听动作
	 */
	public void register() {
		// The filter is requested from the subclass anew on each register call.
		IntentFilter filter = getIntentFilter();
		context.registerReceiver(this, filter);
		this.registered = true;
	}

	/**
	 * 返回监听过滤器
	 */
	public abstract IntentFilter getIntentFilter();

	/**
	 * 终止监听动作
	 */
	public void unregister() {
		if (this.registered) {
			context.unregisterReceiver(this);
			this.registered = false;
		}
	}

	/**
	 * 可子类方式使用辅助调试的Log打印
	 * 
	 * @param text
	 */
	public void logDebug(String text) {
		LogUtils.logInfoMessage(tag, text);
	}
}
