/*
 * Shows the downloadable lexicons and lets the user download, unpack, verify and install one row
 * at a time. onCreate builds the shared list and adapter, sends the list request and starts the
 * refresh animation while the list is empty. Every HTTP callback is sorted with
 * RequestSession.isRequestOf(loader, id): the list request's replies are parsed into the list, and
 * any other id is a download whose id is the lexicon version, so rows are found by matching
 * version. When a download delivers its message, verifyLexicon unpacks the archive into the
 * WuBi/lexicon storage folder, compares the sign in the .gcel file with the sign in the .xml file,
 * and on a match reloads the engine dictionary and marks the row installed.
 */
package com.mellarix.wubiime.app.lexicon;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.request.UrlRequest;
import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.LexiconInfoAdapter;
import com.mellarix.wubiime.app.loader.LexiconListLoader;
import com.mellarix.wubiime.app.entity.LexiconInfo;
import com.mellarix.wubiime.app.parser.SignCodeReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>
 * 文件名：CommonLexiconActivity.java
 * <p>
 * 描述：常用词库界面
 */
public class CommonLexiconActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same list object is given to the adapter in initData and to parseLexicons in
     * onHttpMessage, and row positions from the adapter index straight into it.
     */
    private List<LexiconInfo> lexicons;// 词库信息

    /**
     * Underlined text view with id registerButton; a tap on it opens LexiconPrimaryActivity.
     */
    private TextView linkView;

    private XListView listView;// 词库列表

    private PointRefresh refreshView;// 刷新视图

    /**
     * Current list request. Its request id is the only one treated as the list; every other id
     * reaching the HTTP callbacks is looked up as a lexicon version.
     */
    private LexiconListLoader loader;// 词库加载内容

    private LexiconInfoAdapter adapter;// 词库适配器

    /**
     * Engine-side lexicon operations; here only used to reload the dictionary after a verified
     * install.
     */
    private LexiconOperation lexiconOperation;// 词库操作符。


    /**
     * The refresh view's retry sends a new list request through loadData.
     */
    private PointRefresh.RefreshListener refreshListener = new PointRefresh.RefreshListener() {

        @Override
        public void onRefresh() {
            loadData();
        }
    };


    /**
     * Handles the button inside a row. Rows in any status other than failed or update are left
     * unchanged.
     */
    private LexiconInfoAdapter.OnButtonClickListener itemClickHandler = new LexiconInfoAdapter.OnButtonClickListener() {

        @Override
        public void onButtonClick(int position) {
            // The position is used directly as an index into lexicons, with no header offset;
            // out-of-range positions and null rows are ignored.
            if (position >= 0 && position < lexicons.size()) {
                LexiconInfo lexicon = lexicons.get(position);
                if (lexicon == null)
                    return;
                int status = lexicon.getStatus();
                // A failed row or a row with an update starts a download, only when the network is
                // available. The row is shown as downloading before the request is sent.
                if (status == LexiconInfo.STATUS_FAILED || status == LexiconInfo.STATUS_UPDATE) {
                    if (!DisplayUtils.isNetworkAvailable(CommonLexiconActivity.this.context)) {
                        CommonLexiconActivity.this.showToast(CommonLexiconActivity.this.context.getResources().getString(R.string.core_no_network));
                        return;
                    }

                    lexicon.setStatus(LexiconInfo.STATUS_DOWNLOADING);
                    adapter.refreshItem(position);
                    downloadLexicon(lexicon);
                }

            }
        }
    };

    /**
     * Tapping a row outside its button does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

    };


    /**
     * Returns true only when every entry of the zip at zipPath, resolved to a canonical path under
     * baseDir, is baseDir itself or lies inside it. Example with base /sdcard/WuBi/lexicon: an
     * entry "a.xml" resolves to /sdcard/WuBi/lexicon/a.xml and passes, while "../a.xml" resolves
     * to /sdcard/WuBi/a.xml and makes the method return false. A zip with no entries returns true;
     * I/O errors propagate to the caller.
     */
    private static boolean entriesStayInside(String zipPath, String baseDir) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        // The trailing separator keeps a sibling folder such as /sdcard/WuBi/lexicon2 from passing
        // the prefix test.
        String basePrefix = base.getPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                File target = new File(base, entries.nextElement().getName()).getCanonicalFile();
                if (!target.equals(base) && !target.getPath().startsWith(basePrefix)) {
                    return false;
                }
            }
        } finally {
            // Runs on every exit, including the early false return and exceptions.
            zip.close();
        }
        return true;
    }

    /**
     * Marks the row installed only when the archive passes the path check, unzips, and yields a
     * .gcel sign equal to the trimmed .xml sign; every other outcome marks it failed and shows the
     * download-error toast.
     */
    private void verifyLexicon(int position, LexiconInfo lexicon) {
        try {
            String lexiconPath = LexiconInfo.getLocalLexiconPath(lexicon.getVersion());
            String combineSign = null;
            String xmlSign = null;
            String storagePath = FileUtils.getStoragePath()
                    + "/WuBi/lexicon/";
            if (entriesStayInside(lexiconPath, storagePath)
                    && FileUtils.unzipTo(lexiconPath, storagePath)) {
                String zipName = new File(lexiconPath).getName();
                // Drops the last five characters of the archive name, so a name made of a stem
                // plus a five-character suffix such as ".abcd" leaves just the stem; a name
                // shorter than five characters throws and ends in the catch below.
                zipName = zipName.substring(0, zipName.length() - 5);
                // The archive is deleted once unpacked, before the signs are compared, whatever
                // the outcome.
                FileUtils.deleteFile(lexiconPath);

                //循环读取文件
                File[] files = new File(storagePath).listFiles();
                for (int i = 0; i < files.length; ++i) {
                    // Matching is by name suffix across the whole folder; if several files match,
                    // the last one listed wins.
                    if (files[i].getName().endsWith(zipName + ".gcel")) {
                        combineSign = FileUtils.readFileToString(files[i]);

                    } else if (files[i].getName().endsWith(zipName + ".xml")) {
                        xmlSign = SignCodeReader.readSignCode(files[i]);
                    }

                }
            }
            // combineSign stays null when the path check or unzip fails or no .gcel file exists. A
            // missing .xml file leaves xmlSign null, and the exception from trim also reaches the
            // catch below, with the same failed result.
            if (combineSign == null || !combineSign.equals(xmlSign.trim())) {
                lexicon.setStatus(LexiconInfo.STATUS_FAILED);
                adapter.refreshItem(position);
                showToast(context.getString(R.string.core_download_error));

            } else {
                lexiconOperation.reloadCellDict(storagePath);// 重新加载码表词库
                lexicon.setStatus(LexiconInfo.STATUS_INSTALLED);
                adapter.refreshItem(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lexicon.setStatus(LexiconInfo.STATUS_FAILED);
            adapter.refreshItem(position);
            showToast(context.getString(R.string.core_download_error));

        }

    }

    /**
     * Method downloadLexicon
     * <P>
     * 描述：根据词库版本读取，进行词库下载
     */
    private void downloadLexicon(LexiconInfo lexicon) {

        String version = lexicon.getVersion();
        if (StringUtils.isBlank(version)) {
            return;
        }

        UrlRequest mUrlRequest = new UrlRequest(context);
        // A blank local path is treated as missing storage: the row is marked failed and no
        // request is sent.
        String lexiconPath = LexiconInfo.getLocalLexiconPath(version);

        if (StringUtils.isBlank(lexiconPath)) {
            showToast(context.getString(R.string.hint_no_sdcard));
            lexicon.setStatus(LexiconInfo.STATUS_FAILED);
            adapter.notifyDataSetChanged();
            return;
        }

        // The version doubles as request id, which is how the progress, success and message
        // callbacks find this row again.
        mUrlRequest.setRequestId(version);// 设置请求ID为词库版本

        if (!mUrlRequest.cancel()) {// 请求未被取消时下载词库
            mUrlRequest.sendUrlToPathSimple(version, lexiconPath);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // initData must run before initViews, which hands this adapter to the list view.
        lexicons = new ArrayList<LexiconInfo>();
        adapter = new LexiconInfoAdapter(context, lexicons);
        adapter.setClickListener(itemClickHandler);
        // Reuses an existing engine instance when there is one and creates it otherwise.
        lexiconOperation = LexiconOperation.peekInstance();
        if (lexiconOperation == null) {
            lexiconOperation = LexiconOperation.getInstance();
        }
    }


    private void initViews() {
        linkView = (TextView) findViewById(R.id.registerButton);
        linkView.setVisibility(View.VISIBLE);
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // turned back on next.
        linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkView.getPaint().setAntiAlias(true);
        linkView.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.common_lexicon_listview);
        refreshView = (PointRefresh) findViewById(R.id.common_lexicon_refresh_view);
        refreshView.setListener(refreshListener);
        // 设置下拉刷新和上拉加载
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        // 设置点击事件监听器及适配器
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Method loadData
     * <P>
     * 描述：加载数据
     */
    private void loadData() {
        // 关闭之前的加载内容
        if (loader != null) {
            // Cancels the previous list request before its replacement is made, so at most one
            // list request is outstanding.
            loader.cancelRequest();
        }
        // 重新进行加载
        loader = new LexiconListLoader(context);
        // From here on only this loader's id counts as the list request in the callbacks below.
        loader.generateRequestId();
    }

    /**
     * Method refreshList
     * <P>
     * 描述：刷新列表界面
     */
    private void refreshList() {
        // An empty list hides the list view and shows the refresh view, which onCreate then
        // animates.
        if (this.lexicons.size() > 0) {// 加载数量大于0
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onHttpProgress(String requestId, long loaded, long total,
                                  HttpResult response) {
        super.onHttpProgress(requestId, loaded, total, response);

        // A download progress event marks the first row whose version equals the id as
        // downloading; the byte counts are not used.
        if (!RequestSession.isRequestOf(loader, requestId)) {
            for (int i = 0; i < lexicons.size(); i++) {
                LexiconInfo l = lexicons.get(i);
                if (requestId.equals(l.getVersion())) {
                    l.setStatus(LexiconInfo.STATUS_DOWNLOADING);
                    adapter.refreshItem(i);
                    return;
                }
            }
        }
    }

    @Override
    protected void onHttpSuccess(String requestId, HttpResult response) {
        super.onHttpSuccess(requestId, response);
        // For a download that ended without a file, this marks its row failed and shows a toast.
        // Verification happens only in onHttpMessage.
        if (!RequestSession.isRequestOf(loader, requestId)) {
            for (int i = 0; i < lexicons.size(); i++) {
                LexiconInfo l = lexicons.get(i);
                if (requestId.equals(l.getVersion())) {
                    l.setStatus(LexiconInfo.STATUS_FAILED);
                    adapter.refreshItem(i);
                    showToast(context.getString(R.string.core_download_error));
                    break;
                }
            }
        }

        // Called for list and download requests alike; it only stops the animation when the
        // refresh view is visible.
        hideRefreshView();
    }

    @Override
    protected void onHttpMessage(String requestId, String message,
                                 HttpResult response) {
        super.onHttpMessage(requestId, message, response);

        // A download's message goes to verifyLexicon for the first row with that version; an id
        // that matches no row is ignored.
        if (!RequestSession.isRequestOf(loader, requestId)) {
            for (int i = 0; i < lexicons.size(); i++) {
                LexiconInfo l = lexicons.get(i);
                if (requestId.equals(l.getVersion())) {
                    verifyLexicon(i, l);// 下载后验证词库
                    return;
                }
            }
        } else {

            // 解析词库列表信息
            LexiconListLoader.parseLexicons(context, this.lexicons, message);

            // When parsing leaves the list empty, the refresh view stays visible but its animation
            // is stopped.
            if (lexicons != null && lexicons.size() > 0) {
                // 刷新加载
                refreshList();
            } else {
                // 隐藏刷新
                hideRefreshView();
            }

        }
    }

    @Override
    protected void onHttpResult(String requestId, HttpResult response) {
        super.onHttpResult(requestId, response);
    }

    @Override
    protected void onHttpFailure(String requestId, HttpResult response) {
        super.onHttpFailure(requestId, response);
        // Only a failed list request is handled here; a failed download gets no status change in
        // this method.
        if (RequestSession.isRequestOf(loader, requestId)) {
            hideRefreshView();
        }
    }


    /**
     * Method hideRefreshView
     * <P>
     * 描述：隐藏刷新 关闭动画
     */
    public void hideRefreshView() {
        // Once refreshList has hidden the refresh view, this does nothing.
        if (refreshView.getVisibility() == View.VISIBLE) {
            refreshView.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerButton:
                transferTo(LexiconPrimaryActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_lexicon);
        setTitleBarText(context.getString(R.string.title_common_lexicon));
        setBackButtonFinish();

        // lexicons is a new empty list here, so unless the list request has already filled it,
        // refreshList shows the refresh view and the animation starts below.
        initData();
        initViews();
        loadData();
        refreshList();

        if (refreshView.getVisibility() == View.VISIBLE) {
            refreshView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
