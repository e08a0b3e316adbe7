/*
 * Abstract Service base that, on create, stores itself as context and its concrete class name as
 * log tag, so subclasses can call log().
 */
package com.mellarix.framework.base;

import android.app.Service;
import android.content.Context;

import com.mellarix.framework.utils.LogUtils;

/**
 * 基础 {@link Service}，提供上下文和调试Log
 */
public abstract class BaseService extends Service {
    protected Context context;
    private String tag;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // getClass() gives the running subclass, so each service logs under its own name.
        tag = getClass().getName();
    }

    /**
     * 可子类方式使用辅助调试的Log打印
     *
     * @param text
     */
    public void log(String text) {
        LogUtils.logInfoMessage(tag, text);
    }
}
