package com.mellarix.framework.utils;

import android.content.Context;

import com.mellarix.framework.request.UpdateManager;

/**
 * 启动时的升级检查：没有新版本时不打扰用户；有新版本时要求升级<br>
 * It runs {@link UpdateManager} in silent mode. If the user quits the "must update" dialog, the
 * callback's onDismiss tells the screen to close; backing out of the dialog calls onCancel.
 */
public class AppUpdater {

    private static final String UPDATE_URL = "http://update.example/Version/versionUpdate";

    /**
     * 升级对话框的结果
     */
    public interface Callback {
        void onCancel();

        void onDismiss();
    }

    private UpdateManager updateManager;

    public AppUpdater(Context context) {
        updateManager = new UpdateManager(context, UPDATE_URL);
        updateManager.setSilent(true);
    }

    public void setCallback(Callback callback) {
        updateManager.setCallback(callback);
    }

    public void start() {
        updateManager.checkUpdate();
    }

    /**
     * 停止检查和下载，关闭对话框
     */
    public void cancel() {
        updateManager.release();
    }
}
