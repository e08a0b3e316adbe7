/*
 * Runs the registration form with a phone number, an SMS code, a password and an image captcha.
 * The get-code button checks the phone and code, starts a SendCodeTask, and starts a once-a-second
 * countdown that keeps the button disabled. The submit button checks the phone, password and
 * captcha, then starts a RegisterTask with the captcha text. Both tasks answer through an
 * HttpResultBroadReceiver, and each callback tells the two requests apart by tag. A successful
 * registration stores the account and login id in SundriesSettings and closes the screen 1.5
 * seconds later.
 */
package com.mellarix.wubiime.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarix.framework.image.ImageLoader;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.InputWatcher;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.TitleBar;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.task.RegisterTask;
import com.mellarix.wubiime.app.task.SendCodeTask;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册 填写信息界面
 */
public class RegisteredActivity extends BaseActivity {

    private TextView errorText;
    private TextView agreementLink;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText imageCodeInput;
    private RelativeLayout codeContainer;
    private Button getCodeButton;
    private Button submitButton;
    private ImageView captchaImage;

    /**
     * Filled from the inputs by checkPhone, checkCode and submitRegister; sendCode, register and
     * onRegisterSuccess read these fields rather than the views.
     */
    private String phone;
    private String verifyCode;
    private String password;

    private HttpResultBroadReceiver resultReceiver;
    private SendCodeTask sendCodeTask;
    private RegisterTask registerTask;

    private SundriesSettings userSettings;
    private ImageLoader captchaLoader;
    /**
     * Seconds left before the get-code button is enabled again; countdownTask lowers it, and it is
     * set back to 60 when the countdown ends or a send-code request is refused.
     */
    private int countdownSeconds = 60;
    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {

        @Override
        public void onHttpProgress(String tag, long rawSize, long size, HttpResult result) {
        }

        @Override
        public void onHttpSuccess(String tag, HttpResult result) {
            // Both requests show the same toast; RequestSession matches the tag against the task
            // that sent it.
            if (RequestSession.isRequestOf(sendCodeTask, tag)) {
                showToast(context.getString(R.string.register_submit_ok));
            } else if (RequestSession.isRequestOf(registerTask, tag)) {
                showToast(context.getString(R.string.register_submit_ok));
            }
        }

        @Override
        public void onHttpMessage(String tag, String data, HttpResult result) {
            // An empty body only gives the submit button back, and only when the tag belongs to
            // the register request.
            if (StringUtils.isBlank(data)) {
                endSubmit(tag);
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                // A missing status key, or a missing err_code or login_id in the handlers called
                // below, throws JSONException and so also ends in endSubmit.
                boolean status = json.getBoolean("status");
                if (RequestSession.isRequestOf(sendCodeTask, tag)) {
                    handleSendCodeResult(json, status);
                } else if (RequestSession.isRequestOf(registerTask, tag)) {
                    handleRegisterResult(json, status);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                endSubmit(tag);
            }
        }

        @Override
        public void onHttpFailure(String tag, HttpResult result) {
            endSubmit(tag);
        }

        @Override
        public void onHttpResult(String tag, HttpResult result) {
        }
    };
    /**
     * initViews attaches this only to the password field. Gaining or losing focus there runs
     * checkPhone, which either shows an error or clears and hides the error line, replacing the
     * visibility set first.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            errorText.setVisibility(View.VISIBLE);
            switch (v.getId()) {
                case R.id.et_password:
                case R.id.et_captcha:
                    checkPhone();
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    onSubmitClicked();
                    break;
                case R.id.btn_send_code:
                    onGetCodeClicked();
                    break;
                case R.id.iv_captcha:
                    refreshCaptcha();
                    break;
                case R.id.tv_account_agreement:
                    transferTo(TreatyActivity.class);
                    break;
                default:
                    break;
            }
        }

        private void onSubmitClicked() {
            userSettings.setUserAccount(phone);
            // Without a connection only a toast is shown and no request is made.
            if (DisplayUtils.isNetworkConnected(context)) {
                submitRegister();
            } else {
                showToast(context.getString(R.string.net_ng_error_tip));
            }
        }
    };
    /**
     * Runs countdownTask and finishTask on the main thread; onDestroy clears it so neither runs
     * after the activity is gone.
     */
    Handler handler = new Handler();
    /**
     * Each run lowers the count by one and reposts itself a second later. Starting at 60, the
     * first run shows 59 at once, and the run that reaches 0 enables the button and resets the
     * count, about 59 seconds after the request.
     */
    private Runnable countdownTask = new Runnable() {
        public void run() {
            --countdownSeconds;
            if (countdownSeconds > 0) {
                String resendText = StringUtils.formatString(context, R.string.after_second_send_text, countdownSeconds + "");
                setCodeButtonState(false, resendText);
                handler.postDelayed(this, 1000);
            } else {
                setCodeButtonState(true, context.getString(R.string.send_text));
                countdownSeconds = 60;
            }
        }
    };

    private Runnable finishTask = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    /**
     * The title bar back arrow returns to LoginActivity the same way the hardware back key does in
     * onKeyDown.
     */
    private TitleBar.OnTitleBarClickListener titleBarListener = new TitleBar.OnTitleBarClickListener() {
        @Override
        public void onBackClick() {
            transferTo(LoginActivity.class);
            finish();
        }
    };

    /**
     * The request sends the verifyCode field, which checkCode has just set from the code input, so
     * it carries the same value as the code argument. The countdown starts as soon as the request
     * is started, not when it succeeds.
     */
    private void sendCode(String phone, String code) {
        if (null == sendCodeTask) {
            sendCodeTask = new SendCodeTask(context);
        }
        sendCodeTask.execute(phone, this.verifyCode);
        handler.post(countdownTask);
    }

    /**
     * The task is created once and reused; from submitRegister it receives the number, the
     * password and the captcha text.
     */
    private void register(String phone, String pwd, String verifyCode) {
        if (null == registerTask) {
            registerTask = new RegisterTask(context);
        }
        registerTask.execute(phone, pwd, verifyCode);
    }

    /**
     * Maps err_code 1, 2 and 3 to messages; any other code leaves errText at 0 and nothing is
     * shown.
     */
    private void showErrorCode(JSONObject json) throws JSONException {
        int errCode = json.getInt("err_code");
        int errText = 0;
        switch (errCode) {
            case 1:
                errText = R.string.account_error;
                break;
            case 2:
                errText = R.string.cpatcha_format_error_tip;
                break;
            case 3:
                errText = R.string.pwd_error;
                break;
        }
        if (errText > 0) {
            showError(errText);
        }
    }

    /**
     * The submit button's text and enabled state are restored for either status, so after a
     * success the button works again until finishTask closes the screen.
     */
    private void handleRegisterResult(JSONObject json, boolean status) throws JSONException {
        if (status) {
            onRegisterSuccess(json, status);
        } else {
            showErrorCode(json);
        }
        submitButton.setText(context.getString(R.string.register_text));
        submitButton.setEnabled(true);
    }

    /** Gives the submit button back when the register request ends without a usable answer. */
    private void endSubmit(String tag) {
        // Answers to the send-code request pass through unchanged, so a failed send leaves its
        // countdown running until it runs out.
        if (RequestSession.isRequestOf(registerTask, tag)) {
            submitButton.setText(context.getString(R.string.register_text));
            submitButton.setEnabled(true);
        }
    }

    /**
     * Enables or disables the button and its container together; enabling also cancels any pending
     * countdownTask, which stops the loop.
     */
    private void setCodeButtonState(boolean enabled, String text) {
        getCodeButton.setEnabled(enabled);
        codeContainer.setEnabled(enabled);
        if (enabled) {
            handler.removeCallbacks(countdownTask);
        }
        getCodeButton.setText(text);
    }

    /**
     * Re-enabling the submit button here hands it back when a check in submitRegister fails after
     * the button was disabled.
     */
    private void showError(int resId) {
        clearError();
        if (!submitButton.isEnabled()) {
            submitButton.setEnabled(true);
        }
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(resId);
    }

    private void onRegisterSuccess(JSONObject json, boolean status) throws JSONException {
        // getString throws JSONException if login_id is absent, before any setting is saved.
        String loginId = json.getString("login_id");
        userSettings.setLoggedIn(status);
        userSettings.setUserAccount(phone);
        userSettings.setUserPassword(password);
        userSettings.setLoginId(loginId);
        showToast(context.getString(R.string.register_ok_text));
        // The delay keeps the success toast on screen before the activity closes.
        handler.postDelayed(finishTask, 1500);
    }

    private void handleSendCodeResult(JSONObject json, boolean status) throws JSONException {
        if (!status) {
            // Every refusal re-enables the button, but only codes 1, 2 and 3 also show a message.
            int errCode = json.getInt("err_code");
            setCodeButtonState(true, context.getString(R.string.send_text));
            // the countdown was stopped early, so the next one starts from the full time again
            countdownSeconds = 60;
            if (errCode == 1 || errCode == 2) {
                showError(R.string.account_error);
            } else if (errCode == 3) {
                showError(R.string.code_error);
            }
        }
    }

    private void clearCaptchaCache() {
        // Clearing both the loader's cache for the captcha address and the on-disk image folder
        // makes the next display call fetch a new captcha instead of reusing the old image.
        captchaLoader.clearCache("http://service.example//code/verify");
        FileUtils.clearDirectory(FileUtils.getBaseDir() + "/WuBi/image/verify");
    }

    /**
     * A blank value is reported before the character check; true means no error was shown.
     */
    private boolean validateImageCode(String code) {
        int errText = 0;
        if (StringUtils.isBlank(code)) {
            errText = R.string.captcha_error_tip;
        } else if (DisplayUtils.containsInvalidChars(code)) {
            errText = R.string.cpatcha_format_error_tip;
        }
        if (errText > 0) {
            showError(errText);
            return false;
        }
        return true;
    }

    private void onGetCodeClicked() {
        if (checkPhone() && checkCode()) {
            userSettings.setUserAccount(phone);
            if (DisplayUtils.isNetworkConnected(context)) {
                sendCode(phone, verifyCode);
            } else {
                showToast(context.getString(R.string.net_ng_error_tip));
            }
        }
    }

    /**
     * Checks run in the order blank, too short, then bad characters, and the first failure sets
     * the message. Length counts the trimmed text, so "  12345  " trims to 5 characters and fails,
     * though the untrimmed value is what gets sent.
     */
    private boolean validatePassword(String pwd) {
        int errText = 0;
        if (StringUtils.isBlank(pwd)) {
            errText = R.string.pwd_error_tip;
        } else if (pwd.trim().length() < 6) {
            errText = R.string.pwd_errror_tip_text;
        } else if (DisplayUtils.containsInvalidChars(pwd)) {
            errText = R.string.pwd_format_error_tip;
        }
        if (errText > 0) {
            showError(errText);
            return false;
        }
        return true;
    }

    /**
     * Must run before initViews, because it creates userSettings and captchaLoader, which
     * initViews reads, and registers the receiver so request results can arrive.
     */
    private void initServices() {
        setBackButtonListener(titleBarListener);
        setTitleBarBackground(R.drawable.icon_titlebar_loginreg_bg);
        setTitleBarText(context.getString(R.string.register_ph_text));
        setTitleColor(context.getResources().getColor(R.color.new_login_bg));
        registerReceiver();
        userSettings = SundriesSettings.getInstance(context);
        captchaLoader = ImageLoader.getInstance(context);
    }

    private void initViews() {
        errorText = (TextView) findViewById(R.id.tv_error_tip);
        phoneInput = (EditText) findViewById(R.id.et_account);
        String account = userSettings.getUserAccount();
        // The watcher is attached before the saved account is filled in, so it also sees that
        // prefilled text.
        phoneInput.addTextChangedListener(new InputWatcher(phoneInput, errorText));
        phoneInput.setText(account);

        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.setOnFocusChangeListener(focusListener);
        imageCodeInput = (EditText) findViewById(R.id.et_captcha);

        codeContainer = (RelativeLayout) findViewById(R.id.code_container);
        getCodeButton = (Button) findViewById(R.id.btn_send_code);
        getCodeButton.setOnClickListener(clickListener);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
        agreementLink = (TextView) findViewById(R.id.tv_account_agreement);
        agreementLink.setOnClickListener(clickListener);
        captchaImage = (ImageView) findViewById(R.id.iv_captcha);
        captchaImage.setOnClickListener(clickListener);
        // A fresh captcha is loaded each time the screen opens; tapping the image loads another
        // through refreshCaptcha.
        captchaLoader.clearCache("http://service.example//code/verify");
        refreshCaptcha();
        codeInput = (EditText) findViewById(R.id.et_code);
    }

    private boolean checkPhone() {
        int errText = 0;
        // Hyphens are stripped before validation, so "555-0100" is checked and stored as
        // "5550100".
        phone = phoneInput.getText().toString().replace("-", "");
        if (StringUtils.isBlank(phone)) {
            errText = R.string.account_empty_error;
        } else if (!DisplayUtils.isValidPhone(phone)) {
            errText = R.string.account_error;
        }

        if (errText > 0) {
            showError(errText);
            return false;
        } else {
            clearError();
            return true;
        }
    }

    /**
     * Requires at least 4 characters after trimming before the get-code request goes out;
     * verifyCode keeps the untrimmed text.
     */
    private boolean checkCode() {
        verifyCode = codeInput.getText().toString();
        int errText = 0;
        if (StringUtils.isBlank(verifyCode)) {
            errText = R.string.code_empty_error;
        } else if (verifyCode.trim().length() < 4) {
            errText = R.string.code_error_length;
        }
        if (errText > 0) {
            showError(errText);
            return false;
        }
        clearError();
        return true;
    }

    /**
     * The phone is checked before the button is disabled, so a bad number leaves the button as it
     * was; later failures rely on showError to re-enable it.
     */
    private void submitRegister() {
        if (!checkPhone()) {
            return;
        }
        submitButton.setEnabled(false);
        submitButton.setText(context.getString(R.string.register_submiting_tip));
        clearError();
        String imageCode = imageCodeInput.getText().toString();
        password = passwordInput.getText().toString();
        if (validatePassword(password) && validateImageCode(imageCode)) {
            register(phone, password, imageCode);
        }
    }

    /**
     * The receiver is built once and registered here; onDestroy unregisters it.
     */
    private void registerReceiver() {
        if (null == resultReceiver) {
            resultReceiver = new HttpResultBroadReceiver(context, resultListener);
        }
        resultReceiver.register();
    }

    private void refreshCaptcha() {
        clearCaptchaCache();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_account_defalut_captcha);
        captchaLoader.display(captchaImage, "http://service.example//code/verify", defaultBitmap);
    }

    /**
     * INVISIBLE rather than GONE keeps the error line's space in the layout, so the form does not
     * shift when messages come and go.
     */
    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initServices must come first, since initViews needs the settings and image loader it
        // creates.
        initServices();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every callback stops a running countdown and a pending finishTask.
        handler.removeCallbacksAndMessages(null);
        if (null != resultReceiver) {
            resultReceiver.unregister();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to LoginActivity; the method returns false for every key, so it never marks
        // an event as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            transferTo(LoginActivity.class);
            this.finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
