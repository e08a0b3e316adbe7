/*
 * Shows a six-page swipeable introduction and moves on to MainActivity when startbutton is called.
 * onCreate hides the title bar, sets the layout and calls initViews. initViews inflates six page
 * layouts into pageViews and only then attaches the adapter, which serves those views to the
 * ViewPager by position. The page-change listener keeps six indicator images in step with the
 * selected page by swapping focused and plain drawables. The adapter and the listener both read
 * fields filled in initViews, so neither can work before onCreate has run.
 */
package com.mellarix.wubiime.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.wubiime.R;

import java.util.ArrayList;

public class StartAnimationActivity extends BaseActivity {
    /**
     * One indicator image per page, in page order, found by id in initViews and restyled only by
     * onPageSelected.
     */
    private ImageView indicator1, indicator2, indicator3, indicator4, indicator5, indicator6;

    private ViewPager viewPager;

    /**
     * Holds the six inflated pages. Its index is the pager position, and its size is the page
     * count.
     */
    private ArrayList<View> pageViews;

    /**
     * Uses the older overloads that take the container as a View, and casts that container to
     * ViewPager to add and remove the page views.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // The page view itself is returned as the page's key, which is what lets
            // isViewFromObject compare by identity.
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This is true only for the exact view that instantiateItem returned for that
            // position.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Highlights the indicator of the selected page and resets its neighbours
        @Override
        public void onPageSelected(int position) {
            // Each case resets only the pages directly beside the new one. For example, a swipe
            // from index 1 to index 2 focuses indicator3 and clears indicator2, which was the
            // focused one. Indexes 0 and 5 have a single neighbour, so they reset one image each.
            switch (position) {
                case 0:
                    indicator1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    indicator2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));

                    break;
                case 1:
                    indicator2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    indicator1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    indicator3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    break;
                case 2:
                    indicator3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    indicator2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    indicator4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    break;
                case 3:
                    indicator4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    indicator5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    indicator3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    break;
                case 4:
                    indicator5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    indicator4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    indicator6.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    break;
                case 5:
                    indicator6.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    indicator5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    private void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.guidePages);
        // The listener is not called for the starting page when the adapter is attached, so
        // indicator1 keeps its layout drawable until the first page change.
        viewPager.setOnPageChangeListener(pageChangeListener);

        indicator1 = (ImageView) findViewById(R.id.indicator1);
        indicator2 = (ImageView) findViewById(R.id.indicator2);
        indicator3 = (ImageView) findViewById(R.id.indicator3);
        indicator4 = (ImageView) findViewById(R.id.indicator4);
        indicator5 = (ImageView) findViewById(R.id.indicator5);
        indicator6 = (ImageView) findViewById(R.id.indicator6);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Pages are inflated without a parent because instantiateItem attaches them to the pager
        // itself.
        View page_01 = inflater.inflate(R.layout.start_animation_page_01, null);
        View page_02 = inflater.inflate(R.layout.start_animation_page_02, null);
        View page_03 = inflater.inflate(R.layout.start_animation_page_03, null);
        View page_04 = inflater.inflate(R.layout.start_animation_page_04, null);
        View page_05 = inflater.inflate(R.layout.start_animation_page_05, null);
        View page_06 = inflater.inflate(R.layout.start_animation_page_06, null);

        pageViews = new ArrayList<View>();
        pageViews.add(page_01);
        pageViews.add(page_02);
        pageViews.add(page_03);
        pageViews.add(page_04);
        pageViews.add(page_05);
        pageViews.add(page_06);
        // The adapter is attached last because getCount and instantiateItem read pageViews, which
        // must already hold all six pages.
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasTitleBar(false);
        this.setContentView(R.layout.start_animation);

        initViews();
    }

    /**
     * Takes a View so it can act as a click handler. finish() removes this activity after moving
     * on, so Back does not return to the introduction.
     */
    public void startbutton(View v) {
        transferTo(MainActivity.class);
        finish();
    }
}
