/*
 * Loads the city lexicons of one province. requestLexicons appends the province code to the city
 * address, and parseLexicons later turns the reply into LexiconInfo items carrying name,
 * description, version and download url.
 */
package com.mellarix.wubiime.app.loader;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.app.entity.LexiconInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 城市词库列表加载：一个省份的城市词库.
 */
public class LexiconLoader extends RequestSession {

    private static final String CITY_LEXICON_URL = "http://lexicon.example/lexicon/city?province=";

    public LexiconLoader(Context context) {
        super(context);
    }

    public void requestLexicons(String provinceCode) {
        // The code is appended as given, so code "11" requests "...city?province=11", and a null
        // code becomes the text "null".
        sendUrl(CITY_LEXICON_URL + provinceCode, false);
    }

    /**
     * Replaces the list's contents with the city lexicons of the response; the download address
     * is the lexicon's url. A malformed response leaves the list empty.
     */
    public void parseLexicons(String json, List<LexiconInfo> lexicons) {
        lexicons.clear();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("lexicons");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                LexiconInfo lexicon = new LexiconInfo();
                // name and url use getString and throw when missing, which empties the whole list
                // in the catch. description and version use optString and fall back to an empty
                // string.
                lexicon.setName(object.getString("name"));
                lexicon.setDescription(object.optString("description"));
                lexicon.setVersion(object.optString("version"));
                lexicon.setUrl(object.getString("url"));
                lexicons.add(lexicon);
            }
        } catch (JSONException e) {
            // Drops the items parsed before the failing entry, so the list ends up either complete
            // or empty.
            lexicons.clear();
            e.printStackTrace();
        }
    }
}
