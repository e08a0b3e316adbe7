package com.mellarix.wubiime.app.request;

import android.content.Context;

import com.mellarix.framework.http.entity.HttpRequest;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.app.entity.LexiconInfo;
import com.mellarix.wubiime.app.entity.PagingGetListHttpExtendParam;
import com.mellarix.wubiime.app.loader.LexiconListLoader;

import org.json.JSONException;

import java.util.List;

/**
 * 某一词库分类的分页列表加载.
 */
public class LexiconPageLoader extends RequestSession {

    private static final String LEXICON_PAGE_URL = "http://lexicon.example/lexicon/page";

    public LexiconPageLoader(Context context) {
        super(context);
    }

    /**
     * Requests one page of a category; the page comes back in the result's extend param.
     */
    public void fetchPage(int classifyId, int page) {
        HttpRequest request = new HttpRequest(LEXICON_PAGE_URL + "?classify=" + classifyId + "&page=" + page);
        request.setExtendParam(new PagingGetListHttpExtendParam(page));
        sendRequest(request, false);
    }

    /**
     * Adds the lexicons of a page response to the list; throws on a malformed response.
     */
    public void fetchPageInto(String response, List<LexiconInfo> lexicons) throws JSONException {
        LexiconListLoader.readLexicons(response, lexicons);
    }
}
