/*
 * Prepares the lexicon for the native engine. When SundriesSettings reports a version change,
 * initLexicon copies the bundled "dict" and "user" asset folders into the app's files directory
 * and records the version. It then sets up the LexiconOperation engine once, with the dict, user
 * and external-storage lexicon paths, a 200-candidate cap and a character set.
 */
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

public class LexiconManager extends Loggable
{
  private static LexiconManager instance;
  private Context context;
  private String dictPath;
  private String userPath;
  private String lexiconPath;

  private LexiconManager(Context context)
  {
    this.context = context;
    String filesPath = context.getFilesDir().getAbsolutePath();
    this.dictPath = (filesPath + "/dict/");
    this.userPath = (filesPath + "/user/");
    this.lexiconPath = (FileUtils.getExternalStoragePath() + "/WuBi/lexicon/");
  }

  public static LexiconManager getInstance(Context context)
  {
    // A first call with a null context leaves the instance null and returns null.
    if ((instance == null) && (context != null))
      instance = new LexiconManager(context.getApplicationContext());
    return instance;
  }

  public boolean needsLexiconCopy()
  {
    return SundriesSettings.getInstance(this.context).isLexiconVersionChanged();
  }

  public synchronized boolean initLexicon()
  {
    SundriesSettings sundriesSettings = SundriesSettings.getInstance(this.context);
    if (sundriesSettings.isLexiconVersionChanged())
    {
      File dictDir = new File(this.dictPath);
      // Dictionaries copied before version 7 are removed first
      if ((dictDir.exists()) && (sundriesSettings.getCopyLexiconVersion() < 7))
        FileUtils.deleteFile(dictDir);
      String filesPath = this.context.getFilesDir().getAbsolutePath();
      File dictTargetDir = new File(filesPath + "/dict");
      if ((!dictTargetDir.exists()) && (!AssetUtils.copyAssets(this.context, "dict", filesPath + "/")))
      {
        logInfo("copy assets/dict fail!");
        // Returning before updateCopyLexiconVersion leaves the version mismatch in place, so the
        // next call retries the copy.
        return false;
      }
      File userTargetDir = new File(filesPath + "/user");
      // An existing user folder is never replaced, so its contents survive upgrades; only a
      // missing one is copied from assets.
      if ((!userTargetDir.exists()) && (!AssetUtils.copyAssets(this.context, "user", filesPath + "/")))
      {
        logInfo("copy assets/user fail!");
        return false;
      }
      sundriesSettings.updateCopyLexiconVersion();
    }
    LexiconApi lexiconApi = LexiconOperation.getInstance();
    // The isReady check means the engine is set up only once; a later change to the
    // traditional-Chinese setting is not applied by this method.
    if (!lexiconApi.isReady())
    {
      lexiconApi.initDbSystem(this.dictPath, this.userPath, this.lexiconPath);
      lexiconApi.setMaxCandSize(200);
      ImeSettings localImeSettings = ImeSettings.getInstance(this.context);
      // Character set 2 is chosen for traditional Chinese and 1 otherwise, including when
      // ImeSettings returns null.
      if ((localImeSettings != null) && (localImeSettings.isTraditionalChinese()))
        lexiconApi.setCharacterSet(2);
      else
        lexiconApi.setCharacterSet(1);
    }
    return true;
  }
}
