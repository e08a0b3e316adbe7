/*
 * Wraps the extend param of an HttpRequest so it can ride in an Intent extra with each result
 * event. Parceling writes only that one field, so nothing else survives a round trip.
 */
package com.mellarix.framework.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HTTP请求的结果，随每个回调一起交给调用者<br>
 * It carries back the extend param that the caller attached to the {@link HttpRequest}.
 */
public class HttpResult implements Parcelable {

    /**
     * Null when the request was sent without an extend param.
     */
    private Parcelable extendParam;

    public HttpResult(Parcelable extendParam) {
        this.extendParam = extendParam;
    }

    /**
     * 发送请求时附带的扩展参数，没有时为null
     */
    public Parcelable getExtendParam() {
        return extendParam;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(extendParam, flags);
    }

    public static final Creator<HttpResult> CREATOR = new Creator<HttpResult>() {
        @Override
        public HttpResult createFromParcel(Parcel parcel) {
            // Reads the param back with this class's loader, matching the single writeParcelable
            // in writeToParcel.
            return new HttpResult(parcel.readParcelable(HttpResult.class.getClassLoader()));
        }

        @Override
        public HttpResult[] newArray(int size) {
            return new HttpResult[size];
        }
    };
}
