/*
 * Creates the input handler for the English group and saves each choice in LastImeModeSettings as
 * a full mode code, 0x12000000 or 0x13000000. Sub-mode selection works as in the Chinese handler,
 * with 0x1000000 meaning the saved sub-mode is reused.
 */
package com.mellarix.wubiime.ime.mode;

import android.content.Context;

import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.compose.MultiTapPredictMode;
import com.mellarix.wubiime.ime.compose.WubiInputState;

public class EnglishModeHandler extends ImeModeHandler {
    public EnglishModeHandler(Context context) {
        super(context);
    }

    @Override
    public void setMode(int mode) {
        this.currentMode = mode;
        lastModeSettings.setEnglishLastImeMode(mode);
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
                this.imeOptions.applyEnglishTallScreenMode();
            }
            else {
                this.imeOptions.applyEnglishDefaultMode();
            }
            // When imeOptions and dimensions are present, sub-modes 2 and 3 both end as 3 and so
            // create WubiInputState. MultiTapPredictMode is created only when one of them is null.
            subMode = 0x3000000;
        }
        switch (subMode) {
            default:
                break;
            case 33554432:
                handler = new MultiTapPredictMode(this.context);
                setMode(301989888);
                break;
            case 50331648:
                handler = new WubiInputState(this.context);
                setMode(318767104);
        }

        return handler;
    }

    @Override
    protected void initMode() {
        this.currentMode = this.lastModeSettings.getEnglishLastImeMode();
        if (this.currentMode == 0) {
            // 318767104 is 0x13000000, the code this class saves for WubiInputState.
            this.currentMode = 318767104;
        }
    }
}
