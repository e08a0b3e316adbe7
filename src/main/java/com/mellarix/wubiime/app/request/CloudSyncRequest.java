/*
 * Downloads the signed-in account's cloud words and merges them into the local user lexicon.
 * download posts the login id. handleResponse checks the JSON status, reads the local words
 * through WordSyncRequest.readUserWords, and adds through LexiconOperation each "word=code" entry
 * that is not already there. It returns false for a blank reply, a false status or malformed JSON.
 */
package com.mellarix.wubiime.app.request;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.imejni.LexiconOperation;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * 词库同步第二步：取回登录账号云端词库的全部自造词，把本机没有的加入用户词库。
 */
public class CloudSyncRequest extends RequestSession {

    private static final String DOWNLOAD_URL = "http://service.example/words/download";

    public CloudSyncRequest(Context context) {
        super(context);
    }

    public boolean download(String loginId) {
        return sendUrl(DOWNLOAD_URL, false, new BasicNameValuePair("login_id", loginId));
    }

    /**
     * @return 是否成功取回并写入
     */
    public boolean handleResponse(String response) {
        if (StringUtils.isBlank(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.getBoolean("status")) {
                return false;
            }
            JSONArray words = json.getJSONArray("words");
            Set<String> local = WordSyncRequest.readUserWords();
            LexiconOperation lexicon = LexiconOperation.getInstance();
            for (int i = 0; i < words.length(); i++) {
                String entry = words.getString(i);
                // Entries are split at the first "=". An entry with no "=" (eq -1) or one starting
                // with "=" (eq 0) is skipped, while "abc=def=g" passes "abc" and "def=g" to
                // addCustomWord.
                int eq = entry.indexOf('=');
                // The local check compares the whole "word=code" text, so the same word with a
                // different code is still added.
                if (eq > 0 && !local.contains(entry)) {
                    lexicon.addCustomWord(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
            return true;
        } catch (JSONException e) {
            // An exception after some words were added still returns false, while those words stay
            // in the lexicon.
            logError(e);
            return false;
        }
    }
}
