/*
 * Lists the city lexicons for one province, then downloads and installs them. The province arrives
 * in the intent under "WordName", and its code drives a LexiconLoader list request. A single
 * HttpResultBroadReceiver delivers the callbacks for both the list response and the downloads.
 * Callbacks are told apart by request id: the loader's own request fills lexiconList, and any
 * other id is matched against each lexicon's URL. A finished download is unzipped and its .gcel
 * and .xml sign codes are compared. On a match the dictionary is reloaded through LexiconOperation
 * and the row is shown as installed.
 */
package com.mellarix.wubiime.app.lexicon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.request.UrlRequest;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.LexiconAdapter;
import com.mellarix.wubiime.app.entity.LexiconInfo;
import com.mellarix.wubiime.app.entity.Province;
import com.mellarix.wubiime.app.loader.LexiconLoader;
import com.mellarix.wubiime.app.parser.SignCodeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CityLexiconActivity extends BaseActivity {

    private XListView listView;
    private LexiconAdapter adapter;

    /**
     * Backs the adapter and is filled in place by LexiconLoader.parseLexicons; row indexes used in
     * the callbacks index this list.
     */
    private List<LexiconInfo> lexiconList;

    /**
     * Replaced on each list request, so RequestSession.isSameRequest recognises only the latest
     * list request.
     */
    private LexiconLoader lexiconLoader;
    private HttpResultBroadReceiver resultReceiver;
    private LexiconOperation lexiconOperation;
    private PointRefresh refreshView;
    private TextView headerText;

    private String provinceName;
    private String provinceCode;
    private Province province;

    /**
     * Registers the receiver first, so it is registered even when the method returns early for a
     * missing intent or province.
     */
    private void initData(){
        registerReceiver();
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        if (intent != null) {
            // The key must match the one CityListActivity uses when it starts this screen.
            province = (Province) intent.getParcelableExtra("WordName");
            if (province == null) {
                return;
            }
        }
        provinceCode = province.getProvinceCode();
        provinceName = province.getProvinceName();
        lexiconList = new ArrayList<LexiconInfo>();
        adapter = new LexiconAdapter(context, lexiconList);
        // Reuses an instance that peekInstance returns and calls getInstance only when it returns
        // null.
        lexiconOperation = LexiconOperation.peekInstance();
        if(lexiconOperation == null){
            lexiconOperation = LexiconOperation.getInstance();
        }
    }

    /**
     * Binds views and listeners. Must run after initData because it uses the adapter
     * and provinceName set there.
     */
    private void initViews(){
        refreshView = (PointRefresh)findViewById(R.id.point_refresh_progress);
        refreshView.setListener(refreshListener);
        listView = (XListView) findViewById(R.id.slide_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);
        adapter.setOnItemClickListener(downloadListener);

        // Pull to refresh and load more are both off; reloading goes through the PointRefresh
        // listener instead.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        headerText = (TextView) findViewById(R.id.tv_headertitle);
        headerText.setText(context.getString(R.string.City_lexicon) + "-" + provinceName);
    }

    private void registerReceiver(){
        if(resultReceiver == null){
            resultReceiver = new HttpResultBroadReceiver(context, resultListener);
        }
        resultReceiver.register();
    }

    private void requestCityList(){
        lexiconLoader = new LexiconLoader(context);
        lexiconLoader.requestLexicons(provinceCode);
    }

    /**
     * Shows the list when lexiconList has entries and the refresh indicator otherwise; the adapter
     * is notified only in the non-empty case.
     */
    private void updateViews(){
        if(lexiconList.size() > 0){
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    private PointRefresh.RefreshListener refreshListener = new PointRefresh.RefreshListener(){

        @Override
        public void onRefresh() {
            requestCityList();
        }

    };

    /**
     * 下载词库
     */
    private LexiconAdapter.OnItemClickListener downloadListener = new LexiconAdapter.OnItemClickListener(){

        @Override
        public void onItemClick(int index) {
            if(index < 0 || index >= lexiconList.size()){
                return;
            }
            LexiconInfo lexicon = lexiconList.get(index);
            if(lexicon == null){
                return;
            }

            // 只有未下载的词库才开始下载
            if(lexicon.getStatus() == 0){
                // 下载之前先判断网络是否可用
                if(!DisplayUtils.isNetworkAvailable(context)){
                    showToast(context.getResources().getString(R.string.err_network_null));
                    return;
                }

                // The row is shown as downloading before the request is sent, so a second tap
                // finds a non-zero status and does nothing.
                lexicon.setStatus(LexiconInfo.STATUS_DOWNLOADING);
                adapter.refreshItem(index);

                downloadLexicon(lexicon);
            }
        }

    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    };

    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {
        @Override
        public void onHttpProgress(String requestId, long currentSize, long totalSize, HttpResult result) {
            // Progress of the list request itself is ignored. For a download, the row whose URL
            // equals requestId is set to downloading and redrawn.
            if (RequestSession.isSameRequest(lexiconLoader, requestId)) {
                return;
            }

            for (int i = 0; i < lexiconList.size(); i++) {
                LexiconInfo lexicon = lexiconList.get(i);

                if (requestId.equals(lexicon.getUrl())) {
                    lexicon.setStatus(LexiconInfo.STATUS_DOWNLOADING);
                    adapter.refreshItem(i);
                    break;
                }
            }
        }

        @Override
        public void onHttpResult(final String requestId, HttpResult result) {
        }

        @Override
        public void onHttpMessage(String requestId, String content, HttpResult result) {
            if (RequestSession.isSameRequest(lexiconLoader, requestId)) {
                // parseLexicons fills lexiconList in place. An empty result leaves the refresh
                // indicator visible and only stops its animation.
                lexiconLoader.parseLexicons(content, lexiconList);
                if (lexiconList != null && lexiconList.size() > 0) {
                    updateViews();
                }else{
                    stopRefresh();
                }
            } else {
                // 如果不是请求列表，则校验下载的词库
                for (int i = 0; i < lexiconList.size(); i++) {
                    LexiconInfo lexicon = lexiconList.get(i);

                    if (requestId.equals(lexicon.getUrl())) {
                        verifyLexicon(i, lexicon);
                        break;
                    }
                }
            }
        }

        @Override
        public void onHttpSuccess(String requestId, HttpResult result) {
            // Stops the indicator for every request. For any id other than the list request, the
            // row whose URL equals requestId is marked STATUS_FAILED and a parse error toast is
            // shown. Success of the list request does nothing more.
            stopRefresh();
            if (!RequestSession.isSameRequest(lexiconLoader, requestId)) {
                // 请求错误
                for (int i = 0; i < lexiconList.size(); i++) {
                    LexiconInfo lexicon = lexiconList.get(i);

                    if (requestId.equals(lexicon.getUrl())) {
                        lexicon.setStatus(LexiconInfo.STATUS_FAILED);
                        adapter.refreshItem(i);
                        showToast(context.getString(R.string.local_parse_content_err));
                        break;
                    }
                }
            }
        }

        @Override
        public void onHttpFailure(String requestId, HttpResult result) {
            stopRefresh();
        }
    };

    /**
     * Unzips the lexicon's archive into the shared lexicon directory and deletes the archive. It
     * then reads one sign code from the file ending in <name>.gcel and another from <name>.xml via
     * SignCodeReader. When they match, with the xml code trimmed, the directory is reloaded and
     * the row becomes installed. When they differ nothing changes and the row keeps its status.
     * Any exception, including one from a null archive path, marks the row failed and shows a
     * toast.
     */
    private void verifyLexicon(int index, LexiconInfo lexicon) {
        try {
            String baseDirectory = FileUtils.getSdCardPath() + "/WuBi/lexicon/";
            // Each lexicon's own archive, not the most recently started download's.
            String archivePath = LexiconInfo.getLocalLexiconPath(lexicon.getUrl());

            String zipFileName = new File(archivePath).getName();
            // Drops the last five characters of the archive name: for hebei.abcde the prefix is
            // hebei. A name shorter than five characters throws here and ends in the catch.
            String fileNameTemp = zipFileName.substring(0, zipFileName.length() - 5);

            String signCode = null;
            String sigCode = null;

            // 检测本地词库源文件是否有gcel, xml文件
            if (FileUtils.unzipFile(archivePath, baseDirectory)) {
                FileUtils.deleteFile(archivePath);
                // Scans the whole shared directory, so files left from other lexicons are seen
                // too. When several names match the suffix, the last one listed wins.
                File[] files = new File(baseDirectory).listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(fileNameTemp + ".gcel")) {
                        signCode = FileUtils.readFile(files[i]);
                    } else if (files[i].getName().endsWith(fileNameTemp + ".xml")) {
                        sigCode = SignCodeReader.readSignCode(files[i]);
                    }
                }
            }

            // If either file is missing, its code stays null and this line throws. The catch
            // marks the lexicon failed.
            if (signCode.equals(sigCode.trim())) {
                // reloadCellDict is given the whole directory, not only this lexicon's files.
                lexiconOperation.reloadCellDict(baseDirectory);

                lexicon.setStatus(LexiconInfo.STATUS_INSTALLED);
                adapter.refreshItem(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lexicon.setStatus(LexiconInfo.STATUS_FAILED);
            adapter.refreshItem(index);
            showToast(context.getString(R.string.local_parse_content_err));
        }
    }

    // 请求下载词库
    private void downloadLexicon(LexiconInfo lexicon) {
        // The URL doubles as the request id; the receiver callbacks find the row by comparing
        // requestId with getUrl.
        String requestUrl = lexicon.getUrl();
        UrlRequest urlRequest = new UrlRequest(context);
        urlRequest.setRequestId(requestUrl);

        // verifyLexicon derives the same path from the lexicon's URL.
        String localPath = LexiconInfo.getLocalLexiconPath(requestUrl);
        // A blank path shows a toast and gives the row back for another try.
        if(StringUtils.isBlank(localPath)){
            showToast(context.getString(R.string.sdcard_write_failed));
            lexicon.setStatus(LexiconInfo.STATUS_FAILED);
            adapter.notifyDataSetChanged();
            return;
        }

        // 如果当前词库正在下载取消下载
        if (urlRequest.cancel()) {
            return;
        }

        // 执行下载
        urlRequest.sendUrlToPathSimple(requestUrl, localPath);
    }

    /**
     * Stops the indicator only while it is visible; once the list is shown it is GONE and this
     * does nothing.
     */
    private void stopRefresh(){
        if(refreshView.getVisibility() == View.VISIBLE){
            refreshView.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasTitleBar(false);
        setContentView(R.layout.activity_city_lexicon);

        // Must run before initViews, which binds the adapter created here.
        initData();
        initViews();

        requestCityList();

        // lexiconList is still empty unless the response has already arrived, so this normally
        // shows the refresh indicator, which is then started.
        updateViews();
        if(refreshView.getVisibility() == View.VISIBLE){
            refreshView.start();
        }
    }

    public void imageBackOnClick(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData so its callbacks stop reaching this
        // activity.
        if(resultReceiver != null) {
            resultReceiver.unregister();
        }
    }
}
