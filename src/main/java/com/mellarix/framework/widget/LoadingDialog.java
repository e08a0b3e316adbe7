/*
 * Builds a title-less Dialog showing full_screen_loading. requestWindowFeature has to come before
 * setContentView, since Android rejects window features once content is set.
 */
package com.mellarix.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.mellarix.framework.R;

/**
 * 全屏加载对话框：转动的进度条和“正在加载”文字
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_screen_loading);
    }
}
