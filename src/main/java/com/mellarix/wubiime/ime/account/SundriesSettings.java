package com.mellarix.wubiime.ime.account;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;
import com.mellarix.framework.utils.AppUtils;
import com.mellarix.wubiime.app.data.LegacyDataMigrator;

/**
 * Singleton store for assorted flags, version codes and account values, kept under the
 * "_Ime_SundriesInfo" preferences.
 */
public class SundriesSettings extends PreferenceStore
{
  private static SundriesSettings instance;

  private SundriesSettings(Context paramContext)
  {
    super(paramContext);
    this.prefsName = "_Ime_SundriesInfo";
  }

  public static synchronized SundriesSettings getInstance(Context paramContext)
  {
    // Unlike LexiconManager, a null context throws NullPointerException on the first call.
    if (instance == null)
      instance = new SundriesSettings(paramContext.getApplicationContext());
    return instance;
  }

  public String getCloudInputEncryptKey()
  {
    return getStringOrNull("cloud_input_encrypt_key");
  }

  public int getCopyLexiconVersion()
  {
    // -1 means the lexicon was never copied. Any real version code then differs, so the first run
    // reports a change.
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
    // With the -1 default, isLastOpenVersionChanged stays true until updateLastOpenVersion is
    // called.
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
    // Key spellings here are the stored names. Changing one leaves earlier values unreadable.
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
    return AppUtils.getVersionCode(this.context) != getLastOpenVersion();
  }

  public boolean isLexiconVersionChanged()
  {
    int i = AppUtils.getVersionCode(this.context);
    int j = getCopyLexiconVersion();
    // This side effect runs on every call while the stored version is 3. That includes calls made
    // through needsLexiconCopy and initLexicon.
    if (j == 3)
      new LegacyDataMigrator(this.context).migrate();
    return i != j;
  }

  public boolean isLoggedIn()
  {
    return getBooleanOrFalse("loginStates");
  }

  public void setCloudInputEncryptKey(String paramString)
  {
    putString("cloud_input_encrypt_key", paramString);
  }

  public void setCustomSkinId(int paramInt)
  {
    putInt("custom_skin_id", paramInt);
  }

  public void setEnglishIsUpper(boolean paramBoolean)
  {
    putBoolean("EnglishIsUpper", Boolean.valueOf(paramBoolean));
  }

  public void setEnglishIsUseDict(boolean paramBoolean)
  {
    putBoolean("EnglishIsUseDict", Boolean.valueOf(paramBoolean));
  }

  public void setLandscapeImeHeightRatio(float paramFloat)
  {
    putFloat("LandscapeImeHeightRatio", paramFloat);
  }

  public void setLoggedIn(boolean paramBoolean)
  {
    putBoolean("loginStates", Boolean.valueOf(paramBoolean));
  }

  public void setLoginId(String paramString)
  {
    putString("login_id", paramString);
  }

  public void setPortraitImeHeightRatio(float paramFloat)
  {
    putFloat("PortraitImeHeightRatio", paramFloat);
  }

  public void setSkinType(String paramString)
  {
    putString("SkinType", paramString);
  }

  public void setUserAccount(String paramString)
  {
    putString("userAccubt", paramString);
  }

  public void setUserPassword(String paramString)
  {
    putString("userPassword", paramString);
  }

  public void updateCopyLexiconVersion()
  {
    // Call this only after the lexicon copy has finished, because it makes isLexiconVersionChanged
    // return false.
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

  public void setAccount(String paramString)
  {
    setUserAccount(paramString);
  }

  public String getPassword()
  {
    return getUserPassword();
  }

  public void setPassword(String paramString)
  {
    setUserPassword(paramString);
  }

  public String getUserName()
  {
    return getUserAccount();
  }

  /**
   * The login id the server hands out at login.
   */
  public String getUserToken()
  {
    return getLoginId();
  }

  public void setEnglishPredictEnabled(boolean paramBoolean)
  {
    setEnglishIsUseDict(paramBoolean);
  }

  /**
   * "Default", "Custom_&lt;id&gt;" or "Download_&lt;file&gt;", as SkinManager.loadSkin reads it.
   */
  public void setCurrentSkin(String paramString)
  {
    setSkinType(paramString);
  }

  public void setSkinFile(String paramString)
  {
    setSkinType(paramString);
  }
}
