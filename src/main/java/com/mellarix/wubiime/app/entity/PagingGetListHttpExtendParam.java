/*
 * Carries one page number as a parcelable value, so a paged list request can hand it along and
 * read it back when the result arrives. writeToParcel and CREATOR must agree on this single int
 * field.
 */
package com.mellarix.wubiime.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellarix.framework.base.DefaultLoggable;

/**
 * 功能说明：分页列表请求的页码，随请求发出并随结果带回
 */
public class PagingGetListHttpExtendParam extends DefaultLoggable implements Parcelable {

    /** Page number, the first page being 1. */
    private int page;

    public PagingGetListHttpExtendParam(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Returns the same value as getPage, with no offset applied, so page 1 stays 1.
     */
    public int getPageIndex() {
        return getPage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parcel holds only this int. createFromParcel reads it back from the same position,
        // so any added field must be written and read in the same order in both places.
        parcel.writeInt(page);
    }

    public static final Creator<PagingGetListHttpExtendParam> CREATOR = new Creator<PagingGetListHttpExtendParam>() {
        @Override
        public PagingGetListHttpExtendParam createFromParcel(Parcel parcel) {
            return new PagingGetListHttpExtendParam(parcel.readInt());
        }

        @Override
        public PagingGetListHttpExtendParam[] newArray(int size) {
            return new PagingGetListHttpExtendParam[size];
        }
    };
}
