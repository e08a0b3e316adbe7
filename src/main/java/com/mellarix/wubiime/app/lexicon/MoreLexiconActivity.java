/*
 * Shows one classification's lexicons as a paged list, downloads and verifies the lexicons the
 * user picks, and reloads the engine's cell dictionary after an install. One
 * HttpResultBroadReceiver callback gets events for both the current page request and any lexicon
 * downloads. RequestSession.isSameRequest against pageLoader tells them apart, and download events
 * are matched to rows by comparing the event id with each item's version. A finished page request
 * is parsed by LoadPageTask on a worker thread, which posts the list to ResultHandler on the main
 * thread, where lexiconItems is changed and the views are refreshed. onCreate must run initData,
 * then initViews, then the first loadPage.
 */
package com.mellarix.wubiime.app.lexicon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.request.UrlRequest;
import com.mellarix.framework.utils.DateUtils;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.LexiconInfoAdapter;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.app.entity.ClassifyLexicon;
import com.mellarix.wubiime.app.entity.LexiconInfo;
import com.mellarix.wubiime.app.entity.PagingGetListHttpExtendParam;
import com.mellarix.wubiime.app.parser.SignCodeReader;
import com.mellarix.wubiime.app.request.LexiconPageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多词库
 */
public class MoreLexiconActivity extends BaseActivity {
    private TextView titleView;                                     //分类名称标题
    private XListView listView;
    private LexiconInfoAdapter lexiconAdapter;
    private List<LexiconInfo> lexiconItems;
    private PointRefresh loadingView;                               //下拉加载等待
    /**
     * Downloaded archives are unzipped into this directory, and reloadCellDict is given the same
     * directory. The value is computed once, when the activity is constructed.
     */
    private String lexiconDir = FileUtils.getSdcardPath() + "/WuBi/lexicon/";
    private LexiconOperation lexiconOperation;                      //词库操作类
    private LexiconPageLoader pageLoader;
    /**
     * Stays 0 when the intent carries no classification, and that 0 is then sent as the classify
     * id with every page request.
     */
    private int classifyId;                                         //词库分类id
    private SettingsStore syncSettings;                             //配置管理类
    /**
     * Last page whose result was applied. It only advances when a non-null list arrives, and
     * onLoadMore asks for the page after it.
     */
    private int currentPage;
    private String classifyName;
    private HttpResultBroadReceiver httpReceiver;                   //监听词库下载进度及结果
    private ResultHandler resultHandler;
    /**
     * Events carry a request id. An id equal to the current pageLoader's is page traffic, and any
     * other id is looked up as a lexicon version among the rows. If no row matches, no row
     * changes.
     */
    private HttpResultBroadReceiver.HttpResultCallback httpCallback = new HttpResultBroadReceiver.HttpResultCallback() {

        @Override
        public void onHttpProgress(String lexiconId, long curBytes, long totalBytes, HttpResult result) {
            // For a download, a progress event switches its row to downloading and redraws only
            // that row. Progress of page requests is not shown.
            boolean isRefreshRequest = RequestSession.isSameRequest(pageLoader, lexiconId);
            if (!isRefreshRequest) {
                LexiconInfo item;
                // Linear scan by version. The first matching row wins, so when versions repeat
                // only the first such row is updated.
                for (int i = 0; i < lexiconItems.size(); i++) {
                    item = lexiconItems.get(i);
                    if (lexiconId.equals(item.getVersion())) {
                        item.setStatus(LexiconInfo.STATUS_DOWNLOADING);
                        lexiconAdapter.refreshItem(i);
                        break;
                    }
                }
                return;
            }
        }

        @Override
        public void onHttpResult(String requestId, HttpResult result) {
            RequestSession.isSameRequest(pageLoader, requestId);
        }

        @Override
        public void onHttpMessage(String lexiconId, String belong, HttpResult result) {
            // A download is verified and installed here. A page request has its body parsed off
            // the main thread instead.
            boolean isPageRequest = RequestSession.isSameRequest(pageLoader, lexiconId);
            if (!isPageRequest) {
                LexiconInfo item;
                for (int i = 0; i < lexiconItems.size(); i++) {
                    item = lexiconItems.get(i);
                    if (lexiconId.equals(item.getVersion())) {
                        verifyLexicon(i, item);//验证词库
                        break;
                    }
                }
                return;
            }

            // The page number comes from the request's extend param and travels with the task, so
            // ResultHandler knows whether to replace the rows or append to them.
            PagingGetListHttpExtendParam param = (PagingGetListHttpExtendParam) result
                    .getExtendParam();
            int page = param.getPage();
            // belong becomes LoadPageTask's lexiconId and is handed on to fetchPageInto.
            new Thread(new LoadPageTask(belong, page)).start();
        }

        @Override
        public void onHttpSuccess(String lexiconId, HttpResult result) {
            // Called after a failed or cancelled request (a finished one comes to onHttpMessage),
            // so a download ending here marks its row failed.
            boolean isPageRequest = RequestSession.isSameRequest(pageLoader, lexiconId);
            if (!isPageRequest) {
                LexiconInfo item;
                for (int i = 0; i < lexiconItems.size(); i++) {
                    item = lexiconItems.get(i);
                    if (lexiconId.equals(item.getVersion())) {
                        //下载失败
                        item.setStatus(LexiconInfo.STATUS_FAILED);
                        lexiconAdapter.refreshItem(i);
                        showToast(context.getString(R.string.download_lexicon));
                        break;
                    }
                }
            }
            // Runs for every such request, page or download, and stops whichever spinner shows.
            stopRefresh();
        }

        @Override
        public void onHttpFailure(String lexiconId, HttpResult result) {
            // Only failures of the current page request stop the spinners here. A failed download
            // is marked in onHttpSuccess, which follows.
            boolean isRefreshRequest = RequestSession.isSameRequest(pageLoader, lexiconId);
            if (isRefreshRequest) {
                stopRefresh();
            }
        }
    };

    private PointRefresh.RefreshListener refreshListener = new PointRefresh.RefreshListener() {
        @Override
        public void onRefresh() {
            // The loading view is visible only while the list is empty, and pulling it reloads
            // from page 1.
            loadPage(1);
        }
    };
    private LexiconInfoAdapter.OnButtonClickListener adapterListener = new LexiconInfoAdapter.OnButtonClickListener() {

        @Override
        public void onButtonClick(int position) {
            handleItemClick(position);
        }
    };
    /**
     * Tapping a row does nothing; only the row's button acts, through adapterListener.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
    private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
        /** 加载更多 */
        @Override
        public void onLoadMore() {
            // For example, after page 1 arrives with 20 items, ResultHandler enables pull-load,
            // and this requests page 2.
            loadPage(currentPage + 1);
        }

        /** 获取最新数据 */
        @Override
        public void onRefresh() {
            loadPage(1);
        }
    };

    /**
     * The item's version serves as the request id that the broadcast callbacks match rows on. It
     * is also passed to sendUrlToPathSimple together with the local target path.
     */
    private void downloadLexicon(LexiconInfo item) {
        String lexiconId = item.getVersion();
        if (StringUtils.isBlank(lexiconId)) {
            return;
        }

        UrlRequest request = new UrlRequest(context);
        // verifyLexicon derives the same path from the item's version.
        String downloadedPath = LexiconInfo.getLocalLexiconPath(lexiconId);
        // A blank path is reported as unwritable storage. The row is marked failed and the whole
        // list is redrawn.
        if (StringUtils.isBlank(downloadedPath)) {
            showToast(context.getString(R.string.sdcard_not_write));
            item.setStatus(LexiconInfo.STATUS_FAILED);
            lexiconAdapter.notifyDataSetChanged();
            return;
        }

        request.setRequestId(lexiconId);
        // The download is sent only when cancel() for this id returns false. On true the method
        // ends, and the row keeps the downloading status that handleItemClick set until another
        // event changes it.
        boolean cancelled = request.cancel();
        if (!cancelled) {
            request.sendUrlToPathSimple(lexiconId, downloadedPath);
        }
    }

    private void handleItemClick(int position) {
        // Out-of-range positions are ignored; for example, position 5 on a 5-item list.
        if ((position < 0) || (position >= lexiconItems.size())) {
            return;
        }

        LexiconInfo item = lexiconItems.get(position);
        if (item == null) {
            return;
        }
        int status = item.getStatus();
        // A failed row downloads again and a row with an update downloads the new version.
        if (status == LexiconInfo.STATUS_FAILED || status == LexiconInfo.STATUS_UPDATE) {
            // 下载失败，重新下载
            boolean isNetAvailable = DisplayUtils.isNetworkConnected(context);
            if (!isNetAvailable) {
                showToast(context.getResources().getString(R.string.check_network));
                return;
            }
            // The row shows downloading before the request goes out, so progress and result events
            // find it already in that state.
            item.setStatus(LexiconInfo.STATUS_DOWNLOADING);
            lexiconAdapter.refreshItem(position);
            downloadLexicon(item);
        }
    }

    /**
     * 加载指定页码的数据
     *
     * @param page 页码
     */
    private void loadPage(int page) {
        // Only one page request is live at a time. The old loader is cancelled and replaced, and
        // events that arrive later are compared against the new loader's id.
        if (pageLoader != null) {
            pageLoader.cancelRequest();
        }
        pageLoader = new LexiconPageLoader(context);
        pageLoader.fetchPage(classifyId, page);
    }

    private void initData() {
        DisplayUtils.applyWindowStyle(context);
        startReceiver();
        resultHandler = new ResultHandler();

        Intent intent = getIntent();
        // Without this extra, classifyId stays 0 and classifyName stays null, so the title shows
        // empty.
        ClassifyLexicon classifyLexicon = (ClassifyLexicon) intent.getParcelableExtra(" secondary_classification_data");
        if (classifyLexicon != null) {
            classifyId = classifyLexicon.getId();
            classifyName = classifyLexicon.getClassifyName();
        }

        lexiconItems = new ArrayList<LexiconInfo>();
        lexiconAdapter = new LexiconInfoAdapter(context, lexiconItems);
        lexiconAdapter.setClickListener(adapterListener);
        syncSettings = SettingsStore.getInstance(context);
        // The engine instance is used only by verifyLexicon, to reload the cell dictionary after
        // an install.
        lexiconOperation = LexiconOperation.peekInstance();
        if (lexiconOperation == null) {
            lexiconOperation = LexiconOperation.getInstance();
        }
    }

    private void initViews() {
        // Binds the views. It must run after initData, which creates lexiconAdapter
        // and sets classifyName.
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(classifyName);
        listView = (XListView) findViewById(R.id.list);
        loadingView = (PointRefresh) findViewById(R.id.refresh_root);
        loadingView.setListener(refreshListener);
        // Load-more starts disabled, and ResultHandler turns it on or off after each page
        // according to the page's size.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(lexiconAdapter);
    }

    private void startReceiver() {
        // The receiver object is created once and registered each time this runs. initData is the
        // only caller, and onDestroy unregisters it.
        if (null == httpReceiver) {
            httpReceiver = new HttpResultBroadReceiver(context, httpCallback);
        }
        httpReceiver.register();
    }

    private void updateView() {
        // A non-empty list shows the list and hides the loading view, labelling the list with the
        // time of the last page-1 load when that time is above 0. An empty list does the reverse
        // and leaves the loading view's pull-to-refresh as the way to reload.
        if (lexiconItems.size() > 0) {
            lexiconAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            long lastUpdateTime = syncSettings.getLastUpdateTime();
            if (lastUpdateTime > 0) {
                listView.setRefreshTime(DateUtils.formatRelativeTime(context, lastUpdateTime, true));
            }
            loadingView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the spinner of each view that is currently visible. Both the network callbacks and
     * ResultHandler call this.
     */
    public void stopRefresh() {
        if (listView.getVisibility() == View.VISIBLE) {
            listView.stopLoadMore();
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.stopRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_root);
        setTitleBarText(context.getString(R.string.more_lexicon));
        setBackButtonFinish();
        initData();
        initViews();
        // The request is asynchronous, so updateView here still sees the empty list and shows the
        // loading view, whose spinner is then started.
        loadPage(1);
        updateView();
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.startRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpReceiver != null) {
            httpReceiver.unregister();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        classifyName = null;
    }

    /**
     * Created in initData on the main thread, so messages are handled there. This handler is the
     * only place lexiconItems changes after setup. Message what 2 carries a page list in obj with
     * its page number in arg1, and what 1 reports that loading failed.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    stopRefresh();
                    int page = msg.arg1;
                    try {
                        List<LexiconInfo> list = (List<LexiconInfo>) msg.obj;
                        if (list != null) {
                            currentPage = page;
                            // Page 1 replaces the rows and stores the current time as the last
                            // update time; every later page is appended.
                            if (page == 1) {
                                lexiconItems.clear();
                                syncSettings.setLastUpdateTime(System.currentTimeMillis());
                            }
                            if (list != null) {
                                lexiconItems.addAll(list);
                            }
                            // A page of 20 or more items is taken to mean more may follow. For
                            // example, 20 items enable load-more, and 13 items disable it.
                            if (list.size() >= 20) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        }
                    } catch (ClassCastException e) {
                        showToast(context.getString(R.string.load_failed));
                    }
                    updateView();
                    break;
                case 1:
                    stopRefresh();
                    showToast(context.getString(R.string.get_data_failed));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 验证词库有效
     */
    private void verifyLexicon(int position, LexiconInfo item) {
        try {
            // The downloaded file is unzipped into lexiconDir and then deleted. The directory is
            // searched for a .gcel file and a .xml file whose names end with the archive's base
            // name, and the row counts as installed only when the .gcel text equals the trimmed
            // sign code read from the .xml.
            String downloadedPath = LexiconInfo.getLocalLexiconPath(item.getVersion());
            File downloadFile = new File(downloadedPath);
            String lexiconSuffix = ".html";
            String downloadFileName = downloadFile.getName();
            // Drops the last five characters, the length of ".html", whatever the real extension
            // is. For example, "abc.html" gives "abc". A name shorter than five characters throws
            // and ends up in the catch below.
            downloadFileName = downloadFileName.substring(0, downloadFileName.length() - lexiconSuffix.length());// 获取去掉后缀的文件名

            boolean isUnzipped = FileUtils.unzipFile(downloadedPath, lexiconDir);
            String gcelCode = null;
            String lexiconCode = null;
            if (isUnzipped) {
                FileUtils.deleteFile(downloadedPath);
                File lexiconDirFile = new File(lexiconDir);
                // Every file in lexiconDir is checked, including files from earlier installs. When
                // several names match, the one listed last wins.
                File[] files = lexiconDirFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(downloadFileName + ".gcel")) {
                        gcelCode = FileUtils.readFile(files[i]);
                    } else if (files[i].getName().endsWith(downloadFileName + ".xml")) {
                        lexiconCode = SignCodeReader.readSignCode(files[i]);
                    }
                }
            }

            // If either file is missing or empty, the row is marked failed.
            if (StringUtils.isBlank(gcelCode) || StringUtils.isBlank(lexiconCode)) {
                item.setStatus(LexiconInfo.STATUS_FAILED);
                lexiconAdapter.refreshItem(position);
                showToast(context.getString(R.string.download_lexicon));
                return;
            }

            // Only the .xml code is trimmed before the comparison. When the two codes differ,
            // neither branch runs, and the row keeps its current status.
            if (gcelCode.equals(lexiconCode.trim())) {
                // 验证成功
                item.setStatus(LexiconInfo.STATUS_INSTALLED);
                lexiconAdapter.refreshItem(position);
                if (!StringUtils.isBlank(lexiconDir) && lexiconOperation != null) {
                    // reloadCellDict gets the whole lexicon directory, not just the file that was
                    // added.
                    lexiconOperation.reloadCellDict(lexiconDir);
                }

            }
        } catch (Exception e) {
            // Any exception is logged, and the row is marked failed.
            e.printStackTrace();
            item.setStatus(LexiconInfo.STATUS_FAILED);
            lexiconAdapter.refreshItem(position);
            showToast(context.getString(R.string.download_lexicon));
        }
    }


    /**
     * 下载页面数据
     */
    class LoadPageTask implements Runnable {
        private String lexiconId;
        private int page;

        public LoadPageTask(String lexiconId, int page) {
            this.lexiconId = lexiconId;
            this.page = page;
        }

        @Override
        public void run() {
            // Runs on its own thread. fetchPageInto fills a new list, which is posted to
            // resultHandler with what 2, and any exception posts what 1 instead.
            try {
                List<LexiconInfo> list = new ArrayList<LexiconInfo>();
                pageLoader.fetchPageInto(lexiconId, list);
                // The pooled Message is already targeted at resultHandler. After it is sent, this
                // thread no longer touches the list.
                Message msg = resultHandler.obtainMessage();
                msg.arg1 = page;
                msg.obj = list;
                msg.what = 2;
                resultHandler.sendMessage(msg);
            } catch (Exception e) {
                resultHandler.sendEmptyMessage(1);
            }
        }
    }
}
