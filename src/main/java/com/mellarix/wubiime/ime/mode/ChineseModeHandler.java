/*
 * Creates the input handler for the Chinese group. Mode codes keep the group in the top nibble and
 * the sub-mode in the next (mask 0xF000000). Each handler created is saved through setMode as a
 * full code, such as 0x24000000 (603979776), which initMode reads back on the next construction.
 */
package com.mellarix.wubiime.ime.mode;

import android.content.Context;

import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.compose.ComposeController;
import com.mellarix.wubiime.ime.compose.PinyinStateHandler;
import com.mellarix.wubiime.ime.compose.SimpleInputMode;
import com.mellarix.wubiime.ime.compose.WubiInputHandler;

public class ChineseModeHandler extends ImeModeHandler {
    public ChineseModeHandler(Context context) {
        super(context);
    }

    @Override
    public void setMode(int mode) {
        this.currentMode = mode;
        this.lastModeSettings.setChineseLastImeMode(mode);
    }

    @Override
    public AbstractInputHandler createInputView(int mode) {
        AbstractInputHandler handler = null;
        int subMode = 0xF000000 & mode;
        // 16777216 asks for the last mode used in this group
        if (subMode == 16777216) {
            subMode = 0xF000000 & this.currentMode;
        }
        if (((subMode == 0x2000000) || (subMode == 0x3000000)) && (this.imeOptions != null) && (this.dimensions != null)) {
            if (this.dimensions.isTallScreen()) {
                this.imeOptions.applyChineseTallScreenMode();
            }
            else {
                this.imeOptions.applyChineseDefaultMode();
            }
            // Sub-modes 2 and 3 are redirected to the Wubi handler after a layout for the screen
            // height is applied, so the Pinyin and Compose cases are reached only when imeOptions
            // or dimensions is null. Example: 0x21000000 with a saved 0x22000000 gives 0x2000000,
            // then 0x4000000, which creates a WubiInputHandler and saves 0x24000000.
            subMode = 67108864;
        }
        switch (subMode) {
            default:
                // Unknown sub-modes return null and leave the saved mode untouched.
                break;
            case 33554432:
                handler = new PinyinStateHandler(this.context);
                setMode(570425344);
                break;
            case 50331648:
                handler = new ComposeController(this.context);
                setMode(587202560);
                break;
            case 67108864:
                handler = new WubiInputHandler(this.context);
                setMode(603979776);
                break;
            case 83886080:
                handler = new SimpleInputMode(this.context);
                setMode(620756992);
                break;
        }
        return handler;
    }

    @Override
    protected void initMode() {
        this.currentMode = this.lastModeSettings.getChineseLastImeMode();
        if (this.currentMode == 0) {
            // 33554432 is 0x2000000, so it has no group nibble, but its sub-mode bits still reach
            // the Wubi redirect when a request asks for the last mode.
            this.currentMode = 33554432;
        }
    }
}
