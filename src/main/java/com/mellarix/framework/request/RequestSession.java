/*
 * Base for request objects. Each instance carries a request id, every send passes that id to the
 * shared HttpRequestManager, and cancels and result matching go by the same id. Ids are built from
 * the concrete class name, a counter shared by all instances and the current time, or they are set
 * explicitly. Replacing an id first cancels the request sent under the old one. Sends return false
 * when no manager is available.
 */
package com.mellarix.framework.request;

import android.content.Context;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.http.entity.HttpParam;
import com.mellarix.framework.http.entity.HttpRequest;
import com.mellarix.framework.http.frame.HttpRequestManager;
import com.mellarix.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSession extends Loggable {
    /**
     * The counter is static, so numbering is shared by all sessions in the process.
     */
    private static long counter;
    protected Context context;
    protected String requestId;
    private String prefix;

    /**
     * A null session or null id never matches; the four named variants below all delegate here.
     */
    public static boolean isSameRequest(RequestSession session, String requestId) {
        if (session == null || requestId == null) {
            return false;
        }
        return requestId.equals(session.getRequestId());

    }

    public static boolean isRequestOf(RequestSession session, String requestId) {
        return isSameRequest(session, requestId);
    }

    public static boolean matches(RequestSession session, String requestId) {
        return isSameRequest(session, requestId);
    }

    public static boolean isRequest(RequestSession session, String requestId) {
        return isSameRequest(session, requestId);
    }

    public static boolean isCurrentRequest(RequestSession session, String requestId) {
        return isSameRequest(session, requestId);
    }

    /**
     * Cancels by raw id without a session instance, for example a download keyed by its URL.
     * Returns false when the manager is absent, the id is null, or the manager reports failure.
     */
    public static boolean cancelById(String cancelId) {
        HttpRequestManager httpFrame = getHttpFrame();
        return httpFrame != null && cancelId != null && httpFrame.cancelRequest(cancelId);
    }

    public RequestSession(Context context) {
        // getClass gives the runtime subclass, so UrlRequest and UpdateChecker ids get different
        // prefixes. prefix must be set before generateRequestId reads it.
        this.prefix = RequestSession.this.getClass().getName();
        this.context = context;
        // requestId is still null at this point, so generating the id cancels nothing.
        requestId = generateRequestId();
    }

    private String generateRequestId() {
        //每次重新生成id时，取消旧的Id对应的请求
        if (requestId != null) {
            cancelRequest();
        }
        // Wraps to 0 instead of overflowing past Long.MAX_VALUE.
        if (counter < Long.MAX_VALUE) {
            counter++;
        } else {
            counter = 0L;
        }
        // Example: prefix P, counter 3 and time 1000 give P31000.
        requestId = prefix + counter + System.currentTimeMillis();
        return requestId;
    }

    private static HttpRequestManager getHttpFrame() {
        return HttpRequestManager.getInstance();
    }

    //发送带单个参数集合的请求，参数为空时不发送
    protected boolean sendWithParams(HttpRequest request, HttpParam params,
                                     NameValuePair... arrayParams) {
        // Null or empty parameters skip the send and return false. Otherwise the single set is
        // wrapped in a one-element list for sendBatch.
        if (params == null || params.isEmpty()) {
            return false;
        }
        List<HttpParam> list = new ArrayList<HttpParam>();
        list.add(params);
        return sendBatch(request, list, arrayParams);
    }


    protected boolean sendToPath(HttpRequest request, String pathName, boolean hasCache) {
        HttpRequestManager httpFrame = getHttpFrame();
        if (httpFrame == null) {
            return false;
        }
        return httpFrame.sendToPath(requestId, request, pathName, hasCache);
    }

    protected boolean sendBatch(HttpRequest request,
                                List<HttpParam> paramsList, NameValuePair... arrayParams) {
        HttpRequestManager httpFrame = getHttpFrame();
        if (httpFrame == null) {
            return false;
        }
        return httpFrame.sendBatch(requestId, request, paramsList,
                arrayParams);
    }

    protected boolean sendRequest(HttpRequest request, boolean hasCache, NameValuePair... params) {
        HttpRequestManager httpFrame = getHttpFrame();
        if (httpFrame == null) {
            return false;
        }
        return httpFrame.sendRequest(requestId, request, hasCache, params);
    }

    protected boolean sendDefault(HttpRequest request, NameValuePair... params) {
        // The Default variants send with hasCache set to true.
        return sendRequest(request, true, params);
    }

    protected boolean sendUrlWithParams(String url, HttpParam params,
                                        NameValuePair... arrayParams) {
        HttpRequest request = new HttpRequest(url);
        return sendWithParams(request, params, arrayParams);
    }

    protected boolean sendUrl(String url, boolean hasCache, NameValuePair... params) {
        HttpRequest request = new HttpRequest(url);
        return sendRequest(request, hasCache, params);
    }

    protected boolean sendUrlDefault(String url, NameValuePair... params) {
        return sendUrl(url, true, params);
    }

    //自定义一个requestId，方便根据这个requestId进行操作
    public void setRequestId(String requestId) {
        // Blank ids are ignored and the current id is kept. A request sent under the old id is
        // cancelled first, because its callbacks would no longer match this session.
        if (StringUtils.isBlank(requestId)) {
            return;
        }
        if (this.requestId != null) {
            cancelRequest();
        }
        this.requestId = requestId;
    }

    /**
     * Returns what the manager's cancel reports. cancelRequest below instead returns true whenever
     * a manager and an id exist, whatever the outcome.
     */
    public boolean cancel() {
        HttpRequestManager httpFrame = getHttpFrame();
        if (httpFrame == null || requestId == null) {
            return false;
        }
        return httpFrame.cancel(requestId);
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * 取消当前requestId对应的请求
     *
     * @return
     */
    public boolean cancelRequest() {
        HttpRequestManager httpFrame = getHttpFrame();
        if (httpFrame == null || requestId == null) {
            return false;
        }
        httpFrame.cancelRequest(requestId);
        return true;
    }

    /**
     * The boolean "status" of a JSON answer: whether the server accepted the request. False for a
     * blank or unreadable answer.
     */
    protected boolean isAccepted(String response) {
        // A missing "status" key or non-JSON text raises JSONException, which is logged and
        // treated as not accepted.
        if (StringUtils.isBlank(response)) {
            return false;
        }
        try {
            return new JSONObject(response).getBoolean("status");
        } catch (JSONException e) {
            logError(e);
            return false;
        }
    }
}
