package com.mellarix.framework.http.frame;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellarix.framework.base.BaseBroadcastReceiver;
import com.mellarix.framework.http.entity.HttpResult;

/**
 * 接收HTTP请求结果的广播接收者<br>
 * {@link HttpRequestManager} reports each request's start, progress, success, failure and cancel
 * as a local broadcast on the main thread; this receiver hands it to its
 * {@link HttpResultCallback}. It registers with the request manager, not with the system, so the
 * results never leave the process.
 */
public class HttpResultBroadReceiver extends BaseBroadcastReceiver {

    public static final String ACTION_HTTP_RESULT = "com.mellarix.framework.http.ACTION_HTTP_RESULT";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REQUEST_ID = "requestId";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_LOADED = "loaded";
    public static final String EXTRA_TOTAL = "total";
    public static final String EXTRA_RESULT = "result";

    public static final int TYPE_START = 1;
    public static final int TYPE_PROGRESS = 2;
    public static final int TYPE_SUCCESS = 3;
    public static final int TYPE_FAILURE = 4;
    public static final int TYPE_CANCEL = 5;

    private Context context;

    private HttpResultCallback callback;

    public HttpResultBroadReceiver(Context context, HttpResultCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_HTTP_RESULT);
    }

    /**
     * 开始接收：注册到 {@link HttpRequestManager}
     */
    @Override
    public void register() {
        HttpRequestManager.getInstance(context).registerReceiver(this, getIntentFilter());
    }

    @Override
    public void unregister() {
        HttpRequestManager.getInstance(context).unregisterReceiver(this);
    }

    public void start() {
        register();
    }

    public void stop() {
        unregister();
    }

    /**
     * Fires both callback families for each event:
     * <ul>
     * <li>start: onStart, onHttpResult</li>
     * <li>progress: onProgress(total, loaded), onHttpProgress(loaded, total)</li>
     * <li>success: onSuccess(content), onHttpMessage(content); content is the response body, or
     * the saved file's path for a download</li>
     * <li>failure (server unreachable, bad status, I/O error): onFailure, onHttpFailure, then
     * onHttpSuccess, which callers use to end the request's view state</li>
     * <li>cancel: onCancel, onHttpSuccess</li>
     * </ul>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null) {
            return;
        }
        String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
        HttpResult result = intent.getParcelableExtra(EXTRA_RESULT);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_START:
                callback.onStart(requestId, result);
                callback.onHttpResult(requestId, result);
                break;
            case TYPE_PROGRESS:
                long loaded = intent.getLongExtra(EXTRA_LOADED, 0L);
                long total = intent.getLongExtra(EXTRA_TOTAL, -1L);
                callback.onProgress(requestId, total, loaded, result);
                callback.onHttpProgress(requestId, loaded, total, result);
                break;
            case TYPE_SUCCESS:
                String content = intent.getStringExtra(EXTRA_CONTENT);
                callback.onSuccess(requestId, content, result);
                callback.onHttpMessage(requestId, content, result);
                break;
            case TYPE_FAILURE:
                callback.onFailure(requestId, result);
                callback.onHttpFailure(requestId, result);
                callback.onHttpSuccess(requestId, result);
                break;
            case TYPE_CANCEL:
                callback.onCancel(requestId, result);
                callback.onHttpSuccess(requestId, result);
                break;
            default:
                logDebug("unknown result type for " + requestId);
                break;
        }
    }

    /**
     * HTTP结果回调。A caller overrides the methods it needs; the others do nothing. There are two
     * families of names for the same events (see {@link HttpResultBroadReceiver#onReceive}).
     */
    public abstract static class HttpResultCallback {

        /**
         * 请求开始
         */
        public void onStart(String requestId, HttpResult result) {
        }

        /**
         * 下载进度，total 为 -1 表示长度未知
         */
        public void onProgress(String requestId, long total, long loaded, HttpResult result) {
        }

        /**
         * 请求成功，content 为响应内容（下载时为保存路径）
         */
        public void onSuccess(String requestId, String content, HttpResult result) {
        }

        /**
         * 请求失败
         */
        public void onFailure(String requestId, HttpResult result) {
        }

        /**
         * 请求被取消
         */
        public void onCancel(String requestId, HttpResult result) {
        }

        /**
         * 请求开始
         */
        public void onHttpResult(String requestId, HttpResult result) {
        }

        /**
         * 下载进度，total 为 -1 表示长度未知
         */
        public void onHttpProgress(String requestId, long loaded, long total, HttpResult result) {
        }

        /**
         * 请求成功，content 为响应内容（下载时为保存路径）
         */
        public void onHttpMessage(String requestId, String content, HttpResult result) {
        }

        /**
         * 请求失败
         */
        public void onHttpFailure(String requestId, HttpResult result) {
        }

        /**
         * 请求没有得到结果就结束了（失败或取消）
         */
        public void onHttpSuccess(String requestId, HttpResult result) {
        }
    }
}
