/*
 * Shows a scrollable grid of symbol icons in an overlay window and reports a picked symbol, with
 * its code point and text, to an OnSymbolListener. The constructor fills parallel per-tab arrays
 * in initFields. initViews then looks up the views, applies skin colors and alpha, wires the
 * listeners and selects the first tab, which loads that tab's icons into the list. Picking an icon
 * plays the key sound and vibrates according to the settings before the callback fires. Scroll
 * reports from the list switch the page buttons between themed and disabled icons, and a settings
 * listener shows or hides the status view.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.widget.ClickTouchListener;
import com.mellarix.framework.widget.CustomScrollView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.KeySoundPlayer;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.emoji.EmojiResources;
import com.mellarix.wubiime.ime.m.BooleanNotifier;
import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;
import com.mellarix.wubiime.ime.widget.VerticalIconListMultiColumn;
import com.mellarix.wubiime.ime.widget.VerticalIconListMultiColumnScrollView;

/**
 * 特殊符号浮窗
 */
public class SymbolPanel extends BaseOverlayWindow {

    /**
     * Callbacks to the host: onSymbolSelected for a picked icon, and onTap, which the hold button
     * sends on press and on each repeat while held.
     */
    public interface OnSymbolListener {

        /**
         * 有一个符号被选中
         *
         * @param iconRes    图标资源ID
         * @param iconEncode 图标编码
         * @param iconString 图标字符
         */
        void onSymbolSelected(int iconRes, int iconEncode, String iconString);

        /**
         * 按住按钮被触发
         */
        void onTap();

    }

    // 图标列表回调
    private VerticalIconListMultiColumn.OnIconSelectedListener iconListener = new VerticalIconListMultiColumn.OnIconSelectedListener() {
        // For each selected icon this plays the sound, then vibrates, then looks up the code and
        // text and calls back. position indexes the rows of currentTab.
        @Override
        public void onIconSelected(int position, int iconRes) {

            ImeSettings settings = ImeSettings.getInstance(context);
            // 播放按键音效
            if (settings.isSoundEnabled()) {
                // The stored volume is passed straight through as the playback scale.
                float scale = settings.getKeySoundVolume();
                KeySoundPlayer.getInstance(context).playKeySound(scale);
            }

            applyStoredSetting(context);

            // 超出范围时编码为 0，字符为 null
            int iconEncode = 0;
            String iconText = null;
            // The code and string arrays are bounds-checked separately because they come from
            // different sources and may differ in length. For example, with 100 code points and 90
            // strings, position 95 yields a code but a null string, and position -1 yields 0 and
            // null.
            if (position >= 0 && position < symbolEncodes[currentTab].length) {
                iconEncode = symbolEncodes[currentTab][position];
            }
            if (position >= 0 && position < symbols[currentTab].length) {
                iconText = symbols[currentTab][position];
            }

            log("position = " + position + ", iconResid = " + iconRes
                    + ", iconEncode = " + iconEncode + ", iconString = " + iconText);
            // With no listener set, a selection still produces sound, vibration and a log line,
            // but no callback.
            if (symbolListener != null) {
                symbolListener.onSymbolSelected(iconRes, iconEncode, iconText);
            }
        }
    };

    // tab
    private HorizontalScrollView tabScroll;
    private LinearLayout tabLayout;

    // 图标列表
    private VerticalIconListMultiColumnScrollView iconList;

    // 线条
    private View[] stripes;

    // action button
    private ImageButton closeButton;
    private ImageButton holdButton;
    private ImageButton pageDownButton;
    private ImageButton pageUpButton;
    private LinearLayout tabsContainer;
    private LinearLayout symbolTab;
    // tab
    private LinearLayout[] tabs;
    private View statusView;
    private View bottomBar;

    private OnSymbolListener symbolListener;

    /**
     * Holds the last scrollable state reported by scrollEnableListener. It decides whether the up
     * button is enabled in initViews and when the list reaches the top.
     */
    private boolean atTop;
    private Resources resources;

    // 自定义样式
    private SkinManager themeConfig;

    // 强调色
    private int accentColor;
    /**
     * currentTab indexes the first dimension of the three parallel arrays below. Each holds one
     * tab, and within a row the icon resource, code point and display string share the same
     * position.
     */
    private int currentTab;// 当前选中标签
    private int[][] symbolCodes;
    private int[][] symbolEncodes;
    private String[][] symbols;

    /**
     * initFields must run before initViews, which reads themeConfig, accentColor, tabs and
     * symbolCodes. The listener fields are assigned by their initializers after super() returns,
     * before either call.
     */
    public SymbolPanel(Context context, View anchor, int widthSpec, int heightSpec) {
        super(context, anchor, widthSpec, heightSpec);

        initFields();
        initViews();
    }

    // tab click listener
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        // Handles the single tab, the close button and both page buttons. btn_up pages through
        // nextPage and btn_down through previousPage.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tab_symbol:
                    selectTab(0);
                    break;

                case R.id.btn_close:
                    dismiss();
                    break;

                case R.id.btn_up:
                    iconList.nextPage();
                    break;

                case R.id.btn_down:
                    iconList.previousPage();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * During a scroll both page buttons are enabled. At the top the down button is disabled and
     * the up button follows atTop. At the bottom the up button is disabled and the down button is
     * enabled.
     */
    private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener() {
        @Override
        public void onScrolled(int scrollY) {
            log("onScroll scrollY = " + scrollY);
            updateLeftButton(true);
            updateRightButton(true);
        }

        @Override
        public void onReachTop() {
            log("onScrollToTop");
            updateLeftButton(false);
            updateRightButton(atTop);
        }

        @Override
        public void onReachBottom() {
            log("onScrollToBottom");
            updateLeftButton(true);
            updateRightButton(false);
        }
    };

    // 文字列表是否能够滚动监听
    private CustomScrollView.OnScrollableChangedListener scrollEnableListener = new CustomScrollView.OnScrollableChangedListener() {
        @Override
        public void onScrollableChanged(boolean scrollable) {
            // Skipping an unchanged value avoids rebuilding the up-button drawable on every
            // report.
            if (atTop == scrollable) {
                // 状态没有改变，不需要重新更新按钮
                return;
            }

            atTop = scrollable;
            updateRightButton(atTop);
        }
    };

    // 按住按钮监听
    private ClickTouchListener touchListener = new ClickTouchListener() {

        // A press and every repeat while held each send onTap. The repeat count is not passed on.
        @Override
        protected void onPress(View view) {
            if (symbolListener != null) {
                symbolListener.onTap();
            }
        }

        @Override
        protected void onRepeat(View view, int count) {
            if (symbolListener != null) {
                symbolListener.onTap();
            }
        }
    };

    // 设置监听器
    private BooleanNotifier.BooleanListener settingsListener = new BooleanNotifier.BooleanListener() {
        @Override
        public void onChanged(boolean value) {
            // Notified through addVisibilityListener. It relies on statusView, which initViews assigns
            // before registering.
            setStatusVisible(value);
        }
    };

    /**
     * Does nothing before symbolCodes is built or when index is out of range, so an invalid index
     * leaves the current tab and the buttons untouched.
     */
    private void selectTab(int index) {
        if (symbolCodes == null) {
            // symbol codes 还没初始化好
            return;
        }
        if (index >= 0 && index < symbolCodes.length) {
            // 选择该 tab
            tabs[currentTab].setEnabled(true);
            tabs[index].setEnabled(false);
            currentTab = index;

            // 切换图标集
            iconList.setTextList(symbolCodes[index]);
        } else {
            return;
        }

        // After a valid switch the down button starts disabled.
        updateLeftButton(false);
    }

    /**
     * 设置开启时，使用设置中保存的值
     *
     * @param context the context to use
     */
    private void applyStoredSetting(Context context) {
        // A null settings instance skips vibration entirely.
        ImeSettings settings = ImeSettings.getInstance(context);
        // Applies the stored value only when key vibration is on. vibrate further skips a null
        // context and values of 0 or less.
        if (settings != null) {
            if (settings.isKeyVibrateEnabled()) {
                int value = settings.getKeyVibrateTime();
                vibrate(context, value);
            }
        }
    }

    private void vibrate(Context context, int value) {
        if (context == null) {
            return;
        }
        // Durations of zero or less are skipped, so a stored time of 0 gives no vibration.
        if (value > 0) {
            DisplayUtils.vibrate(context, value);
        }
    }

    /**
     * When enabled, the button shows an icon built from the theme; when disabled, it shows a fixed
     * grey resource. setEnabled makes a disabled View stop receiving clicks, so the icon and the
     * click behavior change together.
     */
    private void updateLeftButton(boolean enable) {
        if (enable) {
            Drawable iconLeft = themeConfig.createDrawableFromResource(
                    R.drawable.ic_arrow_downward_grey600_24dp,
                    5);
            pageDownButton.setImageDrawable(iconLeft);
        } else {
            pageDownButton.setImageResource(R.drawable.ic_arrow_downward_grey600_disabled_24dp);
        }
        pageDownButton.setEnabled(enable);
    }

    private void updateRightButton(boolean enable) {
        if (enable) {
            Drawable iconLeft = themeConfig.createDrawableFromResource(
                    R.drawable.ic_arrow_upward_grey600_24dp,
                    5);
            pageUpButton.setImageDrawable(iconLeft);
        } else {
            pageUpButton.setImageResource(R.drawable.ic_arrow_upward_grey600_disabled_24dp);
        }
        pageUpButton.setEnabled(enable);
    }

    /**
     * Registers only when ImeSettings returns an instance.
     */
    private void registerListener() {
        ImeSettings settings = ImeSettings.getInstance(context);
        if (settings != null) {
            settings.addVisibilityListener(settingsListener);
        }
    }

    /**
     * Each call builds a new ColorDrawable from the theme and passes it as both the focus and the
     * normal state, so no two calls share the same color drawable.
     */
    private Drawable createBackground() {
        // 处理主题
        Drawable focus = new ColorDrawable(themeConfig.getBgColor(13));
        Drawable normal = focus;
        return BitmapUtils.createButtonBackground(context, null, focus, normal);
    }

    /**
     * Sets up one tab. Its icon resources and code points come from EmojiResources and its strings
     * from the symbol_base array, all sharing position indexes.
     */
    private void initFields() {
        resources = context.getResources();

        atTop = false;
        themeConfig = SkinManager.getInstance(context);

        // tab
        currentTab = 0;
        symbolCodes = new int[1][];
        symbolCodes[0] = EmojiResources.keyIconResIds;
        symbolEncodes = new int[1][];
        symbolEncodes[0] = EmojiResources.emojiCodePoints;
        symbols = new String[1][];
        symbols[0] = resources.getStringArray(R.array.symbol_base);

        // tabs
        tabs = new LinearLayout[1];

        // Used as the background for skinned lists, tabs and bars, with its alpha then set from
        // skinType.
        accentColor = ResourceUtils.getColor(context, R.color.transparent_primary);
    }

    /**
     * Under a custom skin, a skinType other than -1 is used as the alpha for several backgrounds.
     * Drawable.setAlpha takes values from 0 to 255.
     */
    private void initViews() {
        // 自定义样式时用作背景透明度
        int skinType = themeConfig.getSkinType();

        // 标签
        tabLayout = (LinearLayout) contentView.findViewById(R.id.layout_tabs_top);
        // 内容区域背景
        Bitmap bitmap = themeConfig.getBackgroundBitmap();
        // The skin's bitmap replaces the plain tab background only when both a bitmap exists and
        // the skin is custom.
        if (bitmap != null && themeConfig.isCustomSkin()) {
            // 使用主题背景图
            tabLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            // 使用纯色背景
            tabLayout.setBackgroundColor(themeConfig.getBgColor(7));
        }

        // 图标列表
        iconList = (VerticalIconListMultiColumnScrollView) contentView.findViewById(R.id.symbol_grid);
        iconList.setVerticalIconListMultiColumnListener(iconListener);
        iconList.setScrollListener(scrollListener);
        iconList.setHightLightColor(themeConfig.getBgColor(10));
        iconList.setEnableScrollListener(scrollEnableListener);
        // 自定义图标文字键背景
        if (skinType != -1 && themeConfig.isCustomSkin()) {
            iconList.setBackgroundColor(accentColor);
            // setBackgroundColor has just installed a color drawable, so getBackground returns
            // that drawable for the alpha change.
            iconList.getBackground().setAlpha(skinType);
        } else {
            iconList.setBackgroundColor(themeConfig.getBgColor(9));
        }
        // 自定义滚动条
        iconList.setScrollBarEnable(true);
        iconList.setThumbDrawable(themeConfig.getScrollbarDrawable(2));

        tabsContainer = (LinearLayout) contentView.findViewById(R.id.layout_bottom_tabs);
        // 自定义标签键背景
        if (skinType != -1 && themeConfig.isCustomSkin()) {
            tabsContainer.setBackgroundColor(accentColor);
            tabsContainer.getBackground().setAlpha(skinType);
        }

        // 关闭按钮
        closeButton = (ImageButton) contentView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(tabClickListener);
        Drawable closeIcon = themeConfig.createDrawableFromResource(R.drawable.ic_close_grey600_24dp, 5);
        closeButton.setImageDrawable(closeIcon);
        closeButton.setBackgroundDrawable(createBackground());

        // 按住按钮
        holdButton = (ImageButton) contentView.findViewById(R.id.btn_hold);
        holdButton.setOnTouchListener(touchListener);
        Drawable moveIcon = themeConfig.createDrawableFromResource(R.drawable.ic_move_key_grey600_24dp, 5);
        holdButton.setImageDrawable(moveIcon);
        holdButton.setBackgroundDrawable(createBackground());

        pageDownButton = (ImageButton) contentView.findViewById(R.id.btn_down);
        pageDownButton.setOnClickListener(tabClickListener);
        pageDownButton.setBackgroundDrawable(createBackground());
        pageUpButton = (ImageButton) contentView.findViewById(R.id.btn_up);
        pageUpButton.setOnClickListener(tabClickListener);
        pageUpButton.setBackgroundDrawable(createBackground());

        // atTop is false from initFields unless scrollEnableListener has already reported. In that
        // case the up button starts disabled until the list reports that it can scroll.
        if (atTop) {
            updateRightButton(true);
        } else {
            updateRightButton(false);
        }

        bottomBar = contentView.findViewById(R.id.layout_bottom_bar);
        // The local divider variable is reused further down for the stripe drawable.
        Drawable divider = themeConfig.getEmojiPopDivider();
        if (divider != null) {
            bottomBar.setBackgroundDrawable(divider);
        }
        // 自定义标签键背景
        if (skinType != -1 && themeConfig.isCustomSkin()) {
            bottomBar.getBackground().setAlpha(skinType);
        }

        // 线条
        stripes = new View[3];
        stripes[0] = contentView.findViewById(R.id.iconStrip0);
        stripes[1] = contentView.findViewById(R.id.iconStrip1);
        stripes[2] = contentView.findViewById(R.id.iconStrip2);
        divider = themeConfig.getSymbolButtonDivider();
        // Without a stripe divider drawable, the stripes keep their layout backgrounds and no
        // alpha is applied to them.
        if (divider != null) {
            for (int i = 0; i < stripes.length; i++) {
                // 修改分割线
                stripes[i].setBackgroundDrawable(divider);
                // 如果是自定义背景，根据透明度调整背景色
                if (skinType != -1 && themeConfig.isCustomSkin()) {
                    stripes[i].getBackground().setAlpha(skinType);
                }
            }
        }

        // 标签
        tabScroll = (HorizontalScrollView) contentView.findViewById(R.id.tab_scrollbar);
        tabScroll.setBackgroundColor(themeConfig.getBgColor(11));
        // 自定义标签背景
        if (skinType != -1 && themeConfig.isCustomSkin()) {
            tabScroll.getBackground().setAlpha(skinType);
        }

        symbolTab = (LinearLayout) contentView.findViewById(R.id.tab_symbol);
        symbolTab.setOnClickListener(tabClickListener);
        // 自定义标签背景
        if (skinType != -1 && themeConfig.isCustomSkin()) {
            symbolTab.setBackgroundColor(accentColor);
            tabScroll.getBackground().setAlpha(skinType);
        } else {
            symbolTab.setBackgroundColor(themeConfig.getBgColor(12));
        }
        // selectTab enables and disables entries of tabs, so the single tab view must be stored
        // here before selectTab(0) runs.
        tabs[0] = symbolTab;
        // 自定义标签背景
        if (skinType != -1 && themeConfig.isCustomSkin()) {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setBackgroundColor(accentColor);
                tabs[i].getBackground().setAlpha(skinType);
            }
        }

        // 状态栏
        statusView = contentView.findViewById(R.id.ll_status);
        // statusView is assigned before registerListener is called, since settingsListener writes
        // to it on each change.
        setStatusVisible(ImeSettings.getInstance(context).isAutoCandidate());

        // listener
        registerListener();

        // 加载图标集
        selectTab(0);// 选择第一个标签
    }

    /**
     * Register a callback to be invoked when value been selected
     *
     * @param listener the callback that will run
     */
    public void setSymbolListener(OnSymbolListener listener) {
        symbolListener = listener;
    }

    public void setStatusVisible(boolean show) {
        // GONE removes the status view from the layout, so the panel closes up the space.
        statusView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the layout_ attributes on its root are not
        // applied here.
        return inflater.inflate(R.layout.keyboard_view_popup, null);
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        // Resets the icon list before each showing.
        iconList.reset();
    }

}
