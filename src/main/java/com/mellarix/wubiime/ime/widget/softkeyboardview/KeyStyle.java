package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.graphics.drawable.Drawable;

/**
 * Skin of one kind of key: 0 letter keys, 1 number keys, 2 function keys. Keys refer to it by
 * index into SkinManager.getSoftKeyTypes().
 */
public class KeyStyle {

    private int id;

    private Drawable background;

    private Drawable pressedBackground;

    private int textColor;

    private int popupTextColor;

    private int subTextColor;

    private int pressedTextColor;

    private int pressedSubTextColor;

    public KeyStyle(int id, Drawable background, Drawable pressedBackground) {
        this.id = id;
        this.background = background;
        this.pressedBackground = pressedBackground;
    }

    public void setColors(int textColor, int popupTextColor, int subTextColor) {
        this.textColor = textColor;
        this.popupTextColor = popupTextColor;
        this.subTextColor = subTextColor;
    }

    public void setPressedColors(int pressedTextColor, int pressedSubTextColor) {
        this.pressedTextColor = pressedTextColor;
        this.pressedSubTextColor = pressedSubTextColor;
    }

    /**
     * 0 for letter keys, whose balloon text is large; number and function keys use the smaller
     * balloon text.
     */
    public int getTextSizeMode() {
        return id;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getPressedBackground() {
        return pressedBackground;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getPopupTextColor() {
        return popupTextColor;
    }

    public int getSubTextColor() {
        return subTextColor;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    public int getPressedSubTextColor() {
        return pressedSubTextColor;
    }
}
