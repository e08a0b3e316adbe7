/*
 * Shows the lexicons inside one category passed in the intent. initData reads the category extra,
 * builds a breadcrumb title from a string resource and the category name, registers the broadcast
 * receiver before loadLexicons sends the request, and creates the list shared with the adapter.
 * Only broadcast messages whose action matches the ClassifyDetailLoader's request id are parsed
 * into that list. Tapping a row opens the more-lexicon screen with a new ClassifyLexicon whose
 * title extends the breadcrumb and whose id is the row's id.
 */
package com.mellarix.wubiime.app.lexicon;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ClassifyAdapter;
import com.mellarix.wubiime.app.loader.ClassifyDetailLoader;
import com.mellarix.wubiime.app.entity.ClassifyLexicon;
import com.mellarix.wubiime.app.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 文件名：LexiconSecondaryActivity.java
 * <p>
 * 描述：二级词库界面
 */
public class LexiconSecondaryActivity extends BaseActivity {

    private TextView titleView;// 标题

    private PointRefresh refreshView;// 刷新视图

    private XListView listView;// 列表

    private ClassifyAdapter adapter;// 适配器

    private List<ClassifyLexicon> lexicons;// 二级词库集合

    private HttpResultBroadReceiver receiver;// 广播接收器

    private ClassifyDetailLoader loader;// 加载器

    /**
     * Stays 0 when the intent carries no category, and loadLexicons then requests id 0.
     */
    private int classificationId;// 分类ID

    private String classificationName;// 分类名称

    /**
     * Breadcrumb shown above the list and extended for the next screen; stays null when the intent
     * carries no category.
     */
    private String title;// 列表标题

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
            // 是否是二级分类加载过来的广播
            if (RequestSession.isRequestOf(loader, action)) {
                loader.parseDetails(context, data, lexicons);
                if (lexicons != null)
                    refreshList();
                else
                    hideRefreshView();
            }

        }

        @Override
        public void onHttpSuccess(String action, HttpResult result) {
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
            loadLexicons();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Adapter position 0 belongs to the XListView header, so a tap at position 1 reads
            // lexicons index 0.
            position = position - 1;// 减去头部占的地方
            if (position >= 0 && position < lexicons.size()) {
                // 打取一个新的词库进行数据显示
                ClassifyLexicon cd = new ClassifyLexicon();
                int classiId = lexicons.get(position).getId();
                // Extends the breadcrumb by one step: a title "A>>B" and a row label "C" give
                // "A>>B>>C".
                cd.setTitle(title + ">>"
                        + lexicons.get(position).getLabel());
                cd.setId(classiId);
                Navigator.openMoreLexicon(context, cd);// 进入到
                // 热门推荐词库

            }
        }

    };// 词库选项点击监听器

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
        // The sender must store the extra under this exact key, including its leading space, or
        // cla is null and no name, id or title is set.
        ClassifyLexicon cla = getIntent().getParcelableExtra(
                " classification_data");
        if (cla != null) {
            classificationName = cla.getName();
            classificationId = cla.getClassificationId();
            title = this.context.getString(R.string.classify_lexicon_title) + ">>"
                    + classificationName;// 组合
        }
        // Registered before the first request is sent in onCreate, so its reply's broadcast can be
        // received.
        registerReceiver();

        lexicons = new ArrayList<ClassifyLexicon>();
        adapter = new ClassifyAdapter(context, lexicons);
    }

    /**
     * Method initViews
     * <P>
     * 描述：初始化界面
     */
    private void initViews() {

        titleView = (TextView) findViewById(R.id.classification_title);
        titleView.setText(title);// 设置分类名称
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
        receiver.register();
    }

    /**
     * Method loadLexicons
     * <P>
     * 描述：加载词库
     */
    private void loadLexicons() {
        if (loader == null) {
            loader = new ClassifyDetailLoader(context);
        }
        // The loader is created once and reused, so each refresh sends a new request for the same
        // category id.
        loader.loadByClassificationId(classificationId);// 根据分类ID去对应词库数据
    }

    /**
     * Method refreshList
     * <P>
     * 描述：刷新列表界面
     */
    private void refreshList() {
        if (this.lexicons.size() > 0) {// 加载数量大于0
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

        // Reuses the primary screen's layout, so that layout must contain classification_title as
        // well, because initViews calls setText on the view it finds there.
        setContentView(R.layout.activity_lexicon_primary);
        setTitleBarText(this.context.getString(R.string.title_common_lexicon));
        setBackButtonFinish();

        initData();
        initViews();
        loadLexicons();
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
    protected void onResume() {
        super.onResume();

    }

}
