package com.mellarix.framework.http.entity;

import android.os.Parcelable;

/**
 * 一个HTTP请求：地址和可选的扩展参数<br>
 * The extend param is handed back unchanged in the {@link HttpResult} of every callback of this
 * request, so a caller can tell which page or query a response belongs to.
 */
public class HttpRequest {

    private String url;

    private Parcelable extendParam;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Parcelable getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(Parcelable extendParam) {
        this.extendParam = extendParam;
    }
}
