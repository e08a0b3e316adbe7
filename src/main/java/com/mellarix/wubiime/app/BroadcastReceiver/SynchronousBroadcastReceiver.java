/*
 * Runs one user-lexicon sync per broadcast as a chain of requests. onReceive checks the login,
 * starts the word upload, and returns. Results then come back by request id to resultListener,
 * which starts the cloud download only after the upload succeeds. finish sends the outcome.
 * wordSyncer, cloudSyncer and resultReceiver are created once and kept between syncs; unregister
 * also takes down the HTTP result receiver.
 */
package com.mellarix.wubiime.app.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellarix.framework.base.BaseBroadcastReceiver;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.request.CloudSyncRequest;
import com.mellarix.wubiime.app.request.WordSyncRequest;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.lexicon.LexiconManager;

/**
 * 同步用户词库：收到 "WNWB_BROADCAST_ACTION_USER_SYN"（同步界面的手动同步，或键盘每周一次的
 * 自动同步，extra IsAutoSynchronous）后，先上传本机自造词（WordSyncRequest），再取回账号的云端
 * 词库写入本机（CloudSyncRequest），最后以 "WNWB_BROADCAST_ACTION_USER_SYN_RECIVER" 回报结果，
 * extra "failure" 为空表示成功。
 */
public class SynchronousBroadcastReceiver extends BaseBroadcastReceiver {

    public static final String ACTION_SYNC = "WNWB_BROADCAST_ACTION_USER_SYN";
    public static final String ACTION_SYNC_RESULT = "WNWB_BROADCAST_ACTION_USER_SYN_RECIVER";

    /**
     * All work uses the context given to the constructor, not the one passed to onReceive.
     */
    private Context context;
    private WordSyncRequest wordSyncer;
    private CloudSyncRequest cloudSyncer;
    private HttpResultBroadReceiver resultReceiver;

    public SynchronousBroadcastReceiver(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_SYNC);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        logDebug("sync, auto=" + intent.getBooleanExtra("IsAutoSynchronous", false));
        SundriesSettings account = SundriesSettings.getInstance(context);
        // Without a login the failure is reported at once, before any result receiver is
        // registered.
        if (!account.isLoggedIn()) {
            finish(context.getString(R.string.sync_not_logged_in));
            return;
        }
        // The receiver is registered once and reused; unregister sets it to null so the next sync
        // registers a new one.
        if (resultReceiver == null) {
            resultReceiver = new HttpResultBroadReceiver(context, resultListener);
            resultReceiver.register();
        }
        LexiconManager.getInstance(context).initLexicon();
        if (wordSyncer == null) {
            wordSyncer = new WordSyncRequest(context);
        }
        // A false return reports failure right away. Otherwise the outcome arrives later through
        // resultListener.
        if (!wordSyncer.upload(account.getLoginId())) {
            finish(context.getString(R.string.sundries_sync_failure));
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        if (resultReceiver != null) {
            resultReceiver.unregister();
            resultReceiver = null;
        }
    }

    /**
     * 回报同步结果；failure 为 null 表示成功。
     */
    private void finish(String failure) {
        Intent result = new Intent(ACTION_SYNC_RESULT);
        if (failure == null) {
            // The last-sync time is written only when the whole chain succeeds.
            SettingsStore.getInstance(context).setLastSyncTime(System.currentTimeMillis());
        } else {
            result.putExtra("failure", failure);
        }
        context.sendBroadcast(result);
    }

    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {

        @Override
        public void onStart(String requestId, HttpResult result) {
        }

        @Override
        public void onProgress(String requestId, long loaded, long total, HttpResult result) {
        }

        @Override
        public void onSuccess(String requestId, String response, HttpResult result) {
            // The id tells the two requests apart. A good upload response starts the download, so
            // the cloud lexicon is fetched only after the local words have been sent.
            if (RequestSession.isRequest(wordSyncer, requestId)) {
                if (!wordSyncer.handleResponse(response)) {
                    finish(context.getString(R.string.sundries_sync_failure));
                    return;
                }
                if (cloudSyncer == null) {
                    cloudSyncer = new CloudSyncRequest(context);
                }
                if (!cloudSyncer.download(SundriesSettings.getInstance(context).getLoginId())) {
                    finish(context.getString(R.string.sundries_sync_failure));
                }
            } else if (RequestSession.isRequest(cloudSyncer, requestId)) {
                // The sync ends here, with the download's parse result deciding success or
                // failure.
                finish(cloudSyncer.handleResponse(response) ? null : context.getString(R.string.sundries_sync_failure));
            }
        }

        @Override
        public void onFailure(String requestId, HttpResult result) {
            if (RequestSession.isRequest(wordSyncer, requestId) || RequestSession.isRequest(cloudSyncer, requestId)) {
                finish(context.getString(R.string.sundries_sync_failure));
            }
        }

        @Override
        public void onCancel(String requestId, HttpResult result) {
            // A cancelled request is reported the same way as a failed one.
            onFailure(requestId, result);
        }
    };
}
