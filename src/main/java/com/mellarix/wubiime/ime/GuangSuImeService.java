/*
 * Runs the input method service. onCreate sets up the shared helpers (dimensions, settings, state
 * manager, key-sound player, lexicon) and registers a receiver for ringer-mode changes.
 * onCreateInputView returns an empty RelativeLayout, and setInputView later swaps the active
 * handler's view into it. Each onStartInputView reloads the skin, re-initialises the lexicon,
 * resets the current handler, lets the state manager pick a scheme for the editor, checks whether
 * an automatic cloud sync is due and adjusts the window's top padding. Key events go first to the
 * popup handler if one is set, then to the current handler, and last to the framework.
 */
package com.mellarix.wubiime.ime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;
import com.mellarix.framework.base.BaseBroadcastReceiver;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.settings.CloudSettings;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.lexicon.LexiconManager;
import com.mellarix.wubiime.ime.view.InputViewContainer;
import com.mellarix.wubiime.ime.view.PlaceholderPopup;

/**
 * 输入法IME，输入法服务,入口
 * */
public class GuangSuImeService extends InputMethodService {

    /** 获取类的全名 */
    private static final String TAG = GuangSuImeService.class.getCanonicalName();
    /** 上下文 Context 的接口 */
    private Context appContext = null;
    /** Input View的根容器 */
    private RelativeLayout inputViewRoot = null;

    /** 当前的 InputView */
    private AbstractInputHandler currentInputView = null;

    // Broadcast
    /** 广播接收者,系统的铃声变化 */
    private ImeBroadcastReceiver broadcastReceiver = null;

    /**
     * Set in onCreate from ImeStateManager.init and used without a null check in onStartInputView,
     * so it relies on onCreate having run first.
     */
    private ImeStateManager editorInfoTracker;
    /** 按键声音管理 */
    private KeySoundPlayer ringerMonitor = null;
    /** 输入法键盘尺寸，键盘大小定义 */
    private ImeDimensions imeDimensions = null;
    /** 输入法设置，用于归档输入法的设置 */
    private ImeSettings imeSettings = null;
    /** Toast，弹出通知 */
    private Toast toast = null;
    /** 云同步设置 */
    private SettingsStore userInfo = null;
    /** 当前光标位置 */
    private int selectionStart;

    // 皮肤
    private SkinManager themeManager;

    /** 按键事件处理 */
    private PlaceholderPopup keyEventHandler;

    /**
     * 距上次同步超过一周（或从未同步）时，发送自动同步广播
     */
    private void checkAutoSync() {
        // Each singleton is fetched again if the field is null. Any step that still yields null,
        // or cloud sync switched off, or no logged-in account, ends the check without sending
        // anything.
        if (userInfo == null) {
            userInfo = SettingsStore.getInstance(appContext);
        }
        if (userInfo == null) {
            return;
        }
        if (!userInfo.isCloudSyncEnabled()) {
            return;
        }
        if (imeSettings == null) {
            imeSettings = ImeSettings.getInstance(appContext);
        }
        if (imeSettings == null) {
            return;
        }
        // If user has logined.
        if (!imeSettings.isLexiconReady()) {
            return;
        }
        // Sync is due when more than DateUtils.WEEK_IN_MILLIS (604800000 ms) has passed since the
        // last sync, or when no sync was ever recorded (0). For example, a last sync eight days
        // ago gives 691200000 ms, which exceeds a week, so the broadcast is sent.
        if (System.currentTimeMillis() - userInfo.getLastSyncTime() > DateUtils.WEEK_IN_MILLIS || userInfo.getLastSyncTime() == 0) {
            // Sends the sync action with IsAutoSynchronous set to true. The service does not wait
            // for or check any result.
            Intent i = new Intent("WNWB_BROADCAST_ACTION_USER_SYN");
            i.putExtra("IsAutoSynchronous", true);//自动同步
            appContext.sendBroadcast(i);
        }
    }

    /**
     * show toast for user.
     * */
    private void showToast(int stringId) {
        String info = appContext.getString(stringId);

        // One Toast object is kept. The first call creates it, and later calls only replace its
        // text and show it again.
        if (toast == null) {
            toast = Toast.makeText(appContext, info, Toast.LENGTH_SHORT);
        } else {
            toast.setText(info);
        }

        toast.show();
    }

    /**
     * 关闭按键事件处理窗口
     */
    private void resetKeyEventHandler() {
        if (keyEventHandler == null) {
            return;
        }

        // dismissDelayed(0) closes the popup with no delay. A null handler means there is nothing
        // to close.
        keyEventHandler.dismissDelayed(0);
    }

    /**
     * Last known selection start, taken from initialSelStart in onStartInputView and from
     * newSelStart in each onUpdateSelection.
     */
    public int getSelectionStart() {
        return selectionStart;
    }

    // PADDING.
    public void setTopPadding(int topPadding) {
        // The window is reached through getWindow().getWindow(). Any exception on the way is
        // swallowed, so a failure simply leaves the padding as it was.
        try {
            Window w = getWindow().getWindow(); // 得到PhoneWindow
            ViewGroup decorView = (ViewGroup) w.getDecorView();
            if (decorView == null) {
                return;
            }
            // setPadding is skipped when the top padding already matches. When it does change,
            // left, right and bottom padding are always set to 0.
            if (decorView.getPaddingTop() == topPadding) {
                return;
            }
            decorView.setPadding(0, topPadding, 0, 0);

        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * A null handler, or a handler that has no view, leaves the current handler and its view in
     * place.
     */
    public void setInputView(AbstractInputHandler inputView) {
        if (inputView == null) {
            return;
        }

        InputViewContainer view = inputView.getInputView();
        if (view == null) {
            return;
        }

        // The status icon follows the handler's icon id. An id of 0 or below hides it.
        updateStatusIcon(inputView.getStatusIconId());

        // inputViewRoot exists only after onCreateInputView. Before that, the handler still
        // becomes current, but its view is not attached anywhere.
        if (inputViewRoot != null) {
            inputViewRoot.removeAllViews();
            inputViewRoot.addView(view);
        }

        // The outgoing handler is reset before it is replaced. If the same handler is passed in
        // again, it is reset and then kept.
        if (currentInputView != null) {
            currentInputView.resetAll();
        }

        currentInputView = inputView;
    }

    /**
     * Show the status icon, or hide it when no icon is given.
     *
     * @param iconResId
     */
    private void updateStatusIcon(int iconResId) {
        if (iconResId > 0) {
            showStatusIcon(iconResId);
        } else {
            hideStatusIcon();
        }
    }

    /**
     * reset input view.
     */
    private void resetInputView() {
        // Used both when the framework finishes the input view and at every input-view start, so
        // the handler and any key popup start from a clean state.
        if (currentInputView != null) {
            currentInputView.resetAll();
        }

        resetKeyEventHandler();
    }

    /**
     * Launch specified activity.
     *
     * @param cls
     * @param flags
     */
    public void launchActivity(Class<? extends Activity> cls, int flags) {
        // The intent always carries NEW_TASK, which is needed to start an activity from a service,
        // plus CLEAR_TOP and SINGLE_TOP so an existing instance of cls is brought forward instead
        // of stacked.
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected void log(String message) {
        LogUtils.logInfoMessage(TAG, message);
    }

    // /////////////////////////////////////////////////////////////
    // IME service overriding methods
    // /////////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ImeDimensions recomputes its sizes only when the new orientation differs from the one it
        // last stored. Other configuration changes keep the old sizes.
        log("GuangSuImeService onConfigurationChanged()");

        // Update the configuration
        imeDimensions.updateConfiguration(newConfig, this);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        log("GuangSuImeService onCreate()");
        super.onCreate();

        // The service itself is the context handed to every singleton below.
        appContext = this;
        // ImeDimensions receives the current configuration right away, so key and row sizes exist
        // before any view asks for them. It then receives this service so it can measure the
        // visible window frame.
        imeDimensions = ImeDimensions.getInstance(this);
        imeDimensions.updateConfiguration(getResources()
                .getConfiguration(), appContext);
        imeDimensions.setInputService(this);

        imeSettings = ImeSettings.getInstance(appContext);
        editorInfoTracker = ImeStateManager.init(this);
        ringerMonitor = KeySoundPlayer.getInstance(appContext);

        CloudSettings.getInstance(appContext);
        userInfo = SettingsStore.getInstance(appContext);

        SundriesSettings sundries = SundriesSettings.getInstance(appContext);
        // When the stored last-open version differs from the current one, the stored value is
        // brought up to date.
        if (sundries.isLastOpenVersionChanged()) {
            sundries.updateLastOpenVersion();
        }

        // The lexicon is initialised at creation and the result is ignored here. onStartInputView
        // repeats the call and reports a failure with a toast.
        LexiconManager lm = LexiconManager.getInstance(appContext);
        if (lm != null) {
            lm.initLexicon();
        }

        // broadcast
        broadcastReceiver = new ImeBroadcastReceiver(appContext);
        // Listens only for ringer-mode changes. The receiver is unregistered in onDestroy.
        broadcastReceiver.register();
        // Enables logging for the analytics SDK and initialises it with this service as context.
        UMConfigure.setLogEnabled(true);
		// 初始化组件化基础库, 所有友盟业务SDK都必须调用此初始化接口
        UMConfigure.init(this, 1, null);
    }

    @Override
    public View onCreateCandidatesView() {
        log("GuangSuImeService onCreateCandidatesView()");
        return super.onCreateCandidatesView();
    }

    @Override
    public View onCreateInputView() {
        log("GuangSuImeService onCreateInputView()");
        // A fresh empty root is built each time the framework asks for the input view. A handler
        // set earlier is not re-added to it until setInputView is called again.
        inputViewRoot = new RelativeLayout(appContext);
        return inputViewRoot;
    }

    @Override
    public void onDestroy() {
        log("GuangSuImeService onDestroy()");

        super.onDestroy();

        // The receiver is unregistered after super.onDestroy and the field is cleared.
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
            broadcastReceiver = null;
        }
        // Ends the whole process, so static singletons such as ImeDimensions and ImeSettings are
        // built anew the next time the service is created.
        System.exit(0);
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        log("GuangSuImeService onDisplayCompletions()");
        super.onDisplayCompletions(completions);
    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput) {
        log("GuangSuImeService onFinishCandidatesView()");
        super.onFinishCandidatesView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        log("GuangSuImeService onFinishInput()");
        super.onFinishInput();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        log("GuangSuImeService onFinishInputView()");
        super.onFinishInputView(finishingInput);

        // After the framework finishes the input view, the current handler and any key popup are
        // reset.
        resetInputView();
    }

    // ///////////////////////////////////////////////////
    // System Key event process notification.
    // ///////////////////////////////////////////////////
    /**
     * 按键按下，优先交给keyEventHandler，再交给当前InputView
     * */
    @Override
    public boolean onKeyDown(int key, KeyEvent keyEvent) {
        // While a key popup handler is set, it takes every key-down event and its result is
        // returned directly. The event then never reaches the input view or the framework.
        if (keyEventHandler != null) {
            return keyEventHandler.onKeyDown(key, keyEvent);
        }

        // Redirect to current input view.
        if (currentInputView != null) {
            if (currentInputView.onKeyDown(key, keyEvent)) {
                return true;
            }
        }

        return super.onKeyDown(key, keyEvent);
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent keyEvent) {
        if (keyEventHandler != null) {
            // Key-up events are also answered by the popup handler while one is set, before the
            // current input view sees them.
            return keyEventHandler.onKeyDown(key, keyEvent);
        }

        // Redirect to current input view.
        if (currentInputView != null) {
            // Events the current handler does not consume fall through to the framework's default
            // handling.
            if (currentInputView.onKeyUp(key, keyEvent)) {
                return true;
            }
        }
        return super.onKeyUp(key, keyEvent);
    }

    @Override
    public void onStartInput(EditorInfo inputEditor, boolean restarting) {
        // Only logs. All per-editor setup happens in onStartInputView.
        log("GuangSuImeService onStartInput()");
    }

    @Override
    public void onStartInputView(EditorInfo inputEditor, boolean restarting) {
        log("GuangSuImeService onStartInputView()");

        // Records the editor's initial selection start for getSelectionStart.
        selectionStart = inputEditor.initialSelStart;

        @SuppressWarnings("unused")
        int selectionEnd = inputEditor.initialSelEnd;

        // 判断皮肤
        themeManager = SkinManager.getInstance(appContext);
        SkinManager.getInstance(appContext);

        // The skin is reloaded on every input-view start, so the keyboard uses the current skin
        // each time it is shown.
        themeManager.loadSkin();

        LexiconManager lm = LexiconManager.getInstance(appContext);
        if (lm != null) {
            // A false result from initLexicon shows the invalid-lexicon message through the single
            // reused toast.
            if (lm.initLexicon() == false) {
                showToast(R.string.lexicon_file_is_invalid);
            }
        }

        // Resetting current input view and repaint it.
        resetInputView();

        // Detect input editor information.
        editorInfoTracker.chooseSchemeFor(inputEditor);

        // Runs on every input-view start, but only broadcasts when the last sync is over a week
        // old or was never done.
        checkAutoSync();

        // For example, a visible height of 1800, a row height of 134 and a key height of 176 (4 x
        // 176 = 704) at scale 1.0 give a scaled total of 838. The padding is then 1800 - 838 - 300
        // = 662. A negative result is passed as is.
        setTopPadding(imeDimensions.getVisibleHeight() - imeDimensions.getScaledTotalHeight() - 300);
    }

    @Override
    public void onUpdateCursor(Rect newCursor) {
        super.onUpdateCursor(newCursor);
        // Logs the new cursor rectangle after the framework has handled the update.
        log("onUpdateCursor " + newCursor.toString());
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        // selectionStart is updated before super, so getSelectionStart already reflects the new
        // position.
        selectionStart = newSelStart;
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        log("onUpdateSelection");
        log("onUpdateSelection oldSelStart = " + oldSelStart + ", oldSelEnd = " + oldSelEnd);
        log("onUpdateSelection newSelStart = " + newSelStart + ", newSelEnd = " + newSelEnd);
        log("onUpdateSelection candidatesStart = " + candidatesStart + ", candidatesEnd = " + candidatesEnd);
    }

    @Override
    public void requestHideSelf(int flags) {
        log("GuangSuImeService requestHideSelf()");

        super.requestHideSelf(flags);
    }

    // /////////////////////////////////////////////////////////////
    // Broadcast receiver 广播接收
    // /////////////////////////////////////////////////////////////
    public class ImeBroadcastReceiver extends BaseBroadcastReceiver {

        public ImeBroadcastReceiver(Context context) {
            super(context);
        }

        @Override
        public IntentFilter getIntentFilter() {
            // The filter holds only the ringer-mode action, so onReceive handles nothing else.
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }

            if (intent.getAction().equals(
                    AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // The key sound player is fetched again if the field is null, then asked to update
                // its ringer mode.
                if (ringerMonitor == null) {
                    ringerMonitor = KeySoundPlayer.getInstance(appContext);
                }
                if (ringerMonitor != null) {
                    ringerMonitor.updateRingerMode();
                }
            }
        }

    }
}
