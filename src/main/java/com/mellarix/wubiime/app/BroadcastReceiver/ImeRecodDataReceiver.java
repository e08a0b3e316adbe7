/*
 * Turns each "BROADCAST_ACTION_RECORD_IME" broadcast into a TypeRecord holding the "IME" extra and
 * the current time, and writes it to the debug log. Nothing else is done with the record.
 */
package com.mellarix.wubiime.app.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellarix.framework.base.BaseBroadcastReceiver;
import com.mellarix.wubiime.app.entity.TypeRecord;

/**
 * 记录键盘的使用状态："BROADCAST_ACTION_RECORD_IME"，int extra "IME"（键盘收起时为 -2），
 * 连同时间写入日志。
 */
public class ImeRecodDataReceiver extends BaseBroadcastReceiver {

    public static final String ACTION_RECORD_IME = "BROADCAST_ACTION_RECORD_IME";

    public ImeRecodDataReceiver(Context context) {
        super(context);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_RECORD_IME);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TypeRecord record = new TypeRecord();
        // A broadcast without the extra records -1; the int is stored as its decimal string.
        record.setImeType(String.valueOf(intent.getIntExtra("IME", -1)));
        record.setTime(System.currentTimeMillis());
        logDebug("record " + record);
    }
}
