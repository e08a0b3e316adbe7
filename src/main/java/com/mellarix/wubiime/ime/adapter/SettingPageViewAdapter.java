/*
 * Supplies the pages of a settings pager, each page a grid of setting icons inflated from
 * items_lay. Page 0 gets six entries and page 1 gets three, and each grid uses its own
 * SettingItemAdapter. Icon clicks on either grid pass a range check before reaching
 * OnPageActionListener. After a page is built, refreshPage sets two first-page icons from
 * SettingActivity flags and shows or hides that page's hint view. Pages other than 0 and 1 get a
 * background but no grid entries.
 */
package com.mellarix.wubiime.ime.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.account.ImeSettingInfo;
import com.mellarix.wubiime.ime.entity.GridViewItemInfo;

import java.util.ArrayList;
import java.util.List;

//设置界面页面适配器
public class SettingPageViewAdapter extends PagerAdapter {
    private Context context;
    /**
     * Set once in the constructor; the pager is told there are this many pages.
     */
    private int pageCount;

    private OnPageActionListener pageListener;

    /**
     * Used only for custom skins, with the skin type applied as its alpha.
     */
    private int backgroundColor;
    private SkinManager settings;

    // 第1页上的GridView中放置的显示项
    public List<GridViewItemInfo> firstItems;
    /**
     * Built when page 1 is instantiated and null until then; firstItems is likewise built with
     * page 0.
     */
    public List<GridViewItemInfo> secondItems;

    // 每个设置页面上的GridView中的Adapter
    public SettingItemAdapter firstAdapter;
    public SettingItemAdapter secondAdapter;

    /**
     * Hint views (R.id.hinttable) of pages 0 and 1, which setPageVisibility shows or hides.
     */
    public View firstPage;
    public View secondPage;

    public SettingPageViewAdapter(Context c, int count) {
        context = c;
        pageCount = count;
        settings = SkinManager.getInstance(c);
        backgroundColor = ResourceUtils.getColor(context, R.color.key_setting_background);
        ImeSettingInfo.getInstance(context);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as its key, so comparing identity is
        // enough.
        return view == object;
    }

    // 创建具体页面
    @Override
    public Object instantiateItem(View container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.items_lay, null);
        // setupPage runs before addView, so the grid entries and hint visibility are in place when
        // the page is added.
        setupPage(layout, position);
        ((ViewPager) container).addView(layout);
        return layout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    //生成页面索引及显示元素
    private void setupPage(View pageView, final int index) {
        LinearLayout pageLayout;// The used layout
        GridView pageContent;// The GridView that displays the setting items
        final int skinType = settings.getSkinType();
        pageLayout = (LinearLayout) pageView.findViewById(R.id.items_base);
        // A skin type of -1 or a non-custom skin uses SkinManager's background color at index 7.
        // Otherwise the fixed background color gets skinType as its alpha, so for example 128
        // makes it about half transparent.
        if (skinType == -1 || !settings.isCustomSkin()) {
            pageLayout.setBackgroundColor(settings.getBgColor(7));
        } else {
            pageLayout.setBackgroundColor(backgroundColor);
            pageLayout.getBackground().setAlpha(skinType);
        }
        pageContent = (GridView) pageView.findViewById(R.id.items_gridView1);
        pageContent.setVerticalSpacing(15);
        // The hint view must be recorded before refreshPage, which toggles it.
        if (index == 0) {
            firstPage = pageView.findViewById(R.id.hinttable);
        } else if (index == 1) {
            secondPage = pageView.findViewById(R.id.hinttable);
        }
        setupGrid(index, pageContent);
        // refreshPage reads firstItems, so it relies on page 0 having already been built.
        refreshPage(index);// 刷新页面上的选项
    }


    private void setupGrid(final int index, GridView contentGrid) {
        SettingItemAdapter pageAdapter = null;
        if (index == 0) {
            // Entry order fixes the positions reported to onFirstItemClick. Positions 0 and 5 are
            // the entries whose icons refreshPage swaps.
            firstItems = new ArrayList<GridViewItemInfo>();
            firstItems.add(new GridViewItemInfo(R.drawable.setting_englisharc,
                    context.getString(R.string.wl_english), false));
            firstItems.add(new GridViewItemInfo(R.drawable.setting_setting,
                    context.getString(R.string.title_preferences), false));
            firstItems.add(new GridViewItemInfo(R.drawable.setting_skins,
                    context.getString(R.string.showla_skin), false));         
            firstItems.add(new GridViewItemInfo(R.drawable.setting_icosegapf,
                    context.getString(R.string.phraseTitle), false));
            firstItems.add(new GridViewItemInfo(
                    R.drawable.setting_urldomain_bg,
                    context.getString(R.string.urlTitle), false));
            firstItems.add(new GridViewItemInfo(R.drawable.setting_imeinput,
                    context.getString(R.string.key_sound_option), false));            
            pageAdapter = firstAdapter = new SettingItemAdapter(context,
                    firstItems);
            contentGrid.setAdapter(pageAdapter);
            pageAdapter.setOnItemClickListener(firstItemListener);
        } else if (index == 1) {
            secondItems = new ArrayList<GridViewItemInfo>();
            secondItems.add(new GridViewItemInfo(R.drawable.setting_infothree,
                    context.getString(R.string.help_key), false));
            secondItems.add(new GridViewItemInfo(R.drawable.setting_updateapk, 
                    context.getString(R.string.update_key), false));            
            secondItems.add(new GridViewItemInfo(R.drawable.setting_impinionfour,
                    context.getString(R.string.inti_key), false));            
            pageAdapter = secondAdapter = new SettingItemAdapter(context,
                    secondItems);
            contentGrid.setAdapter(pageAdapter);            
            pageAdapter.setOnItemClickListener(secondItemListener);
        }
    }

    private SettingItemAdapter.OnItemClickListener firstItemListener = new SettingItemAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // Ignores positions outside the first list, and does nothing when no page listener is
            // set.
            if (position >= 0 && position < firstItems.size()) {
                if (pageListener != null)
                    pageListener.onFirstItemClick(position);
            }
        }

    };

    private SettingItemAdapter.OnItemClickListener secondItemListener = new SettingItemAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            if (position >= 0 && position < secondItems.size()) {
                if (pageListener != null)
                    pageListener.onSecondItemClick(position);
            }
        }

    };

    // 根据开关状态设置条目的图标
    private void updateFirstItemIcon(boolean state) {
        // Entry 0's icon follows the traditional Chinese setting.
        firstItems.get(0).setIconResId(
                state ? R.drawable.setting_englishtwo
                        : R.drawable.setting_englisharc);
    }

    private void updateSecondItemIcon(boolean state) {
        // Entry 5 of the first page's list, not the second page's, follows the key hint setting.
        firstItems.get(5).setIconResId(
                state ? R.drawable.keyhintsel
                        : R.drawable.setting_imeinput);
    }

    public void refreshPage(final int index) {
        // Both icon updates run for any index, so even a refresh of page 1 reads firstItems.
        updateFirstItemIcon(SettingActivity.isTraditionalChinese(context));
        final boolean open = SettingActivity.isKeyHintEnabled(context);
        updateSecondItemIcon(open);
        setPageVisibility(open, index);
    }

    public void setPageListener(OnPageActionListener listener) {
        pageListener = listener;
    }

    /**
     * open chooses VISIBLE or GONE for the hint view of page 0 or 1. For example, open false with
     * index 1 hides secondPage, and any other index changes nothing.
     */
    public void setPageVisibility(boolean open, int pageIndex) {
        View v;
        int visibility = View.GONE;
        if (open && pageIndex == 0) {
            v = firstPage;
            visibility = View.VISIBLE;
        } else if (open && pageIndex == 1) {
            v = secondPage;
            visibility = View.VISIBLE;
        } else if (!open && pageIndex == 0) {
            v = firstPage;
        } else if (!open && pageIndex == 1) {
            v = secondPage;
        } else {
            return;
        }
        v.setVisibility(visibility);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, which matches the empty restoreState.
        return null;
    }

    /**
     * Positions are indexes into firstItems or secondItems.
     */
    public interface OnPageActionListener {
        public void onFirstItemClick(int position);

        public void onSecondItemClick(int position);
    }

}
