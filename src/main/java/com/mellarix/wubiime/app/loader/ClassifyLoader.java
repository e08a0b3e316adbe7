/*
 * Requests the top-level lexicon categories and turns the JSON reply into ClassifyLexicon items.
 * readClassifies is static and package-visible so that ClassifyDetailLoader can parse its
 * sub-category replies with it. A caller starts a request with generateRequestId and later passes
 * the reply text to parseClassifies together with the list to fill.
 */
package com.mellarix.wubiime.app.loader;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.app.entity.ClassifyLexicon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 词库一级分类加载.
 */
public class ClassifyLoader extends RequestSession {

    private static final String CLASSIFY_URL = "http://lexicon.example/lexicon/classify";

    public ClassifyLoader(Context context) {
        super(context);
    }

    /**
     * Starts loading the categories.
     */
    public void generateRequestId() {
        sendUrl(CLASSIFY_URL, false);
    }

    public void parseClassifies(Context context, String json, List<ClassifyLexicon> classifies) {
        readClassifies(json, classifies);
    }

    /**
     * Replaces the list's contents with the "classifies" of the response. A malformed response
     * leaves the list empty.
     */
    static void readClassifies(String json, List<ClassifyLexicon> classifies) {
        // Cleared up front so the list never mixes old and new items, even when parsing succeeds.
        classifies.clear();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("classifies");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ClassifyLexicon classify = new ClassifyLexicon();
                // id is read with getInt, so an item without an id throws and empties the whole
                // list. type, name and description use the opt getters, which give 0 or an empty
                // string when the key is missing, so such items are still added.
                classify.setId(object.getInt("id"));
                classify.setType(object.optInt("type"));
                classify.setName(object.optString("name"));
                classify.setDescription(object.optString("description"));
                classifies.add(classify);
            }
        } catch (JSONException e) {
            // Items added before the failing entry are removed too. For example, a reply whose
            // third item lacks an id gives an empty list, not two items.
            classifies.clear();
            e.printStackTrace();
        }
    }
}
