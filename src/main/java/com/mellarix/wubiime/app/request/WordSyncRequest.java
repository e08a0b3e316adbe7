/*
 * Uploads the local custom words to the signed-in account. readUserWords pages through
 * LexiconOperation's custom words into an ordered set, upload joins them with newlines and posts
 * them with the login id, and handleResponse reports acceptance. CloudSyncRequest reuses
 * readUserWords to skip the words the device already has.
 */
package com.mellarix.wubiime.app.request;

import android.content.Context;
import android.text.TextUtils;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.imejni.LexiconOperation;

import org.apache.http.message.BasicNameValuePair;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 词库同步第一步：把本机的自造词（"词=编码"，每行一个）上传到登录账号的云端词库。
 */
public class WordSyncRequest extends RequestSession {

    private static final String UPLOAD_URL = "http://service.example/words/upload";

    public WordSyncRequest(Context context) {
        super(context);
    }

    /**
     * 本机用户词库里的全部自造词，逐页读取（每页 20 条）。
     */
    public static Set<String> readUserWords() {
        LexiconOperation lexicon = LexiconOperation.getInstance();
        // A LinkedHashSet keeps the engine's order for the uploaded text while dropping duplicates
        // across pages.
        Set<String> words = new LinkedHashSet<String>();
        String[] page = lexicon.queryCustomWord();
        // A page that adds nothing new ends the reading, so an engine that repeats its last page
        // cannot loop forever.
        while (page != null && page.length > 0 && words.addAll(Arrays.asList(page))) {
            page = lexicon.queryNextCustomWord();
        }
        return words;
    }

    public boolean upload(String loginId) {
        // With no custom words the joined text is empty and the upload still goes out. Two words
        // give "a=x\nb=y".
        String words = TextUtils.join("\n", readUserWords());
        return sendUrl(UPLOAD_URL, false, new BasicNameValuePair("login_id", loginId),
                new BasicNameValuePair("words", words));
    }

    /**
     * @return 服务器是否已收下
     */
    public boolean handleResponse(String response) {
        return isAccepted(response);
    }
}
