/*
 * Asks a cloud code endpoint for a result through the inherited RequestSession and turns a JSON
 * array reply into a string array. Callers get null for blank or unparsable input.
 */
package com.mellarix.wubiime.ime.cloud;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.utils.StringUtils;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CloudCodeClient extends RequestSession {
	
	public CloudCodeClient(Context context) {
		super(context);
	}

	/**
	 * 解析云端返回的编码数组，只取第一个 "]" 及其之前的部分。
	 */
		public String[] parseCodes(String jsonString) {
		    if(StringUtils.isBlank(jsonString)) {
		        return null;
		    }
			try {
			     // Only text up to the first "]" is kept, so anything after the array is ignored.
			     // A "]" at index 0 leaves the string unchanged.
			     int pos = jsonString.indexOf("]");
			     if(pos > 0) {
			         jsonString = jsonString.substring(0, pos + 1);
			     }

			      JSONArray jsonArray = new JSONArray(jsonString);
			      String[] codes = new String[jsonArray.length()];

			      for (int i = 0; i < jsonArray.length(); i++) {
			          codes[i] = jsonArray.getString(i);
			      }
			      return codes;
			} catch (JSONException error) {
				logError(error);
				return null;
			}
	}
	


	public boolean generateRequestId() {
		return sendUrl("http://cloudcode.imecloud.example/getcode/code", false, new NameValuePair[0]);
	}
}
