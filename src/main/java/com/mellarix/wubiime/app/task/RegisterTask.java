/*
 * Registers a phone number by posting it with the password and SMS code through the inherited
 * sendUrl, returning its boolean.
 */
package com.mellarix.wubiime.app.task;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * 手机号注册。结果为 JSON status、login_id，失败时 err_code 1 账号有误，2 短信验证码错误，3 密码不合格。
 */
public class RegisterTask extends RequestSession {

    private static final String REGISTER_URL = "http://service.example/user/register";

    public RegisterTask(Context context) {
        super(context);
    }

    public boolean execute(String phone, String password, String verifyCode) {
        // No type pair is sent; the code is the one SendCodeTask.execute requests from this host.
        return sendUrl(REGISTER_URL, false, new BasicNameValuePair("account", phone),
                new BasicNameValuePair("password", password), new BasicNameValuePair("code", verifyCode));
    }
}
