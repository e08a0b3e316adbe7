package com.mellarix.wubiime.app.request;

import android.content.Context;

import com.mellarix.framework.http.entity.HttpRequest;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.app.entity.PagingGetListHttpExtendParam;

/**
 * 某一皮肤分类的分页列表请求.
 */
public class SkinListRequest extends RequestSession {

    private static final String SKIN_LIST_URL = "http://skin.example/skin/list";
    private static final String SKIN_DOWNLOADED_URL = "http://skin.example/skin/downloaded";

    public SkinListRequest(Context context) {
        super(context);
    }

    /**
     * Requests one page of a category; the page comes back in the result's extend param.
     */
    public void requestList(int page, int categoryId) {
        HttpRequest request = new HttpRequest(SKIN_LIST_URL + "?category=" + categoryId + "&page=" + page);
        request.setExtendParam(new PagingGetListHttpExtendParam(page));
        sendRequest(request, false);
    }

    /**
     * Tells the server that a skin was downloaded, so it can count downloads. The reply is not
     * read.
     */
    public void notifyDownloaded(String skinId) {
        // A session of its own, so the reply is not taken for a list page.
        new SkinListRequest(context).sendUrl(SKIN_DOWNLOADED_URL + "?id=" + skinId, false);
    }
}
