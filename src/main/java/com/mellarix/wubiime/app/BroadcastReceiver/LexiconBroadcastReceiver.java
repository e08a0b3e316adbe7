/*
 * Takes part in the BaseBroadcastReceiver setup, but receives nothing.
 */
package com.mellarix.wubiime.app.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellarix.framework.base.BaseBroadcastReceiver;

/**
 * 词库广播接收器。程序里没有发送词库广播的地方，所以它不监听任何动作。
 */
public class LexiconBroadcastReceiver extends BaseBroadcastReceiver {

    public LexiconBroadcastReceiver(Context context) {
        super(context);
    }

    @Override
    public IntentFilter getIntentFilter() {
        // An IntentFilter with no actions matches no broadcast, so registration never delivers
        // anything to onReceive.
        return new IntentFilter();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
