/*
 * Base for the app's screens: onCreate records the activity with FrameworkApplication, turns the
 * title bar on and starts an HttpResultBroadReceiver whose callback passes each HTTP event to
 * overridable onHttp* hooks, and onDestroy undoes all of it. setContentView wraps the subclass
 * layout in a vertical LinearLayout with a TitleBar on top when hasTitleBar is set, and the
 * title-bar setters act on that bar. Shared helpers cover a reused Toast, a reused ProgressDialog,
 * debug logging under the concrete class name, and starting other activities by class.
 */
package com.mellarix.framework.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mellarix.framework.FrameworkApplication;
import com.mellarix.framework.R;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.widget.LoadingDialog;
import com.mellarix.framework.widget.TitleBar;

/**
 * 基础 {@link Activity}<br>
 * 
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Set to this activity in onCreate and null before that, which is why the receiver is only
	 * created afterwards.
	 */
	protected Context context;
	/**
	 * Fully qualified name of the concrete subclass, used as the log tag by logDebug.
	 */
	private String tag;

	private Toast toast;

	private LoadingDialog loadingDialog;

	/**
	 * 标题栏
	 */
	private TitleBar titleBar;
	/**
	 * Read only by setContentView; onCreate sets it true, so a subclass that wants no bar calls
	 * setHasTitleBar(false) after super.onCreate and before setContentView.
	 */
	private boolean hasTitleBar;

	private void enableTitleBar() {
		this.hasTitleBar = true;
	}

	protected void setHasTitleBar(boolean hasTitleBar) {
		this.hasTitleBar = hasTitleBar;
	}

	/**
	 * 接收HTTP连接结果的广播接收者
	 */
	private HttpResultBroadReceiver resultReceiver;

	/**
	 * 注册HTTP连接结果的广播接收者
	 */
	private void registerResultReceiver() {
		// Uses context, so this must run after onCreate assigns it; resultListener already exists
		// because it is built as a field initializer.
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
			// Each callback only forwards to the same-named protected hook, so subclasses override
			// the hooks rather than this listener; the hooks do nothing by default.
			BaseActivity.this.onHttpProgress(event, length, total, result);
		}

		@Override
		public void onHttpSuccess(String event, HttpResult result) {
			BaseActivity.this.onHttpSuccess(event, result);
		}

		@Override
		public void onHttpMessage(String event, String message,
				HttpResult result) {
			BaseActivity.this.onHttpMessage(event, message, result);
		}

		@Override
		public void onHttpResult(String event, HttpResult result) {
			BaseActivity.this.onHttpResult(event, result);
		}

		@Override
		public void onHttpFailure(String event, HttpResult result) {
			BaseActivity.this.onHttpFailure(event, result);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before registerResultReceiver, which hands context to the receiver.
		context = this;
		tag = this.getClass().getName();

		((FrameworkApplication) getApplicationContext()).addActivity(this);

		enableTitleBar();

		registerResultReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes any dialog still open so it does not outlive the window, then stops HTTP
		// broadcasts before the activity leaves the application's list.
		dismissProgress();
		dismissLoading();
		unregisterResultReceiver();

		((FrameworkApplication) getApplicationContext()).removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Umeng session statistics come in pairs: each onResume report here has this matching
		// onPause.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * 可子类方式使用辅助调试的Log打印
	 * 
	 * @param text
	 */
	public void logDebug(String text) {
		LogUtils.logInfoMessage(tag, text);
	}

	/**
	 * 显示 Toast，复用同一个实例
	 * 
	 * @param textContent
	 */
	public void showToast(String textContent) {
		// A single Toast is kept and retargeted, so rapid calls replace the visible text instead
		// of queuing one toast per call.
		if (toast == null) {
			toast = Toast.makeText(context, textContent, Toast.LENGTH_SHORT);
		} else {
			toast.setText(textContent);
		}
		toast.show();
	}

	/**
	 * Created lazily by showProgressDialog and kept between calls until dismissProgress closes it.
	 */
	private ProgressDialog pd = null;

	/**
	 * 显示PD
	 * 
	 * @param text
	 */
	protected void showProgressDialog(String text,
			DialogInterface.OnKeyListener onKeyListener) {
		if (pd == null) {
			pd = new ProgressDialog(BaseActivity.this);
		}
		pd.setMessage(text);
		if (onKeyListener != null) {
			// A null listener leaves any listener from an earlier call in place on the reused
			// dialog.
			pd.setOnKeyListener(onKeyListener);
		}
		pd.show();
	}

	/**
	 * 关闭PD
	 */
	protected void dismissProgress() {
		// Only a showing dialog is dismissed and forgotten; one that exists but is hidden is kept
		// for reuse.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	protected void showLoading() {
		this.showProgressDialog(getString(R.string.http_loading), null);
	}

	protected void showProgress(String text) {
		this.showProgressDialog(text, null);
	}

	protected void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);

		// The bar sits above the content in a vertical layout; titleBar stays null when it is off,
		// which turns the title-bar setters into no-ops.
		if (hasTitleBar) {
			inflateTitleBar(contentView);
		}
		inflateContentView(contentView, layoutResID);

		super.setContentView(contentView);
	}

	private void inflateContentView(LinearLayout contentView, int layoutResID) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		LayoutInflater inflater = LayoutInflater.from(this);
		// With a null parent the layout root's own layout_ attributes are not applied, so the
		// MATCH_PARENT params added below decide its size.
		View contentParent = inflater.inflate(layoutResID, null);

		contentView.addView(contentParent, params);
	}

	private void inflateTitleBar(LinearLayout contentView) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		titleBar = new TitleBar(this);

		contentView.addView(titleBar, params);
	}

	protected void setTitleBarText(String title) {
		// Null until setContentView has inflated a bar, so calls made before that, or with the bar
		// disabled, are ignored.
		if (titleBar == null)
			return;
		titleBar.setTitleText(title);
	}

	protected void setTitleBarBackground(int backgroundResId) {
		if (titleBar == null)
			return;
		titleBar.setTitleBarBg(backgroundResId);
	}

	protected void setBackButtonListener(TitleBar.OnTitleBarClickListener listener) {
		setTitleBarButton(R.drawable.back_image, listener);
	}

	protected void setTitleBarButton(int drawableResId, TitleBar.OnTitleBarClickListener listener) {
		if (titleBar == null)
			return;
		// Installs the icon and click listener first, then makes the button visible through
		// setHasBackButton.
		titleBar.setOnBackButtonListener(drawableResId, listener);
		titleBar.setHasBackButton(true);
	}

	protected void setBackButtonFinish() {
		setTitleBarButton(R.drawable.back_image, new TitleBar.OnTitleBarClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}

		});
	}

	protected void transferTo(Class<?> toActivity) {
		if (toActivity == null) {
			logDebug("transfer : toActivity == null");
			return;
		}
		Intent intent = new Intent(context, toActivity);
		startActivity(intent);
	}

	protected void transferForResult(Class<? extends Activity> toActivity,
			int requestCode) {
		// Negative request codes are rejected with a debug log and nothing is started.
		if (requestCode < 0) {
			logDebug("transferForResult : requestCode < 0  is error!");
			return;
		}
		if (toActivity == null) {
			logDebug("transferForResult : toActivity == null");
			return;
		}
		Intent intent = new Intent(context, toActivity);
		startActivityForResult(intent, requestCode);
	}
}
