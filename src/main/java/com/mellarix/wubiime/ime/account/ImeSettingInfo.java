/*
 * Keeps one true/false flag in the "_Ime_ImeSettingInfoSharePre" preference store. getInstance
 * lazily builds one shared instance on the application context, and the flag reads false until
 * setAddNewItem stores a value.
 */
package com.mellarix.wubiime.ime.account;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;

public class ImeSettingInfo extends PreferenceStore
{
  private static ImeSettingInfo instance;

  public ImeSettingInfo(Context context)
  {
    super(context);
    this.prefsName = "_Ime_ImeSettingInfoSharePre";
  }

  public static synchronized ImeSettingInfo getInstance(Context context)
  {
    if (instance == null)
      instance = new ImeSettingInfo(context.getApplicationContext());
    return instance;
  }

  public boolean isAddNewItem()
  {
    return getBoolean("preference_key_add_newItme", false);
  }

  public void setAddNewItem(boolean addNewItem)
  {
    putBoolean("preference_key_add_newItme", Boolean.valueOf(addNewItem));
  }
}
