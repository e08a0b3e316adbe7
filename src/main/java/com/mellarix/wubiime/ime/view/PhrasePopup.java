/*
 * Shows a popup symbol picker over the keyboard. A list of category names on one side picks which
 * of 17 word groups fills a multi-column scrolling grid. Tapping a grid item reports the text to
 * the listener, plays the key sound and vibration, and adds the text to the recent group (group
 * 0), which is saved through the migrator. The popup then closes unless it is expanded. The
 * constructor calls initData before initViews because the views read the theme, phrases and
 * groups. Scroll callbacks from the grid then keep the scroll buttons' enabled state in step with
 * the shared scrollEnabled flag.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.widget.ClickTouchListener;
import com.mellarix.framework.widget.CustomScrollView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.data.LegacyDataMigrator;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.KeySoundPlayer;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.m.BooleanNotifier;
import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;
import com.mellarix.wubiime.ime.widget.VScrollTextListView;
import com.mellarix.wubiime.ime.widget.VerticalTextListMultiColumn;
import com.mellarix.wubiime.ime.widget.VerticalTextListMultiColumnScrollView;

/**
 * Builds its content from ime_symbol_popup; the settings visibility listener and the grid's scroll
 * callbacks update it while it is shown.
 */
public class PhrasePopup extends BaseOverlayWindow {

    private OnWordSelectedListener listener;
    private SkinManager theme;
    private ImageButton closeButton;
    private ImageButton clearButton;
    private ImageButton toggleButton;
    private ImageButton scrollTopButton;
    private ImageButton scrollBottomButton;
    /**
     * The last scrollability the grid reported. It starts false, is changed only by
     * scrollEnabledListener, and is read by initViews and onReachTop to set the scroll-top button.
     */
    private boolean scrollEnabled;

    private VerticalTextListMultiColumnScrollView multiColumnView;
    private VScrollTextListView phraseList;
    /**
     * Indexed in step with the category names in phrases: tapping category row N shows
     * wordGroups[N].
     */
    private String[][] wordGroups;
    private String[] phrases;
    private int selectedGroup;
    /**
     * When true, picking a grid item leaves the popup open so several items can be entered in a
     * row.
     */
    private boolean expanded;

    private LinearLayout rootLayout;
    private View placeholderView;
    private View[] dividers;
    private Resources resources;

    /**
     * Holds the persisted recent-word list that backs group 0.
     */
    private LegacyDataMigrator migrator;

    /**
     * Receives picked text and clear requests; both are ignored while no listener is set.
     */
    public interface OnWordSelectedListener {
        public void onTextSelected(String text);
        public void onClearRequested();
    }

    /**
     * initData must run first: initViews reads theme, phrases and wordGroups, and would fail on
     * nulls otherwise.
     */
    public PhrasePopup(Context context, View anchorView, int width, int height) {
        super(context, anchorView, width, height);
        initData();
        initViews();
    }

    /**
     * Passes the stored value to DisplayUtils.vibrate only when isKeyVibrateEnabled is on.
     * vibrate then skips a null context and any value of zero or below.
     */
    private void vibrateIfEnabled(Context context) {
        ImeSettings settings = ImeSettings.getInstance(context);
        if (settings != null && settings.isKeyVibrateEnabled()) {
            int vibrateTime = settings.getKeyVibrateTime();
            vibrate(context, vibrateTime);
        }
    }

    private void vibrate(Context context, int ms) {
        if (context != null && ms > 0) {
            DisplayUtils.vibrate(context, ms);
        }
    }

    /**
     * Indices outside 0..16 are ignored without change. A new list always disables the
     * scroll-bottom button until a scroll callback re-enables it.
     */
    private void showGroup(int groupIndex) {
        if (wordGroups == null || groupIndex < 0 || groupIndex >= wordGroups.length) {
            return;
        }
        selectedGroup = groupIndex;
        multiColumnView.setTextList(wordGroups[selectedGroup]);
        updateScrollBottomButton(false);
    }

    /**
     * Only group 0 is updated here. The grid keeps showing its current list until showGroup next
     * passes group 0 to it.
     */
    private void rememberWord(String word) {
        if (word == null) {
            return;
        }
        migrator.addRecentWord(word);
        wordGroups[0] = migrator.getRecentWords();
    }

    /**
     * The enabled state uses a theme-built drawable and the disabled state a plain resource.
     * setEnabled(false) also stops the click listener from firing.
     */
    private void updateScrollBottomButton(boolean enabled) {
        if (enabled) {
            Drawable enabledDrawable = theme.createDrawableFromResource(R.drawable.symbol_btn_scroll_bottom_enable, 1);
            scrollBottomButton.setImageDrawable(enabledDrawable);
        } else {
            scrollBottomButton.setImageResource(R.drawable.symbol_btn_scroll_bottom_disable);
        }
        scrollBottomButton.setEnabled(enabled);
    }

    private void updateScrollTopButton(boolean enabled) {
        if (enabled) {
            Drawable enabledDrawable = theme.createDrawableFromResource(R.drawable.symbol_btn_scroll_top_enable, 1);
            scrollTopButton.setImageDrawable(enabledDrawable);
        } else {
            scrollTopButton.setImageResource(R.drawable.symbol_btn_scroll_top_disable);
        }
        scrollTopButton.setEnabled(enabled);
    }

    /**
     * If there are no settings, the placeholder keeps its initial visibility and never follows
     * later changes.
     */
    private void registerImeListener() {
        ImeSettings settings = ImeSettings.getInstance(context);
        if (settings != null) {
            settings.addVisibilityListener(imeListener);
        }
    }

    /**
     * Each call builds a new ColorDrawable from background color 6, so each of the five buttons
     * gets its own instance. The same drawable is passed for both background arguments.
     */
    private Drawable createButtonBackground() {
        ColorDrawable background = new ColorDrawable(theme.getBgColor(6));
        return BitmapUtils.createButtonBackground(context, null, background, background);
    }

    /**
     * Loads the category names, then the recent words, then every group from string-array
     * resources.
     */
    private void initData() {
        expanded = false;
        resources = context.getResources();
        scrollEnabled = false;
        theme = SkinManager.getInstance(context);
        selectedGroup = 0;
        migrator = new LegacyDataMigrator(context);

        phrases = resources.getStringArray(R.array.phrase_symbols_names);
        String[] recentWords = migrator.getRecentWords();

        // When nothing is stored (null or empty), the default recent list is loaded and written
        // back, so the next getRecentWords returns it.
        if (recentWords == null || recentWords.length <= 0) {
            recentWords = resources.getStringArray(R.array.phrase_symbols_recent_words);
            migrator.setRecentWords(recentWords);
        }

        // Group 0 holds the recently used entries
        wordGroups = new String[17][];
        wordGroups[0] = recentWords;
        wordGroups[1] = resources.getStringArray(R.array.phrase_symbols_common);
        wordGroups[2] = resources.getStringArray(R.array.phrase_symbols_figure);
        wordGroups[3] = resources.getStringArray(R.array.phrase_symbols_chinese);
        wordGroups[4] = resources.getStringArray(R.array.phrase_symbols_japanese);
        wordGroups[5] = resources.getStringArray(R.array.phrase_symbols_korean);
        wordGroups[6] = resources.getStringArray(R.array.phrase_symbols_smiley);
        wordGroups[7] = resources.getStringArray(R.array.phrase_symbols_action);
        wordGroups[8] = resources.getStringArray(R.array.phrase_symbols_music);
        wordGroups[9] = resources.getStringArray(R.array.phrase_symbols_chart);
        wordGroups[10] = resources.getStringArray(R.array.phrase_symbols_arrow);
        wordGroups[11] = resources.getStringArray(R.array.phrase_symbols_math);
        wordGroups[12] = resources.getStringArray(R.array.phrase_symbols_other);
        wordGroups[13] = resources.getStringArray(R.array.phrase_symbols_weather);
        wordGroups[14] = resources.getStringArray(R.array.phrase_symbols_favorite);
        wordGroups[15] = resources.getStringArray(R.array.phrase_symbols_mahem);
        wordGroups[16] = resources.getStringArray(R.array.phrase_symbols_quotes);
    }

    /**
     * Styles the grid, the buttons, the dividers and the category list from the current skin, then
     * sets the placeholder from the auto-candidate setting.
     */
    private void initViews() {
        rootLayout = (LinearLayout) contentView.findViewById(R.id.root_layout);
        Bitmap portraitBg = theme.loadPortraitBitmap();
        boolean hasPortraitBg = portraitBg != null && theme.isCustomSkin();

        // A portrait bitmap is used only for a custom skin. Otherwise background color 1 fills the
        // root.
        if (hasPortraitBg) {
            rootLayout.setBackgroundDrawable(new BitmapDrawable(portraitBg));
        } else {
            rootLayout.setBackgroundColor(theme.getBgColor(1));
        }

        // Alpha applied to the backgrounds, -1 when none
        int skinType = theme.getSkinType();
        multiColumnView = (VerticalTextListMultiColumnScrollView) contentView.findViewById(R.id.symbol_multi_column_wrap_view);
        multiColumnView.setHorizontalDividerDrawable(theme.getSymbolHorizontalDivider());
        multiColumnView.setVerticalDividerDrawable(theme.getSymbolVerticalDivider());
        multiColumnView.setTextSize(ResourceUtils.getDimensionPixelSize(context, R.dimen.popup_symbol_text_size));
        multiColumnView.setTextLeftPadding(ResourceUtils.getDimensionPixelSize(context, R.dimen.popup_symbol_text_left_padding));
        multiColumnView.setTextRightPadding(ResourceUtils.getDimensionPixelSize(context, R.dimen.popup_phrase_text_right_padding));
        multiColumnView.setVerticalTextListMultiColumnListenerListener(columnListener);
        multiColumnView.setScrollListener(scrollListener);
        multiColumnView.setHightLightColor(theme.getBgColor(3));
        multiColumnView.setEnableScrollListener(scrollEnabledListener);
        multiColumnView.setTextColor(theme.getTextColor(0));
        multiColumnView.setTextColorSelected(theme.getTextColor(1));
        multiColumnView.setBackgroundColor(theme.getBgColor(2));

        Typeface typeface = theme.getTypeface();
        if (typeface != null) {
            multiColumnView.setTypeface(typeface);
        }
        // The grid's background and the view itself both receive the alpha, so a skin value of,
        // say, 128 makes both about half transparent.
        if (skinType != -1) {
            multiColumnView.getBackground().setAlpha(skinType);
            multiColumnView.setAlpha(skinType);
        }

        multiColumnView.setScrollBarEnable(true);
        multiColumnView.setThumbDrawable(theme.getScrollbarDrawable(1));

        closeButton = (ImageButton) contentView.findViewById(R.id.symbol_window_close_btn);
        closeButton.setOnClickListener(buttonClickListener);
        Drawable closeIcon = theme.createDrawableFromResource(R.drawable.back, 1);
        closeButton.setImageDrawable(closeIcon);
        closeButton.setBackgroundDrawable(createButtonBackground());

        clearButton = (ImageButton) contentView.findViewById(R.id.symbol_window_delete_btn);
        clearButton.setOnTouchListener(touchListener);
        Drawable deleteIcon = theme.createDrawableFromResource(R.drawable.delete, 1);
        clearButton.setImageDrawable(deleteIcon);
        clearButton.setBackgroundDrawable(createButtonBackground());

        scrollBottomButton = (ImageButton) contentView.findViewById(R.id.symbol_window_scroll_bottom_btn);
        scrollBottomButton.setOnClickListener(buttonClickListener);
        scrollBottomButton.setBackgroundDrawable(createButtonBackground());

        scrollTopButton = (ImageButton) contentView.findViewById(R.id.symbol_window_scroll_top_btn);
        scrollTopButton.setOnClickListener(buttonClickListener);
        scrollTopButton.setBackgroundDrawable(createButtonBackground());

        toggleButton = (ImageButton) contentView.findViewById(R.id.symbol_window_expand_btn);
        toggleButton.setOnClickListener(buttonClickListener);
        Drawable expandIcon = theme.createDrawableFromResource(R.drawable.symbol_expand_btn, 1);
        toggleButton.setImageDrawable(expandIcon);
        toggleButton.setBackgroundDrawable(createButtonBackground());

        dividers = new View[4];
        dividers[0] = contentView.findViewById(R.id.symbol_button_divider_1);
        dividers[1] = contentView.findViewById(R.id.symbol_button_divider_2);
        dividers[2] = contentView.findViewById(R.id.symbol_button_divider_3);
        dividers[3] = contentView.findViewById(R.id.symbol_button_divider_4);

        Drawable dividerDrawable = theme.getSymbolButtonDivider();
        if (dividerDrawable != null) {
            // Dividers keep their layout look when the skin gives no divider drawable; the alpha
            // step is then skipped too.
            for (int i = 0; i < dividers.length; i++) {
                dividers[i].setBackgroundDrawable(dividerDrawable);
                if (skinType != -1) {
                    dividers[i].getBackground().setAlpha(skinType);
                }
            }
        }

        // scrollEnabled is still false from initData here, so the top button starts disabled until
        // the grid reports it can scroll.
        if (scrollEnabled) {
            updateScrollTopButton(true);
        } else {
            updateScrollTopButton(false);
        }

        // With no category names, phraseList and placeholderView stay unset.
        if (phrases != null && phrases.length > 0) {
            phraseList = (VScrollTextListView) contentView.findViewById(R.id.symbol_text_scroll_list_view);
            phraseList.setTextList(phrases);
            phraseList.setListener(phraseClickListener);
            phraseList.setTextFontSize(ResourceUtils.getDimensionPixelSize(context, R.dimen.popup_phrase_text_size));
            phraseList.setTextPadding(ResourceUtils.getDimensionPixelSize(context, R.dimen.popup_phrase_text_padding));
            phraseList.setNormalTextColor(theme.getTextColor(2));
            phraseList.setSelectedTextColor(theme.getTextColor(3));

            // Background color 4 becomes the list background and color 5 the highlight. Under a
            // skin alpha, both are first blended with it.
            int highlightedBg = theme.getBgColor(4);
            int normalBg = theme.getBgColor(5);
            phraseList.setDividerDrawable(theme.getSymbolHorizontalDivider());

            if (skinType != -1) {
                phraseList.setBackgroundColor(BitmapUtils.applyAlpha(highlightedBg, skinType));
                phraseList.setHightLightColor(BitmapUtils.applyAlpha(normalBg, skinType));
            } else {
                phraseList.setBackgroundColor(highlightedBg);
                phraseList.setHightLightColor(normalBg);
            }

            if (typeface != null) {
                phraseList.setTypeface(typeface);
            }

            placeholderView = contentView.findViewById(R.id.symbol_placeholder_view);
        }

        // Takes the current auto-candidate value for the first placeholder state. The listener
        // registered next keeps it in step afterwards.
        boolean showCandidate = ImeSettings.getInstance(context).isAutoCandidate();
        registerImeListener();
        setPlaceholderVisible(showCandidate);
    }

    /**
     * Public entry for choosing a category from outside, checked against the same 0..16 range as
     * showGroup.
     */
    public void selectGroup(int groupIndex) {
        if (wordGroups == null || groupIndex < 0 || groupIndex >= wordGroups.length) {
            return;
        }
        showGroup(groupIndex);
        // Keeps the category list's highlighted row matched to the shown group. For example,
        // selectGroup(3) shows wordGroups[3] and highlights row 3.
        phraseList.setSelectedItem(selectedGroup);
    }

    public void setListener(OnWordSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the placeholder with GONE, so it takes no space in the layout when hidden.
     */
    public void setPlaceholderVisible(boolean visible) {
        placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.ime_symbol_popup, null);
    }

    /**
     * The grid's scroll is reset on every dismissal, so reopening starts from its initial offset
     * and not where the user left it.
     */
    @Override
    protected void onDismiss() {
        super.onDismiss();
        multiColumnView.resetScroll();
    }

    /**
     * Handles a tap in the grid in a fixed order: report the text, give sound and vibration
     * feedback, record the word, and close unless expanded.
     */
    private VerticalTextListMultiColumn.OnItemClickListener columnListener =
            new VerticalTextListMultiColumn.OnItemClickListener() {
        @Override
        public void onItemClick(int position, String text) {
            log("position = " + position + ", text = " + text);

            if (listener != null) {
                listener.onTextSelected(text);
            }

            // Sound plays only when the setting is on, at the stored key volume.
            ImeSettings settings = ImeSettings.getInstance(context);
            boolean soundOn = settings.isSoundEnabled();
            if (soundOn) {
                float volume = settings.getKeySoundVolume();
                KeySoundPlayer.getInstance(context).playKeySound(volume);
            }

            vibrateIfEnabled(context);
            // Recording happens after the listener gets the text, so the recent list changes even
            // if the listener shows something else.
            rememberWord(text);

            // In expanded mode, the popup stays up for more picks; otherwise each pick closes it.
            if (!expanded) {
                dismiss();
            }
        }
    };

    /**
     * Dispatches by view id. The close, expand, scroll-top and scroll-bottom buttons share this
     * one listener.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.symbol_window_close_btn:
                    dismiss();
                    break;

                // Flips expanded and swaps the icon: the collapse icon while expanded, the expand
                // icon otherwise.
                case R.id.symbol_window_expand_btn:
                    Drawable icon;
                    if (expanded) {
                        expanded = false;
                        icon = theme.createDrawableFromResource(R.drawable.symbol_expand_btn, 1);
                        toggleButton.setImageDrawable(icon);
                    } else {
                        expanded = true;
                        icon = theme.createDrawableFromResource(R.drawable.symbol_collapse_btn, 1);
                        toggleButton.setImageDrawable(icon);
                    }
                    break;

                // The scroll-top button calls alignScrollWithMaxRange and the scroll-bottom button
                // calls alignScroll on the grid.
                case R.id.symbol_window_scroll_top_btn:
                    multiColumnView.alignScrollWithMaxRange();
                    break;

                case R.id.symbol_window_scroll_bottom_btn:
                    multiColumnView.alignScroll();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Maps a tapped category row straight to the group with the same index.
     */
    private VScrollTextListView.VScrollItemClickListener phraseClickListener = new VScrollTextListView.VScrollItemClickListener() {
        @Override
        public void onItemClick(int position) {
            log("onItemClick position = " + position);

            // Positions past the end of phrases are dropped here. Positions beyond the 17 groups
            // are dropped again inside showGroup.
            if (phrases != null && position >= 0 && position < phrases.length) {
                showGroup(position);
            }
        }
    };

    /**
     * Sets which scroll buttons are usable from the grid's position: both in mid-scroll, only
     * bottom at the bottom edge, and at the top edge bottom off with top following scrollEnabled.
     */
    private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener() {
        @Override
        public void onReachBottom() {
            log("onScrollToBottom");
            updateScrollBottomButton(true);
            updateScrollTopButton(false);
        }

        @Override
        public void onScrolled(int scrollY) {
            updateScrollBottomButton(true);
            updateScrollTopButton(true);
        }

        // At the top, the top button is enabled only if the content can scroll at all. A list that
        // fits without scrolling leaves both buttons disabled.
        @Override
        public void onReachTop() {
            log("onScrollToTop");
            updateScrollBottomButton(false);
            updateScrollTopButton(scrollEnabled);
        }
    };

    /**
     * Receives changes in whether the grid's content is long enough to scroll.
     */
    private CustomScrollView.OnScrollableChangedListener scrollEnabledListener = new CustomScrollView.OnScrollableChangedListener() {
        @Override
        public void onScrollableChanged(boolean scrollable) {
            // Unchanged reports return early, so the button drawable is not rebuilt for nothing.
            if (scrollEnabled == scrollable) {
                return;
            }
            scrollEnabled = scrollable;
            updateScrollTopButton(scrollEnabled);
        }
    };

    /**
     * The clear button uses touches instead of clicks. Both the single-click and the repeat
     * callbacks send one clear request each, so holding the button keeps clearing.
     */
    private ClickTouchListener touchListener = new ClickTouchListener() {
        @Override
        protected void onRepeatClick(View v, int interval) {
            if (listener != null) {
                listener.onClearRequested();
            }
        }

        @Override
        protected void onSingleClick(View v) {
            if (listener != null) {
                listener.onClearRequested();
            }
        }
    };

    /**
     * Follows the settings value reported through addVisibilityListener and shows or hides the
     * placeholder to match.
     */
    private BooleanNotifier.BooleanListener imeListener = new BooleanNotifier.BooleanListener() {
        @Override
        public void onChanged(boolean newValue) {
            setPlaceholderVisible(newValue);
        }
    };

    /**
     * Returns to non-expanded mode and the expand icon without dismissing. The next grid pick then
     * closes the popup again.
     */
    public void collapse() {
        expanded = false;
        Drawable downIcon = theme.createDrawableFromResource(R.drawable.symbol_expand_btn, 1);
        toggleButton.setImageDrawable(downIcon);
    }
}
