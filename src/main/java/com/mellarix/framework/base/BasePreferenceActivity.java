/*
 * A PreferenceActivity with the same HTTP wiring as BaseActivity. onCreate adds it to
 * FrameworkApplication's activity list and starts an HttpResultBroadReceiver whose callback
 * forwards each event to overridable onHttp* hooks. onDestroy closes the progress dialog, stops
 * the receiver and removes the activity.
 */
package com.mellarix.framework.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mellarix.framework.FrameworkApplication;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;

/**
 * 基础 {@link PreferenceActivity}<br>
 * 
 */
public class BasePreferenceActivity extends PreferenceActivity {
	protected Context context;

	private HttpResultBroadReceiver resultReceiver;

	private void initView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before registerResultReceiver, which passes context to the receiver.
		context = this;

		((FrameworkApplication) getApplicationContext()).addActivity(this);

		initView();

		registerResultReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		dismissProgress();
		unregisterResultReceiver();

		((FrameworkApplication) getApplicationContext()).removeActivity(this);
	}

	/**
	 * 注册HTTP连接结果的广播接收者
	 */
	private void registerResultReceiver() {
		// The listener is a field initializer, so it already exists when this runs from onCreate.
		this.resultReceiver = new HttpResultBroadReceiver(context,
				resultListener);

		// 启动接收
		resultReceiver.start();
	}

	/**
	 * 取消HTTP连接结果的广播接收者的注册
	 */
	private void unregisterResultReceiver() {

		if (resultReceiver != null) {
			// 停止接收
			resultReceiver.stop();

			// Clearing the field turns a second stop call into a no-op.
			resultReceiver = null;
		}
	}

	/**
	 * HTTP连接结果回调
	 */
	private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {
		@Override
		public void onHttpProgress(String event, long length, long total,
				HttpResult result) {
			// Each callback method only delegates to the same-named hook below; subclasses
			// override those hooks, which do nothing by default.
			BasePreferenceActivity.this
					.onHttpProgress(event, length, total, result);
		}

		@Override
		public void onHttpSuccess(String event, HttpResult result) {
			BasePreferenceActivity.this.onHttpSuccess(event, result);
		}

		@Override
		public void onHttpMessage(String event, String message,
				HttpResult result) {
			BasePreferenceActivity.this.onHttpMessage(event, message, result);
		}

		@Override
		public void onHttpResult(String event, HttpResult result) {
			BasePreferenceActivity.this.onHttpResult(event, result);
		}

		@Override
		public void onHttpFailure(String event, HttpResult result) {
			BasePreferenceActivity.this.onHttpFailure(event, result);
		}
	};

	/**
	 * HTTP 连接结果回调
	 */
	protected void onHttpResult(String event, HttpResult result) {
	}

	/**
	 * HTTP 连接消息回调
	 */
	protected void onHttpMessage(String event, String message,
			HttpResult result) {
	}

	/**
	 * HTTP 连接失败回调
	 */
	protected void onHttpFailure(String event, HttpResult result) {
	}

	/**
	 * HTTP 连接成功回调
	 */
	protected void onHttpSuccess(String event, HttpResult result) {
	}

	/**
	 * 进度更新
	 */
	protected void onHttpProgress(String event, long length, long total,
			HttpResult result) {
	}

	private ProgressDialog pd = null;

	/**
	 * 关闭PD
	 */
	protected void dismissProgress() {
		// Dismisses and forgets the dialog only while it is showing; a null or hidden dialog is
		// left as it is.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

}
