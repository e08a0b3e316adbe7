/*
 * Hosts a four-tab main screen: four page views are built once, kept in a list and fed to a pager
 * by an adapter that adds and removes those same view objects. Tab clicks and pager changes both
 * go through selectPage. A page change reaches onPageSelected, which shows and refreshes the page
 * and then restyles the tab bar. currentPage holds the tab last styled and starts at -1.
 * updateTabIcons reads currentPage before its callers overwrite it, so the old tab can be reset.
 * onResume and onDestroy forward lifecycle work to the pages.
 */
package com.mellarix.wubiime.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.widget.CustomViewPager;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.page.PageFour;
import com.mellarix.wubiime.app.page.PageOne;
import com.mellarix.wubiime.app.page.PageThree;
import com.mellarix.wubiime.app.page.PageTwo;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private CustomViewPager viewPager;

    private ArrayList<View> pageViews;
    private PageOne homePage;
    private PageTwo inputPage;
    private PageThree reviewPage;
    private PageFour minePage;
    private LinearLayout homeTab;
    private LinearLayout inputTab;
    private LinearLayout reviewTab;
    private LinearLayout mineTab;

    /**
     * Indexed by page number 0 to 3, in the same order as pageViews and the four tab layouts;
     * updateTabIcons uses the page number directly as the index.
     */
    private ImageView[] tabIcons;
    private TextView[] tabLabels;
    /**
     * Page whose tab is currently styled as selected, or -1 before the first styling.
     */
    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasTitleBar(false);
        setContentView(R.layout.activity_main);
        if (!initState()) {
            finish();
            return;
        }
        initViews();
    }

    private boolean initState() {
        tabIcons = new ImageView[4];
        tabLabels = new TextView[4];
        // -1 lies outside 0..3, so the first updateTabIcons call finds no previous tab to reset
        // and never hits its same-page early return.
        currentPage = -1;
        return true;
    }

    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // Swipes and setCurrentItem calls both arrive at MyOnPageChangeListener, which keeps the
        // tab bar in step with the pager.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setIsSlideSkip(false);
        tabIcons[0] = (ImageView) findViewById(R.id.iv_state_bar_icon1);
        tabIcons[1] = (ImageView) findViewById(R.id.iv_state_bar_icon2);
        tabIcons[2] = (ImageView) findViewById(R.id.iv_state_bar_icon3);
        tabIcons[3] = (ImageView) findViewById(R.id.iv_state_bar_icon4);
        tabLabels[0] = (TextView) findViewById(R.id.tab_label_01);
        tabLabels[1] = (TextView) findViewById(R.id.tab_label_02);
        tabLabels[2] = (TextView) findViewById(R.id.tab_label_03);
        tabLabels[3] = (TextView) findViewById(R.id.tab_label_04);
        homeTab = (LinearLayout) findViewById(R.id.ll_fragment_layout1);
        inputTab = (LinearLayout) findViewById(R.id.ll_fragment_layout2);
        reviewTab = (LinearLayout) findViewById(R.id.ll_fragment_layout3);
        mineTab = (LinearLayout) findViewById(R.id.ll_fragment_layout4);
        homeTab.setOnClickListener(tabClickListener);
        inputTab.setOnClickListener(tabClickListener);
        reviewTab.setOnClickListener(tabClickListener);
        mineTab.setOnClickListener(tabClickListener);
        // context comes from the base class; each page is built once here and reused for the life
        // of the activity.
        homePage = new PageOne(context);
        inputPage = new PageTwo(context);
        reviewPage = new PageThree(context);
        minePage = new PageFour(context);
        // The list order sets the page numbers: 0 home, 1 input, 2 review, 3 mine, matching the
        // tab ids handled in tabClickListener.
        pageViews = new ArrayList<>();
        pageViews.add(homePage);
        pageViews.add(inputPage);
        pageViews.add(reviewPage);
        pageViews.add(minePage);
        viewPager.setAdapter(pagerAdapter);
        // After setAdapter the pager already sits on item 0, so selectPage takes its direct branch
        // and styles the first tab without any page-change callback; the home page itself is shown
        // by onResume.
        selectPage(0, false);
    }

    /**
     * instantiateItem adds the stored view to the pager and returns that same view as the key,
     * which is why isViewFromObject compares by identity. destroyItem only detaches the view, so
     * each page object and its state survive being scrolled out and are re-added later.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tab layout id maps to the page at the same index, and clicks jump without
            // smooth scrolling.
            switch (v.getId()) {
                case R.id.ll_fragment_layout1:
                    selectPage(0, false);
                    break;
                case R.id.ll_fragment_layout2:
                    selectPage(1, false);
                    break;
                case R.id.ll_fragment_layout3:
                    selectPage(2, false);
                    break;
                case R.id.ll_fragment_layout4:
                    selectPage(3, false);
                    break;
            }
        }
    };

    /**
     * ViewPager reports no selection when asked for the item it already shows, so that case styles
     * the tab here. Otherwise setCurrentItem leads to onPageSelected, which styles the tab and
     * records currentPage. Example: while on page 2, tapping tab 2 takes the first branch and
     * tapping tab 0 takes the second.
     */
    public void selectPage(int pageNum, boolean smoothScroll) {
        if (viewPager.getCurrentItem() == pageNum) {
            updateTabIcons(pageNum);
            // Set after updateTabIcons, which still needs the old value to reset the previous tab.
            currentPage = pageNum;
        } else {
            viewPager.setCurrentItem(pageNum, smoothScroll);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Only indexes 0 to 3 match a page, and the null checks skip pages not yet built. The tab
         * bar is updated for any index, and updateTabIcons ignores out-of-range values.
         */
        @Override
        public void onPageSelected(int pageNum) {
            switch (pageNum) {
                case 0:
                    if (null != homePage) {
                        homePage.show();
                        homePage.refreshIfPending();
                    }
                    break;
                case 1:
                    if (null != inputPage) {
                        inputPage.show();
                        inputPage.refreshIfPending();
                    }
                    break;
                case 2:
                    if (null != reviewPage) {
                        reviewPage.show();
                        reviewPage.refreshIfPending();
                    }
                    break;
                case 3:
                    if (null != minePage) {
                        minePage.show();
                        minePage.refreshIfPending();
                    }
                    break;
            }
            updateTabIcons(pageNum);
            // Assigned last for the same reason as in selectPage.
            currentPage = pageNum;
        }
    }

    /**
     * Restyles only two tabs, the one being left and the one being entered. Example: with
     * currentPage 1 and pageNum 3, label 1 turns white and icon 1 gets its normal image, then
     * label 3 takes the theme color and icon 3 its selected image. pageNum is not stored here;
     * callers assign currentPage afterwards.
     */
    public void updateTabIcons(int pageNum) {
        if (pageNum < 0 || pageNum >= 4) {
            return;
        }
        if (currentPage == pageNum) {
            return;
        }
        // Reset previous tab color
        if (currentPage >= 0 && currentPage < 4) {
            tabLabels[currentPage].setTextColor(context.getResources().getColor(R.color.title_white));
        }
        // Set current tab color
        tabLabels[pageNum].setTextColor(context.getResources().getColor(R.color.middleTheme_png));
        // Reset previous tab icon
        switch (currentPage) {
            case 0:
                tabIcons[0].setImageResource(R.drawable.icon_tab_selected_home_normal);
                break;
            case 1:
                tabIcons[1].setImageResource(R.drawable.icon_tab_selected_edit_normal);
                break;
            case 2:
                tabIcons[2].setImageResource(R.drawable.icon_tab_my_order_normal);
                break;
            case 3:
                tabIcons[3].setImageResource(R.drawable.icon_tab_mine_normal);
                break;
        }
        // Set current tab icon
        switch (pageNum) {
            case 0:
                tabIcons[0].setImageResource(R.drawable.icon_tab_selected_home_selected);
                break;
            case 1:
                tabIcons[1].setImageResource(R.drawable.icon_tab_selected_edit_selected);
                break;
            case 2:
                tabIcons[2].setImageResource(R.drawable.icon_tab_my_order_selected);
                break;
            case 3:
                tabIcons[3].setImageResource(R.drawable.icon_tab_mine_selected);
                break;
        }
    }

    /**
     * These HTTP callbacks only pass through to the base class and add no handling of their own.
     */
    @Override
    protected void onHttpProgress(String tag, long rawSize, long size, HttpResult result) {
        super.onHttpProgress(tag, rawSize, size, result);
    }

    @Override
    protected void onHttpResult(String tag, HttpResult result) {
        super.onHttpResult(tag, result);
    }

    @Override
    protected void onHttpMessage(String tag, String message, HttpResult result) {
        super.onHttpMessage(tag, message, result);
    }

    @Override
    protected void onHttpSuccess(String action, HttpResult result) {
        super.onHttpSuccess(action, result);
    }

    @Override
    protected void onHttpFailure(String tag, HttpResult result) {
        super.onHttpFailure(tag, result);
    }

    @Override
    protected void onDestroy() {
        // Each built page is asked to dismiss its toast when the activity is destroyed; the null
        // checks skip pages that were never created.
        super.onDestroy();
        if (null != inputPage) {
            inputPage.dismissToast();
        }
        if (null != reviewPage) {
            reviewPage.dismissToast();
        }
        if (null != homePage) {
            homePage.dismissToast();
        }
        if (null != minePage) {
            minePage.dismissToast();
        }
    }

    @Override
    protected void onResume() {
        // Shows the home page and lets every page run a refresh it has pending; the other pages
        // are refreshed here but not shown.
        super.onResume();
        if (null != homePage) {
            homePage.show();
            homePage.refreshIfPending();
        }
        if (null != inputPage) {
            inputPage.refreshIfPending();
        }
        if (null != reviewPage) {
            reviewPage.refreshIfPending();
        }
        if (null != minePage) {
            minePage.refreshIfPending();
        }
    }
}
