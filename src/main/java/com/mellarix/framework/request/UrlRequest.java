/*
 * Session whose sends store the response at a file path. sendToPath is widened to public, and the
 * URL helpers wrap a string in an HttpRequest and send it without cache. isRunning asks the shared
 * manager about this session's current id.
 */
package com.mellarix.framework.request;

import android.content.Context;

import com.mellarix.framework.http.entity.HttpRequest;
import com.mellarix.framework.http.frame.HttpRequestManager;

/**
 * 普通URL请求，可将结果保存到指定路径
 */
public class UrlRequest extends RequestSession {

    public UrlRequest(Context context) {
        super(context);
    }

    @Override
    public boolean sendToPath(HttpRequest request, String pathName,
                              boolean hasCache) {
        return super.sendToPath(request, pathName, hasCache);
    }

    public boolean sendUrlToPath(String url, String pathName, boolean hasCache) {
        return sendToPath(new HttpRequest(url),
                pathName, hasCache);
    }

    public boolean sendUrlToPathSimple(String url, String pathName) {
        return sendUrlToPath(url, pathName, false);
    }

    /**
     * Same as sendUrlToPathSimple; the request id stays whatever was set before the call, so
     * callbacks can match on it.
     */
    public boolean download(String url, String pathName) {
        return sendUrlToPathSimple(url, pathName);
    }

    /**
     * 当前requestId对应的请求是否正在执行
     */
    public boolean isRunning() {
        HttpRequestManager httpFrame = HttpRequestManager.getInstance();
        return httpFrame != null && httpFrame.isRunning(requestId);
    }


}
