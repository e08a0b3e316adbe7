/*
 * Wraps the native DBSystem library behind LexiconApi as a lazily created singleton: the library
 * loads when the class initialises, getInstance builds the one object and peekInstance reads it
 * without building it. Every wrapper apart from initDbSystem and isReady first checks the ready
 * flag, which only initDbSystem sets, so earlier calls are dropped: void methods return,
 * object-returning ones give null and boolean ones give false. Several wrappers also reject null,
 * empty or blank arguments on the Java side with the same defaults, while others pass arguments
 * through unchecked.
 */
package com.mellarix.imejni;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.utils.StringUtils;

public class LexiconOperation extends Loggable implements LexiconApi {

    /**
     * The single shared object; null until getInstance is first called.
     */
    private static LexiconOperation instance;

    static {
        // Runs once at class initialisation, before any native method can be called; if the
        // library cannot be loaded the class fails to initialise and getInstance cannot be
        // reached.
        System.loadLibrary("DBSystem");
    }

    // Native calls are skipped until initDbSystem has run.
    private boolean ready = false;

    /**
     * Private so the only way to obtain an object is getInstance.
     */
    private LexiconOperation(){
    }

    /**
     * Native entry points, bound by name to functions in the DBSystem library; each public wrapper
     * below forwards to one of them.
     */
    private native void InitDBSystem(String dbSystemPath,String dbUserPath,String filePath);

    private native String ComplexFontToSimplie(String complexFont);

    private native String GetSelectCandPinYin(String str);

    private native void SetOpenPYWBMultiphase(boolean open);

    private native void SetIsOpenStepTips(boolean isOpenStepTips);

    private native void SetMaxCandSize(int max);

    private native void SetFuzzyConfig(String[] fuzzyInfo);

    private native boolean SelectCand(String param,String[] strCandPinYins,String selectCand);

    private native void SetIsOpenPYWBFC(boolean isOpenPYWBFC);

    private native void SyncUserData(String path,String phoneBack);

    private native String[] QueryWB(String szWB,boolean flag);

    private native void AddCustomWord(String szCNWord,String szCNPY);

    private native boolean IsContainPinYin();

    private native void SetCharacterSet(int isSimple);

    private native String QueryPinYinSplit(String szKeys,boolean flag);

    private native String[] QueryNormal(String szKeys);

    private native void SelectCloudCand(String source,String result);

    private native void SetInputMethod(int inputMethod);

    private native void SetOpenErrorCorrect(boolean isOPenErrorCorrect);

    private native String GetCandSplit();

    private native String GetWBCodeByWord(String word);

    private native boolean IsUserMakeWord(String word);

    private native boolean IsWB(String word);

    private native String[] QueryNextCustomWord();

    private native String[] QueryCustomWord();

    private native void DeleteCustomWord(String szCNWord);

    private native void DoImportPhoneBook(String[] szPhoneBook);

    private native boolean SetOpenGBK(boolean open);

    private native void DeleteUserMakeWord(String szCNWord);

    /**
     * Creates the object on the first call and returns that same object afterwards; creating it
     * does not initialise the engine, so callers still need initDbSystem.
     */
    public static LexiconOperation getInstance(){
        if(instance == null){
            instance = new LexiconOperation();
        }
        return instance;
    }

    /**
     * Returns null if getInstance has not yet run, letting callers check for the object without
     * creating it.
     */
    public static LexiconOperation peekInstance(){
        return instance;
    }

    private native void SetAutoMakeMode(boolean isOn);

    private native void ReLoadCellDict(String dbPath);

    private native void ClearPhoneBook();

    private native String[] GetThinkVectorCandNode(String keys);

    private native String[] QuerySelect(String szKeys,String szRetrunPYDis);

    private native String[] GetFirst9GPyParse();

    @Override
    public String getCandPinYin(String chineseKey){
        if(!ready){
            return null;
        }
        return GetSelectCandPinYin(chineseKey);
    }

    @Override
    public void setMaxCandSize(int maxSize){
        if(!ready){
            return;
        }
        SetMaxCandSize(maxSize);
    }


    @Override
    public void selectCloudCand(String source,String result){
        if(!ready){
            return;
        }
        // A blank source or result, as StringUtils.isBlank judges it, makes the call return
        // without reaching native code.
        if(StringUtils.isBlank(source)){
            return;
        }
        if(StringUtils.isBlank(result)){
            return;
        }
        SelectCloudCand(source,result);
    }

    @Override
    public void initDbSystem(String szFilePath,String szDictUser,String szCodeConvertPath){
        // Arguments are passed positionally, so szFilePath lands in dbSystemPath, szDictUser in
        // dbUserPath and szCodeConvertPath in filePath.
        InitDBSystem(szFilePath,szDictUser,szCodeConvertPath);
        // Set only after the native call returns, so if InitDBSystem throws, ready stays false and
        // the wrappers keep skipping native calls.
        ready = true;
    }

    @Override
    public void setOpenPywbMultiphase(boolean isOpenGrammar){
        if(!ready){
            return;
        }
        SetOpenPYWBMultiphase(isOpenGrammar);
    }

    @Override
    public void setFuzzyConfig(String[] fuzzyInfo){
        if(!ready){
            return;
        }
        // A null or empty array returns early, so the native side only receives an array with at
        // least one element.
        if(fuzzyInfo == null){
            return;
        }
        if(fuzzyInfo.length <= 0){
            return;
        }
        SetFuzzyConfig(fuzzyInfo);
    }

    @Override
    public boolean selectCand(String szKeys,String[] strPY,String szSelect){
        if(!ready){
            return false;
        }
        // The keys, pinyin array and selection are passed through without null checks.
        return SelectCand(szKeys,strPY,szSelect);
    }

    @Override
    public String[] queryWb(String szWB,boolean isSimple){
        if(!ready){
            return null;
        }
        // Only null is rejected here; an empty string still reaches QueryWB.
        if(szWB == null){
            return null;
        }
        return QueryWB(szWB,isSimple);
    }

    @Override
    public String queryPinYinSplit(String szKeys,boolean isSimple){
        if(!ready){
            return null;
        }
        if(szKeys == null){
            return null;
        }
        return QueryPinYinSplit(szKeys,isSimple);
    }

    @Override
    public void setInputMethod(int inputMethod){
        if(!ready){
            return;
        }
        // Logged through Loggable before forwarding; nothing is logged when not ready.
        logDebug("setInputMethod inputMethod = " + inputMethod);
        SetInputMethod(inputMethod);
    }

    @Override
    public void addCustomWord(String szCNWord,String szCNPY){
        if(!ready){
            return;
        }
        // A word is only added when both the word and its pinyin pass the blank checks.
        if(StringUtils.isBlank(szCNWord)){
            return;
        }
        if(StringUtils.isBlank(szCNPY)){
            return;
        }
        AddCustomWord(szCNWord,szCNPY);
    }

    @Override
    public void setOpenStepTips(boolean isOpenStepTips){
        if(!ready){
            return;
        }
        SetIsOpenStepTips(isOpenStepTips);
    }

    /**
     * Not part of LexiconApi, so callers need the concrete class; null or empty arrays are
     * ignored.
     */
    public void importPhoneBook( String[] szPhoneBook){
        if(!ready){
            return;
        }
        if(szPhoneBook == null){
            return;
        }
        if(szPhoneBook.length <= 0){
            return;
        }
        DoImportPhoneBook(szPhoneBook);
    }

    @Override
    public String[] queryNormal(String szKeys){
        if(!ready){
            return null;
        }
        // Unlike queryWb, szKeys is not null-checked and is passed through as given.
        return QueryNormal(szKeys);
    }

    @Override
    public void setCharacterSet(int isSimple){
        if(!ready){
            return;
        }
        SetCharacterSet(isSimple);
    }

    @Override
    public void setOpenPywbFc(boolean isOpenPYWBFC){
        if(!ready){
            return;
        }
        SetIsOpenPYWBFC(isOpenPYWBFC);
    }

    @Override
    public String[] queryCustomWord(){
        if(!ready){
            return null;
        }
        return QueryCustomWord();
    }

    @Override
    public String[] getThinkVectorCandNodes(String keys){
        if(!ready){
            return null;
        }
        return GetThinkVectorCandNode(keys);
    }

    @Override
    public String[] querySelect(String szKeys,String szRetrunPYDis){
        if(!ready){
            return null;
        }
        // Nulls become empty strings before the native call; for example querySelect(null, "ab")
        // calls QuerySelect("", "ab").
        return QuerySelect(szKeys == null ? "":szKeys,szRetrunPYDis == null ? "":szRetrunPYDis);
    }

    /**
     * Not declared in LexiconApi; path and phoneBack go to native code unchecked.
     */
    public void syncUserData(String path,String phoneBack){
        if(!ready){
            return;
        }
        SyncUserData(path,phoneBack);
    }

    @Override
    public void setOpenGbk(boolean isGBK){
        if(!ready){
            return;
        }
        // SetOpenGBK returns a boolean, which is discarded here to fit the void interface method.
        SetOpenGBK(isGBK);
    }

    @Override
    public boolean isContainPinYin(){
        if(!ready){
            return false;
        }
        return IsContainPinYin();
    }

    @Override
    public boolean isWb(String word){
        if(!ready){
            return false;
        }
        return IsWB(word);
    }

    @Override
    public void deleteCustomWord(String szCNWord){
        if(!ready){
            return;
        }
        // Blank words are skipped here, while deleteUserMakeWord below has no such check.
        if(StringUtils.isBlank(szCNWord)){
            return;
        }
        DeleteCustomWord(szCNWord);
    }

    @Override
    public void setAutoMakeMode(boolean isOn){
        if(!ready){
            return;
        }
        SetAutoMakeMode(isOn);
    }

    @Override
    public void deleteUserMakeWord(String szCNWord){
        if(!ready){
            return;
        }
        DeleteUserMakeWord(szCNWord);
    }

    @Override
    public void setOpenErrorCorrect(boolean isOnErrCorrect){
        if(!ready){
            return;
        }
        SetOpenErrorCorrect(isOnErrCorrect);
    }

    @Override
    public boolean isReady() {
        // Unguarded, so it can be called at any time to learn whether the other wrappers will
        // reach native code.
        return ready;
    }

    @Override
    public String getCandSplit(){
        if(!ready){
            return null;
        }
        return GetCandSplit();
    }

    @Override
    public String getWbCodeByWord(String word){
        if(!ready){
            return null;
        }
        // A blank word returns null just as the not-ready case does, so callers cannot tell the
        // two apart from the result.
        if(StringUtils.isBlank(word)){
            return null;
        }
        return GetWBCodeByWord(word);
    }

    @Override
    public String convertComplexToSimplified(String complex){
        if(!ready){
            return null;
        }
        if(StringUtils.isBlank(complex)){
            return null;
        }
        return ComplexFontToSimplie(complex);
    }

    @Override
    public String[] queryNextCustomWord(){
        if(!ready){
            return null;
        }
        return QueryNextCustomWord();
    }

    @Override
    public boolean isUserMakeWord(String word){
        if(!ready){
            return false;
        }
        return IsUserMakeWord(word);
    }

    @Override
    public String[] getFirst9GPyParse(){
        if(!ready){
            return null;
        }
        return GetFirst9GPyParse();
    }

    /**
     * Like clearPhoneBook below, available only on the concrete class, not through LexiconApi.
     */
    public void reloadCellDict(String dbPath){
        if(!ready){
            return;
        }
        ReLoadCellDict(dbPath);
    }

    public void clearPhoneBook(){
        if(!ready){
            return;
        }
        ClearPhoneBook();
    }


}
