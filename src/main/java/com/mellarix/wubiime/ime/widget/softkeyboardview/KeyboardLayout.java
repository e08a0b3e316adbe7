package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A keyboard template (res/xml/skbt_*): what the keyboards built on it share, the background and
 * the margin that insets every key background.
 */
public class KeyboardLayout {

    private int id;

    private Drawable background;

    private int keyMarginXResId;

    private int keyMarginYResId;

    KeyboardLayout(int id, Drawable background, int keyMarginXResId, int keyMarginYResId) {
        this.id = id;
        this.background = background;
        this.keyMarginXResId = keyMarginXResId;
        this.keyMarginYResId = keyMarginYResId;
    }

    /**
     * The xml resource id the template was loaded from.
     */
    public int getId() {
        return id;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * The margins are dimen resources, read in pixels for the current configuration; 0 when the
     * template names none.
     */
    public int getKeyMarginX(Context context) {
        return keyMarginXResId == 0 ? 0 : context.getResources().getDimensionPixelSize(keyMarginXResId);
    }

    public int getKeyMarginY(Context context) {
        return keyMarginYResId == 0 ? 0 : context.getResources().getDimensionPixelSize(keyMarginYResId);
    }
}
