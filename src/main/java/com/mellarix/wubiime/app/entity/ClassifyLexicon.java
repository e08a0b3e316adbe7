package com.mellarix.wubiime.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellarix.framework.base.DefaultLoggable;

/**
 * 词库分类. A first-level category or one of its sub-categories; the sub-category screen passes
 * an object with only the id and the "A>>B>>label" title on to the paged list.
 */
public class ClassifyLexicon extends DefaultLoggable implements Parcelable {

    /** 0 shows the name in the list, 1 the description. */
    private int type;
    private int id;
    private String name;
    private String description;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** A category item's own id is the id of the category its sub-categories belong to. */
    public int getClassificationId() {
        return getId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return getName();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassifyName() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(title);
    }

    public static final Creator<ClassifyLexicon> CREATOR = new Creator<ClassifyLexicon>() {
        @Override
        public ClassifyLexicon createFromParcel(Parcel parcel) {
            ClassifyLexicon classify = new ClassifyLexicon();
            classify.type = parcel.readInt();
            classify.id = parcel.readInt();
            classify.name = parcel.readString();
            classify.description = parcel.readString();
            classify.title = parcel.readString();
            return classify;
        }

        @Override
        public ClassifyLexicon[] newArray(int size) {
            return new ClassifyLexicon[size];
        }
    };
}
