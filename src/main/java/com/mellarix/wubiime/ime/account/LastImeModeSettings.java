package com.mellarix.wubiime.ime.account;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;

public class LastImeModeSettings extends PreferenceStore
{
  private static LastImeModeSettings instance;

  private LastImeModeSettings(Context paramContext)
  {
    super(paramContext);
    this.prefsName = "_Ime_LastImeMode";
  }

  public static synchronized LastImeModeSettings getInstance(Context paramContext)
  {
    // Returns null if the first call passes a null context.
    if ((instance == null) && (paramContext != null))
      instance = new LastImeModeSettings(paramContext.getApplicationContext());
    return instance;
  }

  public int getChineseLastImeMode()
  {
    // 0 marks "nothing stored". Each mode handler's initMode replaces it with its own default.
    return getInt("ChineseLastImeMode", 0);
  }

  public int getEnglishLastImeMode()
  {
    return getInt("EnglishLastImeMode", 0);
  }

  public int getLastImeMode()
  {
    return getInt("LastImeMode", 0);
  }

  public int getSpecailLastImeMode()
  {
    // This key spelling is the stored name and must match exactly to read saved values.
    return getInt("SpecailLastImeMode", 0);
  }

  public void setChineseLastImeMode(int paramInt)
  {
    putInt("ChineseLastImeMode", paramInt);
  }

  public void setEnglishLastImeMode(int paramInt)
  {
    putInt("EnglishLastImeMode", paramInt);
  }

  public void setLastImeMode(int paramInt)
  {
    putInt("LastImeMode", paramInt);
  }
}
