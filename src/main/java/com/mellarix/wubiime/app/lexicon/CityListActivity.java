/*
 * Shows the province list and opens the city lexicon screen for a tapped province. onCreate
 * registers an HttpResultBroadReceiver, sends a ProvinceLoader request and shows a PointRefresh
 * indicator while provinces is empty. When the matching message arrives, parseProvinces fills the
 * shared provinces list and updateViews swaps the indicator for the list. The indicator's refresh
 * callback sends the request again.
 */
package com.mellarix.wubiime.app.lexicon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ProvinceAdapter;
import com.mellarix.wubiime.app.entity.Province;
import com.mellarix.wubiime.app.loader.ProvinceLoader;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends BaseActivity {

    private XListView listView;
    private ProvinceAdapter provinceAdapter;
    /**
     * Filled in place by parseProvinces and read by both the adapter and the click listener.
     */
    private List<Province> provinces;
    private ProvinceLoader provinceLoader;
    private HttpResultBroadReceiver resultReceiver;
    private PointRefresh refreshView;

    /**
     * Creates the loader once and reuses it, so later refreshes keep the same loader that
     * onHttpMessage matches against.
     */
    protected void requestProvinces(){
        if(provinceLoader == null){
            provinceLoader = new ProvinceLoader(context);
        }
        provinceLoader.requestProvinces();
    }

    private PointRefresh.RefreshListener refreshListener = new PointRefresh.RefreshListener(){

        @Override
        public void onRefresh() {
            requestProvinces();
        }
    };

    /**
     * Stops the indicator only while it is visible; after the list is shown it is GONE.
     */
    private void stopRefresh(){
        if(refreshView.getVisibility() == View.VISIBLE){
            refreshView.stop();
        }
    }

    /**
     * Must run before initViews, which hands provinceAdapter to the list view.
     */
    private void initData(){
        registerReceiver();
        provinces = new ArrayList<Province>();
        provinceAdapter = new ProvinceAdapter(context, provinces);
    }

    private void initViews(){
        listView = (XListView) findViewById(R.id.listView);
        listView.setAdapter(provinceAdapter);
        listView.setOnItemClickListener(itemListener);

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        refreshView = (PointRefresh)findViewById(R.id.point_refresh_progress);
        refreshView.setListener(refreshListener);
    }

    private void registerReceiver(){
        if(resultReceiver == null){
            resultReceiver = new HttpResultBroadReceiver(context, resultListener);
        }
        resultReceiver.register();
    }

    /**
     * Picks the list or the refresh indicator by whether provinces has entries; the adapter is
     * notified only when it does.
     */
    private void updateViews(){
        if(provinces.size() > 0){
            provinceAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    // 获取列表
    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {
        @Override
        public void onHttpProgress(String requestId, long currentSize, long totalSize, HttpResult result) {
        }

        @Override
        public void onHttpResult(String requestId, HttpResult result) {
        }

        @Override
        public void onHttpMessage(String requestId, String content, HttpResult result) {
            // Only the province request's message is handled; any other request id is ignored.
            if (!RequestSession.isSameRequest(provinceLoader, requestId)) {
                return;
            }

            // 获取并解析省列表
            provinceLoader.parseProvinces(context, content, provinces);
            // An empty parse keeps the indicator visible and stops its animation.
            if(provinces != null && provinces.size() > 0){
                updateViews();
            }else{
                stopRefresh();
            }

        }

        @Override
        public void onHttpSuccess(String requestId, HttpResult result) {
            // Both success and failure only stop the indicator; the list itself is filled in
            // onHttpMessage.
            stopRefresh();
        }

        @Override
        public void onHttpFailure(String requestId, HttpResult result) {
            stopRefresh();
        }
    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // List view positions are one ahead of provinces, so position 1 opens
            // provinces.get(0).
            Province province = provinces.get(i - 1);
            if (province == null) {
                return;
            }
            Intent intent = new Intent(context, CityLexiconActivity.class);
            // Sent under the "WordName" key that CityLexiconActivity reads back with
            // getParcelableExtra.
            intent.putExtra("WordName", province);
            context.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasTitleBar(false);
        setContentView(R.layout.activity_city_list);

        initData();
        initViews();
        requestProvinces();
        // provinces is still empty unless the response has already arrived, so this normally shows
        // the indicator, which is then started.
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
        if(resultReceiver != null) {
            resultReceiver.unregister();
        }
    }
}
