/*
 * Handles the special mode group. Only sub-mode 0x2000000, asked for directly or through
 * 0x1000000, creates a CandidateListHandler and saves 838860800 (0x32000000); any other sub-mode
 * returns null. A fresh install also starts from 838860800.
 */
package com.mellarix.wubiime.ime.mode;

import android.content.Context;

import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.compose.CandidateListHandler;

public class SpecialModeHandler extends ImeModeHandler
{
  public SpecialModeHandler(Context context)
  {
    super(context);
  }

  @Override
  public void setMode(int mode)
  {
    this.currentMode = mode;
    this.lastModeSettings.setSpecailLastImeMode(mode);
  }

  @Override
  public AbstractInputHandler createInputView(int mode)
  {
    int subMode = mode & 0xF000000;
    // 16777216 asks for the last mode used in this group
    if (subMode == 16777216)
      subMode = this.currentMode & 0xF000000;
    CandidateListHandler handler;
    if (subMode != 33554432)
    {
      handler = null;
    }
    else
    {
      handler = new CandidateListHandler(this.context);
      setMode(838860800);
    }
    return handler;
  }

  @Override
  protected void initMode()
  {
    this.currentMode = this.lastModeSettings.getSpecailLastImeMode();
    if (this.currentMode == 0)
      this.currentMode = 838860800;
  }
}
