/*
 * Sends user feedback to the suggestion address as a single trimmed "content" parameter and
 * reports whether the server accepted it. send starts the request and handleResponse reads the
 * reply.
 */
package com.mellarix.wubiime.app.presenter;

import android.content.Context;

import com.mellarix.framework.http.entity.HttpParam;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.utils.StringUtils;


/**
 * 提交意见反馈。请求 id 即回调里的 tag。
 */
public class SuggestPresenter extends RequestSession {

    private static final String SUGGEST_URL = "http://app.example/feedback/suggest";

    public SuggestPresenter(Context context) {
        super(context);
    }

    /**
     * 发送反馈内容；内容为空时参数为空，请求不发送，返回 false。
     */
    public boolean send(String content) {
        HttpParam params = new HttpParam();
        // Blank content adds no parameter, leaving the parameter set empty. Non-blank content is
        // trimmed, so "  ok " is sent as "ok".
        if (!StringUtils.isBlank(content)) {
            params.add("content", content.trim());
        }
        return sendUrlWithParams(SUGGEST_URL, params);
    }

    /**
     * @return 服务器是否收下了反馈
     */
    public boolean handleResponse(String response) {
        // Acceptance is decided by isAccepted from the session base; this method only passes its
        // result on.
        return isAccepted(response);
    }
}
