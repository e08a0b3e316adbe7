/*
 * Holds miscellaneous IME state in the "_Ime_SundriesInfo" preference store: account and login
 * values, the cloud input key, skin choice, keyboard height ratios, English input flags and two
 * stored app version codes. The version codes drive upgrade checks. isLastOpenVersionChanged and
 * isLexiconVersionChanged compare a stored code with the installed one, and updateLastOpenVersion
 * and updateCopyLexiconVersion record the installed code once the caller has finished its work.
 * The alias methods at the end read and write the same keys as the primary accessors.
 */
package com.mellarix.wubiime.ime.account;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;
import com.mellarix.framework.utils.AppUtils;
import com.mellarix.wubiime.app.data.LegacyDataMigrator;

public class SundriesSettings extends PreferenceStore
{
  private static SundriesSettings instance;

  private SundriesSettings(Context context)
  {
    super(context);
    this.prefsName = "_Ime_SundriesInfo";
  }

  public static synchronized SundriesSettings getInstance(Context context)
  {
    if (instance == null)
      instance = new SundriesSettings(context.getApplicationContext());
    return instance;
  }

  public String getCloudInputEncryptKey()
  {
    return getStringOrNull("cloud_input_encrypt_key");
  }

  public int getCopyLexiconVersion()
  {
    // -1 stands for no recorded copy, so for a normal positive version code
    // isLexiconVersionChanged reports a change on first run.
    return getInt("CopyLexiconFileVersionCode", -1);
  }

  public int getCustomSkinId()
  {
    return getInt("custom_skin_id", -1);
  }

  public float getLandscapeImeHeightRatio()
  {
    return getFloat("LandscapeImeHeightRatio", 1.0F);
  }

  public int getLastOpenVersion()
  {
    return getInt("ImeLastOpenVersionCode", -1);
  }

  public String getLoginId()
  {
    return getString("login_id", "0");
  }

  public float getPortraitImeHeightRatio()
  {
    return getFloat("PortraitImeHeightRatio", 1.0F);
  }

  public String getSkinType()
  {
    return getString("SkinType", "Default");
  }

  public String getUserAccount()
  {
    return getStringOrNull("userAccubt");
  }

  public String getUserPassword()
  {
    return getStringOrNull("userPassword");
  }

  public boolean isEnglishIsUpper()
  {
    return getBoolean("EnglishIsUpper", false);
  }

  public boolean isEnglishIsUseDict()
  {
    return getBoolean("EnglishIsUseDict", true);
  }

  public boolean isLastOpenVersionChanged()
  {
    // getLastOpenVersion also defaults to -1, so this is true until updateLastOpenVersion has run
    // under the current version code.
    return AppUtils.getVersionCode(this.context) != getLastOpenVersion();
  }

  public boolean isLexiconVersionChanged()
  {
    int versionCode = AppUtils.getVersionCode(this.context);
    int copiedVersion = getCopyLexiconVersion();
    // A stored version of 3 starts the legacy data migration as a side effect of this check. It
    // runs again on every call while the stored value stays 3, until updateCopyLexiconVersion
    // overwrites it, and LexiconManager calls this check from both needsLexiconCopy and
    // initLexicon.
    if (copiedVersion == 3)
      new LegacyDataMigrator(this.context).migrate();
    return versionCode != copiedVersion;
  }

  public boolean isLoggedIn()
  {
    return getBooleanOrFalse("loginStates");
  }

  public void setCloudInputEncryptKey(String encryptKey)
  {
    putString("cloud_input_encrypt_key", encryptKey);
  }

  public void setCustomSkinId(int skinId)
  {
    putInt("custom_skin_id", skinId);
  }

  public void setEnglishIsUpper(boolean upper)
  {
    putBoolean("EnglishIsUpper", Boolean.valueOf(upper));
  }

  public void setEnglishIsUseDict(boolean useDict)
  {
    putBoolean("EnglishIsUseDict", Boolean.valueOf(useDict));
  }

  public void setLandscapeImeHeightRatio(float ratio)
  {
    putFloat("LandscapeImeHeightRatio", ratio);
  }

  public void setLoggedIn(boolean loggedIn)
  {
    putBoolean("loginStates", Boolean.valueOf(loggedIn));
  }

  public void setLoginId(String loginId)
  {
    putString("login_id", loginId);
  }

  public void setPortraitImeHeightRatio(float ratio)
  {
    putFloat("PortraitImeHeightRatio", ratio);
  }

  public void setSkinType(String skinType)
  {
    putString("SkinType", skinType);
  }

  public void setUserAccount(String account)
  {
    putString("userAccubt", account);
  }

  public void setUserPassword(String password)
  {
    putString("userPassword", password);
  }

  public void updateCopyLexiconVersion()
  {
    // LexiconManager calls this only after both asset folders are in place, so a failed copy keeps
    // the old value and the copy is tried again next time.
    putInt("CopyLexiconFileVersionCode", AppUtils.getVersionCode(this.context));
  }

  public void updateLastOpenVersion()
  {
    putInt("ImeLastOpenVersionCode", AppUtils.getVersionCode(this.context));
  }

  // The account and skin values under the names their other callers use.

  public String getAccount()
  {
    return getUserAccount();
  }

  public void setAccount(String account)
  {
    setUserAccount(account);
  }

  public String getPassword()
  {
    return getUserPassword();
  }

  public void setPassword(String password)
  {
    setUserPassword(password);
  }

  public String getUserName()
  {
    // Returns the same stored account value as getAccount and getUserAccount.
    return getUserAccount();
  }

  /**
   * The login id the server hands out at login.
   */
  public String getUserToken()
  {
    return getLoginId();
  }

  public void setEnglishPredictEnabled(boolean enabled)
  {
    // English prediction shares the EnglishIsUseDict key, so isEnglishIsUseDict reads back
    // whatever this sets.
    setEnglishIsUseDict(enabled);
  }

  /**
   * "Default", "Custom_&lt;id&gt;" or "Download_&lt;file&gt;", as SkinManager.loadSkin reads it.
   */
  public void setCurrentSkin(String skinType)
  {
    setSkinType(skinType);
  }

  public void setSkinFile(String skinType)
  {
    // Writes the same SkinType key as setCurrentSkin and setSkinType.
    setSkinType(skinType);
  }
}
