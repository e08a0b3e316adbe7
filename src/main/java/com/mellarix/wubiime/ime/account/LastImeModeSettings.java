/*
 * Persists the last input mode code for the Chinese, English and special mode groups, plus an
 * overall last mode, as ints in the "_Ime_LastImeMode" store. Each getter returns 0 when nothing
 * was saved, and the mode handlers' initMode methods then fall back to their own defaults.
 */
package com.mellarix.wubiime.ime.account;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;

public class LastImeModeSettings extends PreferenceStore
{
  private static LastImeModeSettings instance;

  private LastImeModeSettings(Context context)
  {
    super(context);
    this.prefsName = "_Ime_LastImeMode";
  }

  public static synchronized LastImeModeSettings getInstance(Context context)
  {
    // The first call fixes the instance: if it passes a null context, nothing is built and null is
    // returned, and later calls ignore their context argument.
    if ((instance == null) && (context != null))
      instance = new LastImeModeSettings(context.getApplicationContext());
    return instance;
  }

  public int getChineseLastImeMode()
  {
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
    return getInt("SpecailLastImeMode", 0);
  }

  public void setChineseLastImeMode(int mode)
  {
    putInt("ChineseLastImeMode", mode);
  }

  public void setEnglishLastImeMode(int mode)
  {
    putInt("EnglishLastImeMode", mode);
  }

  public void setLastImeMode(int mode)
  {
    putInt("LastImeMode", mode);
  }

  public void setSpecailLastImeMode(int mode)
  {
    putInt("SpecailLastImeMode", mode);
  }
}
