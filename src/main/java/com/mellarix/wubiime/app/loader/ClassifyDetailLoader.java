/*
 * Asks for the sub-categories of one lexicon category by appending the category id to the detail
 * address. The reply is parsed with ClassifyLoader's reader, so both category levels share one
 * response format.
 */
package com.mellarix.wubiime.app.loader;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.app.entity.ClassifyLexicon;

import java.util.List;

/**
 * 词库二级分类加载：一个分类下的子分类.
 */
public class ClassifyDetailLoader extends RequestSession {

    private static final String CLASSIFY_DETAIL_URL = "http://lexicon.example/lexicon/classify/detail?id=";

    public ClassifyDetailLoader(Context context) {
        super(context);
    }

    public void loadByClassificationId(int classificationId) {
        sendUrl(CLASSIFY_DETAIL_URL + classificationId, false);
    }

    public void parseDetails(Context context, String json, List<ClassifyLexicon> details) {
        // The shared reader clears the list first, so earlier results are replaced, not appended.
        ClassifyLoader.readClassifies(json, details);
    }
}
