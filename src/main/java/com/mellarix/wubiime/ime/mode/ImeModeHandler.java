/*
 * Serves as the base for the per-group mode handlers. It gathers the shared settings, last-mode
 * store and screen dimensions, then asks the subclass for its starting mode. Subclasses turn a
 * mode code into an input handler in createInputView and record the chosen code through setMode.
 */
package com.mellarix.wubiime.ime.mode;

import android.content.Context;

import com.mellarix.framework.base.Loggable;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.account.LastImeModeSettings;
import com.mellarix.wubiime.ime.compose.AbstractInputHandler;

public abstract class ImeModeHandler extends Loggable {
    protected int currentMode;
    protected LastImeModeSettings lastModeSettings;
    protected ImeSettings imeOptions;
    protected Context context;
    protected ImeDimensions dimensions;

    public abstract void setMode(int mode);

    public ImeModeHandler(Context context) {
        this.context = context;
        this.lastModeSettings = LastImeModeSettings.getInstance(context);
        this.imeOptions = ImeSettings.getInstance(this.context);
        this.dimensions = ImeDimensions.getInstance(this.context);

        // initMode runs inside this constructor, after the fields above are set but before any
        // subclass field initializer or constructor body, so overrides may use only the base
        // fields.
        initMode();
    }

    protected abstract void initMode();

    public abstract AbstractInputHandler createInputView(int mode);
    
    public static boolean isInputMode(int mode) {
        // The highest nibble selects the mode group
        int compareValue = mode & 0xF0000000;
        // Example: 0x13000000 & 0xF0000000 is 0x10000000, so the result is true; 33554432 masks to
        // 0 and gives false.
        return compareValue == 0x10000000 || compareValue == 0x20000000 || compareValue == 0x30000000;
    }
}
