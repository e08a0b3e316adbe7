/*
 * Asks the server to check the image captcha and then send a verification code to an account,
 * either for registration or for a password reset. Both methods post account, type and captcha
 * through the inherited sendUrl and return its boolean. They differ only in the host and in the
 * type value.
 */
package com.mellarix.wubiime.app.task;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * 发送验证码：先核对图片验证码（与取图时的会话对应），再把短信或邮件验证码发到账号。
 * 结果为 JSON status，失败时 err_code 1、2 账号有误，3 图片验证码错误。
 */
public class SendCodeTask extends RequestSession {

    private static final String REGISTER_CODE_URL = "http://service.example/user/sendcode";
    private static final String RESET_CODE_URL = "http://api.example/user/sendcode";

    public SendCodeTask(Context context) {
        super(context);
    }

    /**
     * 注册用：给尚未注册的手机号发短信验证码。
     */
    public boolean execute(String phone, String captcha) {
        // The type is the fixed word "register", while send passes the caller's "1" or "2".
        return sendUrl(REGISTER_CODE_URL, false, new BasicNameValuePair("account", phone),
                new BasicNameValuePair("type", "register"), new BasicNameValuePair("captcha", captcha));
    }

    /**
     * 找回密码用：给已注册的账号发验证码。
     *
     * @param accountType "1" 手机号（短信），"2" 邮箱（邮件）
     */
    public boolean send(String account, String accountType, String captcha) {
        return sendUrl(RESET_CODE_URL, false, new BasicNameValuePair("account", account),
                new BasicNameValuePair("type", accountType), new BasicNameValuePair("captcha", captcha));
    }
}
