/*
 * Carries a single extra-data string across Android Parcel boundaries. writeToParcel writes only
 * that string, and CREATOR reads it back into a new instance in the same position, so any field
 * added later must be written and read in matching order.
 */
package com.mellarix.wubiime.ime.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellarix.framework.base.DefaultLoggable;

/**
 * 功能说明：26键拼音云联想
 *
 */
public class PinYin26KeyCloudSearchHttpExtendParam extends DefaultLoggable implements Parcelable {
	
	/**
	 * No setter or getter exists here; within this class, only CREATOR assigns it.
	 */
	private String extraData;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(extraData);
	}
	
	public static final Creator<PinYin26KeyCloudSearchHttpExtendParam> CREATOR = new Creator<PinYin26KeyCloudSearchHttpExtendParam>() {
		@Override
		public PinYin26KeyCloudSearchHttpExtendParam createFromParcel(Parcel parcel) {
			PinYin26KeyCloudSearchHttpExtendParam data = new PinYin26KeyCloudSearchHttpExtendParam();
			data.extraData = parcel.readString();
			return data;
		}

		@Override
		public PinYin26KeyCloudSearchHttpExtendParam[] newArray(int size) {
			return new PinYin26KeyCloudSearchHttpExtendParam[size];
		}
	};
}
