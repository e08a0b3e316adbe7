package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One key of a SoftKeyboard. Its place is kept as fractions of the keyboard size, and the pixel
 * rect (left, top, right, bottom) is refitted from them by adjustRect. A key may carry toggle
 * states: the one chosen by SoftKeyboard.setToggleStates replaces its code, label and icon.
 */
public class SoftKey {

    /** Returned by getTouchRegion when the finger slid straight up off the key. */
    public final int popupRegion = 1;

    /** Returned by getTouchRegion when the finger slid down off the key. */
    public final int outsideRegion = 2;

    /** Returned by getTouchRegion when the finger slid sideways past the neighbour's middle. */
    public final int edgeRegion = 3;

    public int left;

    public int top;

    public int right;

    public int bottom;

    /**
     * Text the key gives when it is slid up or held; the top label unless the layout names it.
     */
    public String keyText;

    /** The layout's key type, whose id is the same index as styleIndex. */
    public KeyStyle keyType;

    int code;

    String label;

    String topLabel;

    String bottomLabel;

    Drawable icon;

    Drawable popupIcon;

    int styleIndex;

    float xFraction;

    float yFraction;

    float widthFraction;

    float heightFraction;

    boolean repeatable;

    boolean popupEnabled;

    boolean upperCase;

    List<KeyState> states = new ArrayList<>();

    KeyState activeState;

    /**
     * Letter codes KEYCODE_A..KEYCODE_Z show their label in upper case when the keyboard is
     * shifted.
     */
    boolean isLetter() {
        return code >= 29 && code <= 54;
    }

    /**
     * Chooses the state with the given id, or the key's own face if it has no such state.
     * Returns whether the key has it.
     */
    boolean selectState(int stateId) {
        for (KeyState state : states) {
            if (state.id == stateId) {
                activeState = state;
                return true;
            }
        }
        activeState = null;
        return false;
    }

    public int getCode() {
        return activeState != null ? activeState.code : code;
    }

    public int getKeyCode() {
        return getCode();
    }

    public String getLabel() {
        if (activeState != null && activeState.label != null) {
            return activeState.label;
        }
        if (upperCase && label != null && isLetter()) {
            return label.toUpperCase();
        }
        return label;
    }

    public String getKeyLabel() {
        return getLabel();
    }

    public String getTopLabel() {
        return topLabel;
    }

    public String getBottomLabel() {
        return bottomLabel;
    }

    public String getText() {
        return keyText;
    }

    public String getKeyText() {
        return getText();
    }

    public Drawable getIcon() {
        if (activeState != null && activeState.icon != null) {
            return activeState.icon;
        }
        return icon;
    }

    public Drawable getPopupIcon() {
        return popupIcon;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public boolean contains(int x, int y) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * Refits the pixel rect to a keyboard of the given size. Neighbouring keys share their edges,
     * because both edges are rounded from the same fractions.
     */
    public void adjustRect(int viewWidth, int viewHeight) {
        left = Math.round(xFraction * viewWidth);
        right = Math.round((xFraction + widthFraction) * viewWidth);
        top = Math.round(yFraction * viewHeight);
        bottom = Math.round((yFraction + heightFraction) * viewHeight);
    }

    /**
     * Where a moving finger is against this key: popupRegion above the key, outsideRegion below
     * it, edgeRegion more than half a key beside it, and 0 on the key or just beside it, where the
     * view moves the selection to the key under the finger.
     */
    public int getTouchRegion(int x, int y) {
        if (y < top && x >= left && x < right) {
            return popupRegion;
        }
        if (y >= bottom) {
            return outsideRegion;
        }
        if (x < left - getWidth() / 2 || x >= right + getWidth() / 2) {
            return edgeRegion;
        }
        return 0;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    /**
     * Holding the key does something: it repeats, or it shows its top label or popup icon.
     */
    public boolean hasLongPress() {
        return repeatable || topLabel != null || popupIcon != null;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    /**
     * Codes above 0 are KeyEvent codes; 0 and below are the keyboard's own function codes.
     */
    public boolean isCharacterKey() {
        return getCode() > 0;
    }

    public boolean isKeyCodeKey() {
        return isCharacterKey();
    }

    public boolean isSoftKey() {
        return isCharacterKey();
    }

    /**
     * One face of a toggle key, chosen when the toggle states name its id (the value of an
     * R.string.skb_toggle_* string).
     */
    static class KeyState {

        int id;

        int code;

        String label;

        Drawable icon;
    }
}
