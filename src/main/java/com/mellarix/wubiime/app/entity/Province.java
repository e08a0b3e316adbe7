/*
 * Holds a province's display name and code as a parcelable value. writeToParcel writes the name
 * and then the code, and CREATOR reads them back in that order, filling the fields directly rather
 * than through the setters.
 */
package com.mellarix.wubiime.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellarix.framework.base.DefaultLoggable;

/**
 * 省份. Its code selects the province's city lexicons.
 */
public class Province extends DefaultLoggable implements Parcelable {

    private String name;
    private String provinceCode;

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName.
     */
    public String getProvinceName() {
        return getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order matters: createFromParcel reads the name first and the code second, so
        // swapping these two writes would swap the fields on the receiving side. Null strings also
        // pass through, since writeString and readString carry null.
        parcel.writeString(name);
        parcel.writeString(provinceCode);
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel parcel) {
            Province province = new Province();
            province.name = parcel.readString();
            province.provinceCode = parcel.readString();
            return province;
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
