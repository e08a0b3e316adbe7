/*
 * Declares the calls an input-method lexicon engine exposes: one-time setup through initDbSystem,
 * switches and settings, candidate queries for typed keys, candidate selection, and adding,
 * listing and deleting custom and user-made words. LexiconOperation implements it by forwarding
 * each call to native code once initDbSystem has run.
 */
package com.mellarix.imejni;

public interface LexiconApi {

    String getCandPinYin(String chineseKey);

    void setMaxCandSize(int maxSize);

    void selectCloudCand(String source,String result);

    void initDbSystem(String szFilePath,String szDictUser,String szCodeConvertPath);

    void setOpenPywbMultiphase(boolean isOpenGrammar);

    void setFuzzyConfig(String[] fuzzyInfo);

    boolean selectCand(String szKeys,String[] strPY,String szSelect);

    String[] queryWb(String szWB,boolean isSimple);

    String queryPinYinSplit(String szKeys,boolean isSimple);

    void setInputMethod(int inputMethod);

    void addCustomWord(String szCNWord,String szCNPY);

    void setOpenStepTips(boolean isOpenStepTips);

    String[] queryNormal(String szKeys);

    void setCharacterSet(int isSimple);

    void setOpenPywbFc(boolean isOpenPYWBFC);

    String[] queryCustomWord();

    String[] getThinkVectorCandNodes(String keys);

    String[] querySelect(String szKeys,String szRetrunPYDis);

    void setOpenGbk(boolean isGBK);

    boolean isContainPinYin();

    boolean isWb(String word);

    void deleteCustomWord(String szCNWord);

    void setAutoMakeMode(boolean isOn);

    void deleteUserMakeWord(String szCNWord);

    void setOpenErrorCorrect(boolean isOnErrCorrect);

    /**
     * Reports whether initDbSystem has been called; in LexiconOperation every other method returns
     * null, false or nothing until this is true.
     */
    boolean isReady();

    public String getCandSplit();

    public String getWbCodeByWord(String word);

    public String convertComplexToSimplified(String complex);

    public String[] queryNextCustomWord();

    public boolean isUserMakeWord(String word);

    public String[] getFirst9GPyParse();

}
