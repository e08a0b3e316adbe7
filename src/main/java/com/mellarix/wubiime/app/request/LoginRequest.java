package com.mellarix.wubiime.app.request;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录请求。结果经 HttpResultBroadReceiver 按请求 id 送回：JSON status、login_id，
 * 失败时 err_code 1 账号不存在、2 密码错误。
 */
public class LoginRequest extends RequestSession {

    private static final String LOGIN_URL = "http://service.example/user/login";

    public LoginRequest(Context context) {
        super(context);
    }

    /**
     * @param type 账号类型："1" 邮箱，"2" 手机号
     */
    public boolean login(String account, String password, String type) {
        return sendUrl(LOGIN_URL, false, new BasicNameValuePair("account", account),
                new BasicNameValuePair("password", password), new BasicNameValuePair("type", type));
    }
}
