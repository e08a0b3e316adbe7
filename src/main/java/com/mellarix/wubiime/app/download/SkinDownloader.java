package com.mellarix.wubiime.app.download;

import android.content.Context;

import com.mellarix.framework.request.RequestSession;

/**
 * 皮肤商店在线列表请求. The list body comes back in onHttpMessage under this session's request id.
 */
public class SkinDownloader extends RequestSession {

    private static final String SKIN_LIST_URL = "http://skin.example/skin/store";

    public SkinDownloader(Context context) {
        super(context);
    }

    /**
     * Requests the store's skin list.
     */
    public void fetchSkins() {
        sendUrl(SKIN_LIST_URL, false);
    }

    /**
     * Drops a download that is still registered under the skin's key once the skin is saved.
     */
    public void removeDownload(String key) {
        cancelById(key);
    }
}
