/*
 * Fetches the province list and maps each JSON entry's name and code onto a Province. The caller
 * sends the request with requestProvinces and hands the reply to parseProvinces along with the
 * list to fill, whose previous contents are replaced.
 */
package com.mellarix.wubiime.app.loader;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.app.entity.Province;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 省份列表加载.
 */
public class ProvinceLoader extends RequestSession {

    private static final String PROVINCE_URL = "http://lexicon.example/lexicon/province";

    public ProvinceLoader(Context context) {
        super(context);
    }

    public void requestProvinces() {
        sendUrl(PROVINCE_URL, false);
    }

    /**
     * Replaces the list's contents with the provinces of the response. A malformed response
     * leaves the list empty.
     */
    public void parseProvinces(Context context, String json, List<Province> provinces) {
        provinces.clear();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("provinces");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Province province = new Province();
                // Both keys are read with getString, so an entry missing either name or code
                // throws.
                province.setName(object.getString("name"));
                province.setProvinceCode(object.getString("code"));
                provinces.add(province);
            }
        } catch (JSONException e) {
            // Clears again so that entries added before the bad one are discarded. For example,
            // five good entries followed by one without a code give an empty list.
            provinces.clear();
            e.printStackTrace();
        }
    }
}
