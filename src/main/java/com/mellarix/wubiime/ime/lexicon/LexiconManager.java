package com.mellarix.wubiime.ime.lexicon;

import android.content.Context;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.utils.AssetUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.imejni.LexiconApi;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import java.io.File;

/**
 * Singleton that holds only the application context, so no activity is kept alive.
 */
public class LexiconManager extends Loggable
{
  private static LexiconManager instance;
  private Context context;
  private String dictPath;
  private String userPath;
  private String lexiconPath;

  private LexiconManager(Context paramContext)
  {
    this.context = paramContext;
    String str = paramContext.getFilesDir().getAbsolutePath();
    this.dictPath = (str + "/dict/");
    this.userPath = (str + "/user/");
    this.lexiconPath = (FileUtils.getExternalStoragePath() + "/WuBi/lexicon/");
  }

  public static LexiconManager getInstance(Context paramContext)
  {
    // If the first call passes a null context, the instance stays null and null is returned.
    if ((instance == null) && (paramContext != null))
      instance = new LexiconManager(paramContext.getApplicationContext());
    return instance;
  }

  public boolean needsLexiconCopy()
  {
    return SundriesSettings.getInstance(this.context).isLexiconVersionChanged();
  }

  /**
   * Synchronized so two callers cannot copy assets or start the native lexicon at the same time.
   */
  public synchronized boolean initLexicon()
  {
    SundriesSettings localSundriesSettings = SundriesSettings.getInstance(this.context);
    // This check also runs the legacy migration whenever the stored copy version is 3.
    if (localSundriesSettings.isLexiconVersionChanged())
    {
      // A lexicon that was never copied reads as -1, which also counts as below 7.
      File localFile1 = new File(this.dictPath);
      // Dictionaries copied before version 7 are removed first
      if ((localFile1.exists()) && (localSundriesSettings.getCopyLexiconVersion() < 7))
        FileUtils.deleteFile(localFile1);
      String str = this.context.getFilesDir().getAbsolutePath();
      File localFile2 = new File(str + "/dict");
      // Assets are copied only when the target folder is missing. An existing folder is kept even
      // after a version change.
      if ((!localFile2.exists()) && (!AssetUtils.copyAssets(this.context, "dict", str + "/")))
      {
        logInfo("copy assets/dict fail!");
        // Returning before the version is recorded makes the next call retry the copy.
        return false;
      }
      File localFile3 = new File(str + "/user");
      if ((!localFile3.exists()) && (!AssetUtils.copyAssets(this.context, "user", str + "/")))
      {
        logInfo("copy assets/user fail!");
        return false;
      }
      // Recorded only after both folders exist, so a failed copy is never marked as done.
      localSundriesSettings.updateCopyLexiconVersion();
    }
    LexiconApi localLexiconApi = LexiconOperation.getInstance();
    // Native setup runs once per ready cycle. This method applies the character set only at that
    // point and never again.
    if (!localLexiconApi.isReady())
    {
      localLexiconApi.initDbSystem(this.dictPath, this.userPath, this.lexiconPath);
      localLexiconApi.setMaxCandSize(200);
      ImeSettings localImeSettings = ImeSettings.getInstance(this.context);
      if ((localImeSettings != null) && (localImeSettings.isHintEnabled()))
        localLexiconApi.setCharacterSet(2);
      else
        localLexiconApi.setCharacterSet(1);
    }
    return true;
  }
}
