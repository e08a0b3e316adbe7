package com.mellarix.wubiime.ime.mode;

import android.content.Context;

import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.compose.ComposeController;
import com.mellarix.wubiime.ime.compose.PinyinStateHandler;
import com.mellarix.wubiime.ime.compose.SimpleInputMode;
import com.mellarix.wubiime.ime.compose.WubiInputHandler;

public class ChineseModeHandler extends ImeModeHandler {
    public ChineseModeHandler(Context paramContext) {
        super(paramContext);
    }

    @Override
    public void setMode(int paramInt) {
        this.currentMode = paramInt;
        this.lastModeSettings.setChineseLastImeMode(paramInt);
    }

    /**
     * Returns null when the sub-mode matches no case. Otherwise the created handler's full mode is
     * persisted.
     */
    @Override
    public AbstractInputHandler createInputView(int paramInt) {
        AbstractInputHandler localAbstractInputHandler = null;
        // Only bits 24-27 pick the handler. For example, 0x22000000 & 0xF000000 = 0x2000000.
        int i = 0xF000000 & paramInt;
        // 16777216 asks for the last mode used in this group
        if (i == 16777216) {
            i = 0xF000000 & this.currentMode;
        }
        // When both settings objects exist, sub-modes 2 and 3 are rewritten to 4. WubiInputHandler
        // is then created instead of the Pinyin or compose handler.
        if (((i == 0x2000000) || (i == 0x3000000)) && (this.imeOptions != null) && (this.dimensions != null)) {
            if (this.dimensions.isTallScreen()) {
                this.imeOptions.applyChineseTallScreenMode();
            }
            else {
                this.imeOptions.applyChineseDefaultMode();
            }
            i = 67108864;
        }
        switch (i) {
            default:
                break;
            case 33554432:
                localAbstractInputHandler = new PinyinStateHandler(this.context);
                // 570425344 is 0x22000000, which is group nibble 2 plus the matched sub-mode. The
                // later cases follow the same pattern, e.g. 603979776 is 0x24000000.
                setMode(570425344);
                break;
            case 50331648:
                localAbstractInputHandler = new ComposeController(this.context);
                setMode(587202560);
                break;
            case 67108864:
                localAbstractInputHandler = new WubiInputHandler(this.context);
                setMode(603979776);
                break;
            case 83886080:
                localAbstractInputHandler = new SimpleInputMode(this.context);
                setMode(620756992);
                break;
        }
        return localAbstractInputHandler;
    }

    @Override
    protected void initMode() {
        this.currentMode = this.lastModeSettings.getChineseLastImeMode();
        if (this.currentMode == 0) {
            // Zero means nothing was stored. 33554432 is 0x2000000: sub-mode 2 with no group
            // nibble.
            this.currentMode = 33554432;
        }
    }
}
