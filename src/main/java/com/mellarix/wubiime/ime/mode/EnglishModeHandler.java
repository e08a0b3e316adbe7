package com.mellarix.wubiime.ime.mode;

import android.content.Context;

import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.compose.MultiTapPredictMode;
import com.mellarix.wubiime.ime.compose.WubiInputState;

public class EnglishModeHandler extends ImeModeHandler {
    public EnglishModeHandler(Context paramContext) {
        super(paramContext);
    }

    @Override
    public void setMode(int paramInt) {
        this.currentMode = paramInt;
        lastModeSettings.setEnglishLastImeMode(paramInt);
    }

    @Override
    public AbstractInputHandler createInputView(int paramInt) {
        AbstractInputHandler localAbstractInputHandler = null;
        int i = 0xF000000 & paramInt;
        // 16777216 asks for the last mode used in this group
        if (i == 16777216) {
            i = 0xF000000 & this.currentMode;
        }
        // When both settings objects exist, sub-modes 2 and 3 both become 3, so WubiInputState is
        // created on this path.
        if (((i == 0x2000000) || (i == 0x3000000)) && (this.imeOptions != null) && (this.dimensions != null)) {
            if (this.dimensions.isTallScreen()) {
                this.imeOptions.applyEnglishTallScreenMode();
            }
            else {
                this.imeOptions.applyEnglishDefaultMode();
            }
            i = 0x3000000;
        }
        // Sub-modes other than 2 and 3 reach default and return null.
        switch (i) {
            default:
                break;
            case 33554432:
                localAbstractInputHandler = new MultiTapPredictMode(this.context);
                // 301989888 is 0x12000000 and 318767104 is 0x13000000: group nibble 1 plus the
                // sub-mode.
                setMode(301989888);
                break;
            case 50331648:
                localAbstractInputHandler = new WubiInputState(this.context);
                setMode(318767104);
        }

        return localAbstractInputHandler;
    }

    @Override
    protected void initMode() {
        this.currentMode = this.lastModeSettings.getEnglishLastImeMode();
        if (this.currentMode == 0) {
            // Zero means nothing was stored. The fallback is sub-mode 3, the same one the rewrite
            // above produces.
            this.currentMode = 318767104;
        }
    }
}
