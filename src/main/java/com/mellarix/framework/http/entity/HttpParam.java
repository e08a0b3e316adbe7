/*
 * Collects form parameters as name-value pairs in insertion order; HttpRequestManager.sendBatch
 * merges the lists of several of these into one POST body.
 */
package com.mellarix.framework.http.entity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组请求参数，随请求以表单方式(POST)发送
 */
public class HttpParam {

    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    /**
     * Returns this, so calls chain; duplicate names are kept as separate pairs.
     */
    public HttpParam add(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
        return this;
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    public List<NameValuePair> getParams() {
        return params;
    }
}
