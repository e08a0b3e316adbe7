/*
 * Signs a user in by email or phone number plus password. login reads both fields, validates the
 * account (type "1" for email, "2" for phone) and then the password, saves the account and starts
 * a LoginRequest. The result comes back through an HttpResultBroadReceiver that is registered in
 * initData and unregistered in onDestroy. Each callback first checks that the session belongs to
 * the current request. On success it stores the login id and password and moves to
 * SynchronousLexiconActivity; otherwise it restores the login button text. initData must run
 * before initViews, because restoreAccount reads accountStore.
 */
package com.mellarix.wubiime.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.JsonUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.lexicon.SynchronousLexiconActivity;
import com.mellarix.wubiime.app.request.LoginRequest;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
    private Button resetPasswordButton;
    private Button registerButton;
    private Button loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView errorText;

    /**
     * Password from the latest attempt, kept so handleLoginResult can store it once the server
     * accepts the login.
     */
    private String password;

    private HttpResultBroadReceiver resultReceiver;
    /**
     * Created on the first login and reused, so isCurrentRequest always compares callbacks against
     * this one object.
     */
    private LoginRequest loginRequest;

    private SundriesSettings accountStore;

    /**
     * The phone check takes precedence, so input that passes as a phone number gets "2" even if it
     * also passed as an email. Input that passes neither check shows the invalid-email error and
     * returns null, which login treats as blank and stops.
     */
    private String resolveLoginType(boolean isEmail, boolean isNumber) {
        if (isNumber) {
            return "2";
        }
        if (!isEmail) {
            showError(R.string.validation_invalid_email);
            return null;
        }

        return "1";
    }

    private void startLogin(String account, String password, String type) {
        if (loginRequest == null) {
            loginRequest = new LoginRequest(context);
        }
        loginRequest.login(account, password, type);
    }

    /**
     * On success the logged-in flag, login_id and the attempted password are saved, and the
     * activity finishes so Back does not return here. On failure, err_code 1 or 2 shows the
     * wrong-password message and any other code only restores the button text. getInt throws if
     * err_code is absent, and the caller catches that.
     */
    private void handleLoginResult(JSONObject jsonObject, boolean status) throws JSONException {
        if (status) {
            String loginId = JsonUtils.getString(jsonObject, "login_id");
            accountStore.setLoggedIn(status);
            accountStore.setLoginId(loginId);
            accountStore.setPassword(password);
            transferTo(SynchronousLexiconActivity.class);
            finish();
        } else {
            int code = jsonObject.getInt("err_code");
            if (code == 1 || code == 2) {
                showError(R.string.user_password_error);
            }
            loginButton.setText(context.getString(R.string.login));
        }
    }


    /**
     * Used by both validation and server errors; the message stays until an input field gains
     * focus or a later login passes validation.
     */
    private void showError(int rsId){
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(context.getString(rsId));
    }


    private String validateAccount(String account){
        if(StringUtils.isBlank(account)){
            showError(R.string.validation_missing_email);
            return null;
        }


        boolean isEmail = DisplayUtils.isEmail(account);
        boolean isNumber = DisplayUtils.isPhoneNumber(account);
        return resolveLoginType(isEmail, isNumber);
    }


    private boolean validatePassword(String password){

        if(StringUtils.isBlank(password)){
            showError(R.string.validation_missing_password);
            return false;
        }

        // Length is measured after trimming. For example, "  abc12 " trims to 5 characters and
        // fails, yet the untrimmed value is what gets sent.
        if(password.trim().length() < 6 || DisplayUtils.hasInvalidChars(password)){
            showError(R.string.validation_invalid_password);
            return false;
        }

        return true;
    }


    /**
     * Only non-blank saved values are written, so an empty store leaves whatever is already in the
     * fields.
     */
    private void restoreAccount(){
        String account = accountStore.getAccount();
        String password = accountStore.getPassword();

        if(!StringUtils.isBlank(account)){
            accountInput.setText(account);
        }

        if(!StringUtils.isBlank(password)){
            passwordInput.setText(password);
        }
    }


    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {


        @Override
        public void onSuccess(String sessionId, String response, HttpResult result) {

            // The receiver may deliver results for other requests; only the session of
            // loginRequest is handled.
            if(!RequestSession.isCurrentRequest(loginRequest, sessionId)){
                return;
            }

            // Every path that does not navigate away puts back the button label that login
            // replaced with loading text.
            if(StringUtils.isBlank(response)){
                loginButton.setText(context.getString(R.string.login));
                return;
            }

            try {
                JSONObject responseJson = new JSONObject(response);
                // getBoolean throws when status is missing; the catch below then restores the
                // button.
                boolean status = responseJson.getBoolean("status");
                handleLoginResult(responseJson, status);
            } catch (JSONException e) {
                e.printStackTrace();
                loginButton.setText(context.getString(R.string.login));
            }
        }


        @Override
        public void onCancel(String sessionId, HttpResult result) {

            if(!RequestSession.isCurrentRequest(loginRequest, sessionId)){
                return;
            }

            loginButton.setText(context.getString(R.string.login));
        }


        @Override
        public void onFailure(String sessionId, HttpResult result) {

            if(!RequestSession.isCurrentRequest(loginRequest, sessionId)){
                return;
            }

            loginButton.setText(context.getString(R.string.login));
        }

        @Override
        public void onStart(String sessionId, HttpResult result) {

        }

        @Override
        public void onProgress(String sessionId, long total, long loaded, HttpResult result) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Register replaces this screen, while reset password opens on top of it.
                case R.id.login_btn_register:
                    transferTo(RegisteredActivity.class);
                    finish();
                    break;

                case R.id.login_btn_login:
                    login();
                    break;

                case R.id.login_btn_reset:
                    transferTo(ResetPasswordAccountActivity.class);
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean focused) {
            switch (view.getId()) {
                case R.id.login_et_account:
                case R.id.login_et_password:
                    // Giving focus to either field hides the last error.
                    if (focused) {
                        errorText.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    public void login() {
        String account = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        // The account is checked before the password, so only the first error found is shown.
        String type = validateAccount(account);
        if (StringUtils.isBlank(type)) {
            return;
        }
        if (!validatePassword(password)) {
            return;
        }

        // The button text acts as a busy indicator until a result callback sets it back.
        loginButton.setText(context.getString(R.string.login_loading));
        errorText.setVisibility(View.INVISIBLE);
        // The account is saved before the request completes, so it is restored even if the login
        // fails.
        accountStore.setAccount(account);
        startLogin(account, password, type);
    }

    private void initData() {
        super.setBackButtonFinish();
        super.setTitleBarBackground(R.drawable.title_bar_gradient);
        super.setTitleBarText(context.getString(R.string.login_title));
        super.setTitleColor(context.getResources().getColor(R.color.white));
        registerResultReceiver();
        accountStore = SundriesSettings.getInstance(context);
    }


    private void registerResultReceiver() {
        // The receiver is created once and reused, but register is called every time this runs.
        if (resultReceiver == null) {
            resultReceiver = new HttpResultBroadReceiver(context, resultListener);
        }
        resultReceiver.register();
    }

    private void initViews() {
        registerButton = (Button) findViewById(R.id.login_btn_register);
        registerButton.setOnClickListener(clickListener);
        registerButton.setTextColor(android.graphics.Color.GRAY);

        resetPasswordButton = (Button) findViewById(R.id.login_btn_reset);
        resetPasswordButton.setOnClickListener(clickListener);
        resetPasswordButton.setTextColor(android.graphics.Color.GRAY);

        loginButton = (Button) findViewById(R.id.login_btn_login);
        loginButton.setOnClickListener(clickListener);

        accountInput = (EditText) findViewById(R.id.login_et_account);
        accountInput.setOnFocusChangeListener(focusListener);

        passwordInput = (EditText) findViewById(R.id.login_et_password);
        passwordInput.setOnFocusChangeListener(focusListener);

        errorText = (TextView) findViewById(R.id.login_tv_error);
        // Depends on accountStore, which initData sets.
        restoreAccount();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Order matters: initViews calls restoreAccount, which needs the accountStore that
        // initData sets up.
        initData();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initData.
        if (resultReceiver != null) {
            resultReceiver.unregister();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The fields are refilled from the store on each resume; the null check skips this until
        // the views exist.
        if (accountInput != null && passwordInput != null) {
            restoreAccount();
        }
    }
}
