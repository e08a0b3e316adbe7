package com.mellarix.wubiime.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;

import java.io.File;

/**
 * 自定义皮肤. A picture chosen by the user, with a frame style (colour scheme), key alpha and
 * brightness, saved in its own directory under /WuBi/skin/customSkin/.
 */
public class CustomSkin extends Skin implements Parcelable {

    /** Background name of the skin the editor saved last; the skin home screen offers it once. */
    public static String pendingSkinName = "";

    /** Text colours of the seven frame styles, style 1 first. */
    private static final int[] STYLE_COLORS = {
            R.color.skb_custom_textColor_white, R.color.skb_custom_textColor_black,
            R.color.skb_custom_textColor_red, R.color.skb_custom_textColor_yellow,
            R.color.skb_custom_textColor_green, R.color.skb_custom_textColor_blue,
            R.color.skb_custom_textColor_purple };

    private String previewName = "cutom_preview.jpg";
    private int brightness = 127;
    private int alpha = 100;
    private int style = 1;
    private int keyTextColor;
    private int candidateTextColor;
    private int inputMode;
    private float fontScale = 1.0f;

    /**
     * Colour resource of a frame style; styles outside 1..7 use style 1.
     */
    public static int toColorResId(int colorScheme) {
        if (colorScheme < 1 || colorScheme > STYLE_COLORS.length) {
            colorScheme = 1;
        }
        return STYLE_COLORS[colorScheme - 1];
    }

    /** The skin is named after its background file. */
    public String getBackgroundName() {
        return name;
    }

    public void setBackgroundName(String backgroundName) {
        this.name = backgroundName;
    }

    public String getSkinPath() {
        return path;
    }

    public void setSkinPath(String skinPath) {
        this.path = skinPath;
    }

    public String getSkinDir() {
        return getSkinPath();
    }

    /** Name of the skin directory (the save time), which identifies the skin in the settings. */
    public String getSkinKey() {
        if (StringUtils.isBlank(path)) {
            return "";
        }
        return new File(path).getName();
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

    @Override
    public String getPreviewPath() {
        if (StringUtils.isBlank(path)) {
            return null;
        }
        return path + previewName;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getKeyAlpha() {
        return getAlpha();
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getColorScheme() {
        return getStyle();
    }

    public int getSkinMode() {
        return getType();
    }

    public int getKeyTextColor() {
        return keyTextColor;
    }

    public void setKeyTextColor(int keyTextColor) {
        this.keyTextColor = keyTextColor;
    }

    public int getCandidateTextColor() {
        return candidateTextColor;
    }

    public void setCandidateTextColor(int candidateTextColor) {
        this.candidateTextColor = candidateTextColor;
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public float getFontScale() {
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    /** The empty placeholder cell, which has no skin directory. */
    public boolean isDefault() {
        return StringUtils.isBlank(path);
    }

    /** The skin's own files are gone, although its copy may still be applied. */
    public boolean isDeleted() {
        return !isDefault() && !new File(path).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(type);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeString(previewName);
        parcel.writeInt(brightness);
        parcel.writeInt(alpha);
        parcel.writeInt(style);
        parcel.writeInt(keyTextColor);
        parcel.writeInt(candidateTextColor);
        parcel.writeInt(inputMode);
        parcel.writeFloat(fontScale);
    }

    public static final Creator<CustomSkin> CREATOR = new Creator<CustomSkin>() {
        @Override
        public CustomSkin createFromParcel(Parcel parcel) {
            CustomSkin skin = new CustomSkin();
            skin.id = parcel.readInt();
            skin.type = parcel.readInt();
            skin.name = parcel.readString();
            skin.path = parcel.readString();
            skin.previewName = parcel.readString();
            skin.brightness = parcel.readInt();
            skin.alpha = parcel.readInt();
            skin.style = parcel.readInt();
            skin.keyTextColor = parcel.readInt();
            skin.candidateTextColor = parcel.readInt();
            skin.inputMode = parcel.readInt();
            skin.fontScale = parcel.readFloat();
            return skin;
        }

        @Override
        public CustomSkin[] newArray(int size) {
            return new CustomSkin[size];
        }
    };
}
