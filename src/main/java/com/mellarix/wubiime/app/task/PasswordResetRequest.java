/*
 * Posts the account, the new password, the received code and the account type to the reset
 * endpoint through the inherited sendUrl, and returns its boolean. The code to send here is the
 * one SendCodeTask.send asks for on the same host.
 */
package com.mellarix.wubiime.app.task;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用收到的验证码设置新密码。结果为 JSON status、login_id，失败时 err_code 1 账号有误，
 * 2 验证码错误，3 密码不合格。
 */
public class PasswordResetRequest extends RequestSession {

    private static final String RESET_URL = "http://api.example/user/resetpwd";

    public PasswordResetRequest(Context context) {
        super(context);
    }

    /**
     * @param accountType "1" 手机号，"2" 邮箱
     */
    public boolean reset(String account, String password, String code, String accountType) {
        // The account type goes out under the key "type", the same key SendCodeTask.send uses for
        // it.
        return sendUrl(RESET_URL, false, new BasicNameValuePair("account", account),
                new BasicNameValuePair("password", password), new BasicNameValuePair("code", code),
                new BasicNameValuePair("type", accountType));
    }
}
