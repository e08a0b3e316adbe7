/*
 * Long-running background service that wires up broadcast receivers, records a launch time and
 * runs an hourly local cloud search. On creation it registers five receivers, stamps the launch
 * time in CloudSettings and starts a timer. The timer's first run comes two seconds after start,
 * and later runs come every hour. Destruction clears notifications, leaves the foreground, cancels
 * the timer, starts the uninstall listener and unregisters and nulls each receiver. HTTP successes
 * reach the word-sync or cloud-sync request whose id matches; other results are ignored.
 */
package com.mellarix.wubiime.app.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mellarix.framework.base.BaseService;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.utils.DateUtils;
import com.mellarix.framework.utils.ListenUninstallProcess;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.BroadcastReceiver.ImeRecodDataReceiver;
import com.mellarix.wubiime.app.BroadcastReceiver.LexiconBroadcastReceiver;
import com.mellarix.wubiime.app.BroadcastReceiver.SynchronousBroadcastReceiver;
import com.mellarix.wubiime.app.BroadcastReceiver.UserUseImeBroadcastReceiver;
import com.mellarix.wubiime.app.request.CloudSyncRequest;
import com.mellarix.wubiime.app.request.WordSyncRequest;
import com.mellarix.wubiime.app.settings.CloudSettings;
import com.mellarix.wubiime.ime.search.CloudSearchManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 守护进程Service
 */
public class GuardService extends BaseService {
	private NotificationManager notificationManager;
	private LocalBinder binder;
	private HttpResultBroadReceiver resultReceiver;
	/**
	 * Request objects that the result callback compares incoming request ids against; a success
	 * whose id matches neither is dropped.
	 */
	private WordSyncRequest wordSyncer;
	private CloudSyncRequest cloudSyncer;
	private UserUseImeBroadcastReceiver userUseReceiver;
	private SynchronousBroadcastReceiver synchronousReceiver;
	private LexiconBroadcastReceiver lexiconReceiver;
	private ImeRecodDataReceiver imeRecordReceiver;

	private Timer timer;

	/**
	 * Has no members, so a bound client gets only a handle and no methods to call.
	 */
	public class LocalBinder extends Binder {
	}

	/**
	 * 启动Servce
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, GuardService.class);
		// Starting instead of binding keeps the service alive without clients; onCreate runs only
		// for the first start, and later calls only reach onStartCommand.
		context.startService(intent);
	}

	/**
	 * 关闭定时器
	 */
	public void closeTimer() {
		log("closeTimer");
		// The null check lets closeTimer run any number of times, so startTimer and onDestroy can
		// both call it without checking state first.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 启动定时器
	 */
	public void startTimer() {
		// Cancelling any previous Timer first keeps at most one timer thread and one hourly task
		// alive, even if startTimer is called repeatedly.
		closeTimer();
		log("startTimer");
		timer = new Timer();
		EveryHourTimerTask everyHourTimerTask = new EveryHourTimerTask();
		// First run after 2,000 ms, then every 3,600,000 ms (60 × 60 × 1000, one hour); this is
		// fixed-delay scheduling, so a late run also delays the runs after it.
		timer.schedule(everyHourTimerTask, 2 * 1000, 60 * 60 * 1000);
	}

	/**
	 * 每小时执行一次的定时任务
	 */
	public class EveryHourTimerTask extends TimerTask {
		@Override
		public void run() {
			log("EveryHourTimerTask run()" + DateUtils.format(System.currentTimeMillis()));
			// Runs on the Timer's own background thread, not the main thread.
			CloudSearchManager.getInstance(context).startLocalSearch();

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		log("onBind");
		// The binder is created on first bind and then reused, so every client gets the same
		// object.
		if (binder == null) {
			binder = new LocalBinder();
		}
		return binder;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		log("onStart..");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand..");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		log("onUnbind..");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		log("onRebind..");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate..");
		getString(R.string.app_name);

		// Results are delivered to resultListener only once this receiver is registered, which
		// happens before any other setup here.
		resultReceiver = new HttpResultBroadReceiver(context, resultListener);
		resultReceiver.register();

        userUseReceiver = new UserUseImeBroadcastReceiver(context);
	    userUseReceiver.register();
	    //同步词库数数据
		synchronousReceiver = new SynchronousBroadcastReceiver(context);
		synchronousReceiver.register();
		CloudSettings cloudSettings = CloudSettings.getInstance(context);
		// A null settings instance just skips the launch-time stamp.
		if (cloudSettings != null) {
			cloudSettings.setLaunchTime(System.currentTimeMillis());
		}
		lexiconReceiver = new LexiconBroadcastReceiver(context);
		lexiconReceiver.register();
		imeRecordReceiver = new ImeRecodDataReceiver(context);
		// This is the last receiver registered before the timer starts.
		imeRecordReceiver.register();
		//启动定时器
		startTimer();

	}

	@Override
	public void onDestroy() {
		log("onDestroy..");
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		//结束所有的前台service
		stopForeground(true);
		//关闭定时器
		closeTimer();
		//注销结果广播接收器
		if (resultReceiver != null) {
			resultReceiver.unregister();
			resultReceiver = null;
		}
		// The uninstall listener starts while the service shuts down, after the timer and result
		// receiver are released.
		ListenUninstallProcess listenUninstallProcess = ListenUninstallProcess.getInstance(context);
		if (listenUninstallProcess != null) {
			listenUninstallProcess.startListen();
		}

		if (userUseReceiver != null) {
			userUseReceiver.unregister();
			userUseReceiver = null;
		}
		if (synchronousReceiver != null) {
			synchronousReceiver.unregister();
			synchronousReceiver = null;
		}
		if (lexiconReceiver != null) {
			lexiconReceiver.unregister();
			lexiconReceiver = null;
		}
		if (imeRecordReceiver != null) {
			imeRecordReceiver.unregister();
			imeRecordReceiver = null;
		}

		// The base class's teardown runs only after every receiver and the timer have been
		// released.
		super.onDestroy();
	}

	/**
	 * Only onSuccess has behaviour; failures, progress, starts and cancels are ignored.
	 */
	private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {

		@Override
		public void onFailure(String requestId, com.mellarix.framework.http.entity.HttpResult httpResult) {
		}

		@Override
		public void onSuccess(String requestId, String response, com.mellarix.framework.http.entity.HttpResult httpResult) {
			// Word sync is checked first, so an id that matched both requests would go only to
			// word sync.
			if (RequestSession.isRequest(wordSyncer, requestId)) {
				wordSyncer.handleResponse(response);
			} else if (RequestSession.isRequest(cloudSyncer, requestId)) {
				cloudSyncer.handleResponse(response);
			}

		}

		@Override
		public void onProgress(String requestId, long loaded, long total, com.mellarix.framework.http.entity.HttpResult httpResult) {
		}

		@Override
		public void onStart(String requestId, com.mellarix.framework.http.entity.HttpResult httpResult) {
		}

		@Override
		public void onCancel(String requestId, com.mellarix.framework.http.entity.HttpResult httpResult) {
		}
	};
}
