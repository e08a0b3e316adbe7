package com.mellarix.wubiime.app.loader;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.app.entity.LexiconInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 常用词库列表加载.
 */
public class LexiconListLoader extends RequestSession {

    private static final String COMMON_LEXICON_URL = "http://lexicon.example/lexicon/common";

    public LexiconListLoader(Context context) {
        super(context);
    }

    /**
     * Starts loading the common lexicon list.
     */
    public void generateRequestId() {
        sendUrl(COMMON_LEXICON_URL, false);
    }

    /**
     * Replaces the list's contents with the lexicons of the response. A malformed response leaves
     * the list empty.
     */
    public static void parseLexicons(Context context, List<LexiconInfo> lexicons, String json) {
        lexicons.clear();
        try {
            readLexicons(json, lexicons);
        } catch (JSONException e) {
            lexicons.clear();
            e.printStackTrace();
        }
    }

    /**
     * Adds the "lexicons" of a list response. The list rows show the lexicon's title through
     * getUrl, its description through getName and its size through getIconPath, and the
     * download address travels as its version.
     */
    public static void readLexicons(String json, List<LexiconInfo> lexicons) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("lexicons");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            LexiconInfo lexicon = new LexiconInfo();
            lexicon.setUrl(object.getString("name"));
            lexicon.setName(object.optString("description"));
            lexicon.setIconPath(object.optString("size"));
            lexicon.setVersion(object.getString("url"));
            lexicons.add(lexicon);
        }
    }
}
