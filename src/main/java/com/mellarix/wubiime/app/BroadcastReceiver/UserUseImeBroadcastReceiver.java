/*
 * On "WNWB_BROADCAST_ACTION_USER_UER_IME", runs a ContactLexiconImporter built from the
 * constructor's context on a new thread.
 */
package com.mellarix.wubiime.app.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellarix.framework.base.BaseBroadcastReceiver;
import com.mellarix.wubiime.app.skin.ContactLexiconImporter;

/**
 * 通讯录词库打开时（"WNWB_BROADCAST_ACTION_USER_UER_IME"）在后台线程把联系人导入用户词库。
 */
public class UserUseImeBroadcastReceiver extends BaseBroadcastReceiver {

    public static final String ACTION_USER_USE_IME = "WNWB_BROADCAST_ACTION_USER_UER_IME";

    private Context context;

    public UserUseImeBroadcastReceiver(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_USER_USE_IME);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Each broadcast starts its own thread. A broadcast that arrives before the previous
        // import ends starts a second import alongside it.
        new Thread(new ContactLexiconImporter(context)).start();
    }
}
