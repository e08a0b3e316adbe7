/*
 * Lets the signed-in user start a manual lexicon sync, switch automatic sync on or off, and open
 * an activity in another package. A tap on the sync icon disables it, shows progress, and
 * broadcasts a sync request. The outcome comes back as a broadcast on the registered result
 * action, and SynBroadcastReceiver stores its failure text and schedules a handler message one
 * second later, which updates the status views. canSync, shared by the click listener and the
 * handler, decides whether a manual sync can still be started.
 */
package com.mellarix.wubiime.app.lexicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.BroadcastReceiver.SynchronousBroadcastReceiver;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.ime.account.SundriesSettings;

public class SynchronousLexiconActivity extends BaseActivity {

    private CheckBox autoSyncCheckBox;         //是否自动同步
    private Button brushesButton;              //画笔美化
    private ImageView statusIcon;             //同步图标状态
    private TextView statusText;                //同步状态文字
    private TextView nameView;
    private ProgressBar progressBar;          //同步下载进度条
    private ImageView syncIcon;                //同步按钮
    private SundriesSettings configManager;   //用户信息管理类
    private SettingsStore settings;          //内部管理类，存储自动同步信息
    private SynBroadcastReceiver syncReceiver; //同步广播
    /**
     * Set true in initData. It turns false after a result with no failure text, and from then on
     * taps on the sync icon do nothing.
     */
    private boolean canSync;
    private String lexiconName;                //用户名称
    /**
     * Written by the receiver and read by the handler one second later. A blank value is shown as
     * nothing to sync.
     */
    private String failureReason;

    /**
     * 同步控件点击事件
     * 1.美化
     * 2.用户同步
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.brushes://刷子
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The target is an explicit component in another package, and NEW_TASK starts
                    // it in a task of its own.
                    ComponentName cn = new ComponentName("com.gaoxin.app",
                            "com.gaoxin.app.activity.BrushesActivity");
                    intent.setComponent(cn);
                    intent.setAction("android.intent.action.VIEW");
                    startActivity(intent);
                    break;
                case R.id.sync_btn://用户同步
                    //判断是否有网络
                    if (!DisplayUtils.isNetworkConnected(context)
                            && !DisplayUtils.isWifiConnected(context)) {
                        showToast(context.getString(R.string.check_network));
                    } else if (canSync) {
                        // The icon stays unclickable until a result with failure text sets
                        // clickability from canSync again. A result without failure text leaves it
                        // off.
                        syncIcon.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        statusText.setText(context.getString(R.string.sundries_enable_sync));
                        statusIcon.setImageResource(R.drawable.synchronous_red);
                        // The result comes back on "WNWB_BROADCAST_ACTION_USER_SYN_RECIVER", the
                        // action registered in initData. IsAutoSynchronous false marks this
                        // as a manual sync.
                        Intent sync = new Intent(SynchronousBroadcastReceiver.ACTION_SYNC);
                        sync.putExtra("IsAutoSynchronous", false);
                        context.sendBroadcast(sync);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 自动同步监听
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            switch (id) {
                case R.id.auto_sync_checkbox://自动同步
                    settings.setAutoSync(isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before initViews, which reads settings and lexiconName. The receiver
     * registered here is released in onDestroy.
     */
    private void initData() {
        canSync = true;
        syncReceiver = new SynBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SynchronousBroadcastReceiver.ACTION_SYNC_RESULT);
        registerReceiver(syncReceiver, filter);
        setBackButtonFinish();
        setTitleBarBackground(R.drawable.navigator_bk);
        setTitleBarText(context.getString(R.string.synchronous_user_lexicon));
        setTitleColor(context.getResources().getColor(R.color.title_color));
        settings = SettingsStore.getInstance(context); //同步管理
        configManager = SundriesSettings.getInstance(context); //用户名管理
        String userName = configManager.getUserAccount();
        // The account name is formatted into the hello_username string, and initViews shows the
        // result in nameView.
        lexiconName = StringUtils.formatString(context, R.string.hello_username, userName);
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.user_account);
        nameView.setText(lexiconName);
        statusText = (TextView) findViewById(R.id.status_desc);
        autoSyncCheckBox = (CheckBox) findViewById(R.id.auto_sync_checkbox);
        autoSyncCheckBox.setOnCheckedChangeListener(checkedListener); //自动同步开关
        // The listener is attached before this call, so when the stored value is true, setChecked
        // changes the box and writes that true back to settings once.
        autoSyncCheckBox.setChecked(settings.isAutoSync());
        brushesButton = (Button) findViewById(R.id.brushes);
        brushesButton.setOnClickListener(clickListener);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        syncIcon = (ImageView) findViewById(R.id.sync_btn);
        syncIcon.setOnClickListener(clickListener);
        progressBar = (ProgressBar) findViewById(R.id.sync_progress_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synchronous_lexicon_activity);
        // initData later sets the title text again, so synchronous_user_lexicon is the title that
        // stays.
        setTitleBarText(context.getString(R.string.more_lexicon));
        setBackButtonFinish();
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public class SynBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            failureReason = intent.getStringExtra("failure");
            // Each result broadcast replaces failureReason. The status views change one second
            // after the broadcast arrives.
            resultHandler.sendEmptyMessageDelayed(16, 1000L);
        }
    }

    /**
     * Created with the no-arg constructor while the activity is constructed on the main thread, so
     * messages are handled on that thread. 16 is its only case.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setImageResource(R.drawable.synchronous_green);
                    // Without failure text, the status reads nothing-to-sync and canSync turns
                    // off. With failure text, the icon's clickability follows canSync, which
                    // allows a retry as long as no earlier result has turned canSync off.
                    if (StringUtils.isBlank(failureReason)) {
                        statusText.setText(context.getString(R.string.sundries_nothing_sync));
                        canSync = false;
                    } else {
                        syncIcon.setClickable(canSync);
                        showToast(context.getString(R.string.sundries_syn_failure));
                        statusText.setText(context.getString(R.string.sundries_sync_failure));
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
