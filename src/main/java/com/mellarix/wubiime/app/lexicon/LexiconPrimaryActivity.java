/*
 * Shows the first level of lexicon categories. initData registers an HttpResultBroadReceiver
 * before onCreate sends the category request, and onDestroy unregisters it. Only a message whose
 * action matches the ClassifyLoader's request id is parsed into the shared list, while a success
 * or failure on any action stops the refresh animation. Tapping a row opens the secondary screen
 * for that category through Navigator.
 */
package com.mellarix.wubiime.app.lexicon;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ClassifyAdapter;
import com.mellarix.wubiime.app.loader.ClassifyLoader;
import com.mellarix.wubiime.app.entity.ClassifyLexicon;
import com.mellarix.wubiime.app.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 文件名：LexiconPrimaryActivity.java
 * <p>
 * 描述：词库分类一级界面
 */
public class LexiconPrimaryActivity extends BaseActivity {

    private PointRefresh refreshView;// 刷新视图

    private XListView listView;// 列表

    private ClassifyAdapter adapter;// 适配器

    private List<ClassifyLexicon> classifies;// 分类集合

    private HttpResultBroadReceiver receiver;// 广播接收器

    /**
     * Created once and reused by every refresh, unlike the common lexicon screen, which makes a
     * new loader each time.
     */
    private ClassifyLoader loader;// 加载器

    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {

        @Override
        public void onHttpProgress(String action, long progress, long total,
                                   HttpResult result) {

        }

        @Override
        public void onHttpResult(String action, HttpResult result) {

        }

        @Override
        public void onHttpMessage(String action, String data,
                                  HttpResult result) {
            // 是否是分类加载过来的广播
            if (RequestSession.isRequestOf(loader, action)) {
                // The parsed categories go into the same list the adapter was built with;
                // refreshList then shows the list only when it holds rows.
                loader.parseClassifies(context, data, classifies);
                if (classifies != null)
                    refreshList();
                else
                    hideRefreshView();
            }

        }

        @Override
        public void onHttpSuccess(String action, HttpResult result) {
            // 加载成功返回结果，关闭刷新动画
            hideRefreshView();


        }

        @Override
        public void onHttpFailure(String action, HttpResult result) {
            hideRefreshView();

        }

    };

    private PointRefresh.RefreshListener refreshListener = new PointRefresh.RefreshListener() {

        @Override
        public void onRefresh() {
            loadClassifies();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Adapter position 0 belongs to the XListView header, so a tap reported at position 1
            // opens classifies index 0.
            position = position - 1;// 排除头部占的位置
            if (position >= 0 && position < classifies.size()) {// 如果位置合法
                // 获取到当前的分类词库类
                ClassifyLexicon mClassifyLexicon = classifies.get(position);
                Navigator.openSecondaryLexicon(context, mClassifyLexicon);// 打开指定分类的二级词库界面
            }

        }
    };


    /**
     * Method hideRefreshView
     * <P>
     * 描述：隐藏刷新
     */
    private void hideRefreshView() {
        if (refreshView.getVisibility() == View.VISIBLE) {
            refreshView.stop();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The receiver is registered before onCreate sends the first request, so its reply's
        // broadcast can be received.
        registerReceiver();

        classifies = new ArrayList<ClassifyLexicon>();
        adapter = new ClassifyAdapter(context, classifies);
    }

    /**
     * Method initViews
     * <P>
     * 描述：初始化界面
     */
    private void initViews() {

        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        refreshView = (PointRefresh) findViewById(R.id.refresh_view);
        refreshView.setListener(refreshListener);
    }

    /**
     * Method registerReceiver
     * <P>
     * 描述：注册广播接收器
     */
    private void registerReceiver() {
        if (receiver == null) {// 接收器只创建一次
            receiver = new HttpResultBroadReceiver(context, resultListener);
        }
        // register runs on every call to this method; here that is once, from initData.
        receiver.register();
    }

    /**
     * Method loadClassifies
     * <P>
     * 描述：加载分类名称列表
     */
    private void loadClassifies() {

        if (loader == null) {
            loader = new ClassifyLoader(context);
        }
        loader.generateRequestId();// 启动请求
    }

    /**
     * Method refreshList
     * <P>
     * 描述：刷新列表界面
     */
    private void refreshList() {
        if (this.classifies.size() > 0) {// 加载数量大于0
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else {
            // 否则不显示列表
            listView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lexicon_primary);
        setTitleBarText(this.context.getString(R.string.title_common_lexicon));
        setBackButtonFinish();

        // initData must precede initViews, which gives its adapter to the list view; the list is
        // still empty when refreshList runs, unless the reply has already been parsed.
        initData();
        initViews();
        loadClassifies();
        refreshList();// 有缓存内容首面就显示
        if (refreshView.getVisibility() == View.VISIBLE) {// 如果刷新视图可见
            refreshView.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call made in initData.
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
