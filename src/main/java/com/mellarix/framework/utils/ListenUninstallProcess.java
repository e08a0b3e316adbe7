/*
 * Keeps one process-wide instance that watches the application's data directory, the parent of
 * getFilesDir, with a FileObserver for DELETE_SELF, and logs a message when it fires. getInstance
 * must return non-null before startListen can be called. The observer field holds a strong
 * reference, so the watcher is not garbage-collected, and its presence blocks a second watcher.
 */
package com.mellarix.framework.utils;

import android.content.Context;
import android.os.FileObserver;

import java.io.File;

/**
 * 监听应用被卸载：观察应用的数据目录，目录被删除（卸载或清除数据）时记录下来
 */
public class ListenUninstallProcess {

    private static final String TAG = "ListenUninstallProcess";

    private static ListenUninstallProcess instance;

    private final File dataDir;

    private FileObserver observer;

    private ListenUninstallProcess(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * @return null when the application's data directory is not known
     */
    public static synchronized ListenUninstallProcess getInstance(Context context) {
        // The first Context decides the directory. Later calls return the cached instance whatever
        // context they pass, and a failed lookup is retried on the next call.
        if (instance == null) {
            File filesDir = context.getFilesDir();
            if (filesDir == null || filesDir.getParentFile() == null) {
                return null;
            }
            instance = new ListenUninstallProcess(filesDir.getParentFile());
        }
        return instance;
    }

    /**
     * 开始监听，已在监听时不重复开始
     */
    public synchronized void startListen() {
        if (observer != null) {
            return;
        }
        // onEvent runs on the FileObserver's own thread, logs, and stops watching. observer stays
        // non-null afterwards, so a later startListen does not watch again.
        observer = new FileObserver(dataDir, FileObserver.DELETE_SELF) {
            @Override
            public void onEvent(int event, String path) {
                LogUtils.logInfoMessage(TAG, dataDir + " was deleted: the application is uninstalled");
                stopWatching();
            }
        };
        observer.startWatching();
    }
}
