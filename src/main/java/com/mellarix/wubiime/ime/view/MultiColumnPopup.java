/*
 * An overlay window that shows a scrollable multi-column text list, with close, drag and two
 * paging buttons in its header, all coloured from SkinManager. The scroll view reports its
 * position and whether it can scroll; these callbacks change the icons and enabled state of the
 * paging buttons. isScrolled remembers whether the content is scrollable, which decides if page-up
 * is available when the list is at the top. A tap on an item goes to
 * MultiColumnListener.onColumnSelected, and clicks or long presses on the drag button call
 * onClose. A loading view follows ImeSettings.isAutoCandidate, both at creation and later through
 * a registered listener.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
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
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.widget.ClickTouchListener;
import com.mellarix.framework.widget.CustomScrollView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.m.BooleanNotifier;
import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;
import com.mellarix.wubiime.ime.widget.VerticalTextListMultiColumn;
import com.mellarix.wubiime.ime.widget.VerticalTextListMultiColumnScrollView;

public class MultiColumnPopup extends BaseOverlayWindow {
    private LinearLayout backgroundLayout;
    private VerticalTextListMultiColumnScrollView columnScrollView;
    private ImageButton closeButton;
    private ImageButton dragButton;
    private ImageButton pageUpButton;
    private ImageButton pageDownButton;
    /**
     * Three divider views between the header buttons, indexed in the order of the
     * dialog_dividing_line ids.
     */
    private View[] dividerViews;

    private View loadingView;
    private MultiColumnListener listener;
    /**
     * Last scrollability reported by the scroll view; it starts false and decides whether page-up
     * stays enabled when the list is at the top.
     */
    private boolean isScrolled;

    private SkinManager themeConfig;

    public MultiColumnPopup(Context context, View parent, int height, int hint) {
        super(context, parent, height, hint);

        initFields();
        initViews();
    }

    /**
     * Despite its name, this method drives pageDownButton: enabled with the themed selector icon,
     * or disabled with the static disabled image.
     */
    private void updateLeftButton(boolean isScrolling) {
        if (isScrolling) {
            Drawable b = themeConfig.createDrawableFromResource(R.drawable.v5_undo_selector, 1);
            pageDownButton.setImageDrawable(b);
        } else {
            pageDownButton.setImageResource(R.drawable.v5_undo_disable);
        }
        pageDownButton.setEnabled(isScrolling);
    }

    /**
     * Drives pageUpButton in the same way as updateLeftButton drives pageDownButton.
     */
    private void updateRightButton(boolean isScrolling) {
        if (isScrolling) {
            Drawable b = themeConfig.createDrawableFromResource(
                    R.drawable.v5_redo_selector, 1);
            pageUpButton.setImageDrawable(b);
        } else {
            pageUpButton.setImageResource(R.drawable.v5_redo_disable);
        }
        pageUpButton.setEnabled(isScrolling);
    }

    private void registerImeListener() {
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.addVisibilityListener(visibilityListener);
        }
    }

    /**
     * Called once for each header button, each time with a new ColorDrawable in skin background
     * colour index 6.
     */
    private Drawable createPanelBackground() {
        ColorDrawable frame = new ColorDrawable(themeConfig.getBgColor(6));
		return BitmapUtils.createButtonBackground(context, null, frame, frame);
    }

    /**
     * Must run before initViews, which reads themeConfig and isScrolled.
     */
    private void initFields() {
        isScrolled = false;
        themeConfig = SkinManager.getInstance(context);
    }

    private void initViews() {
        backgroundLayout = (LinearLayout)headerView.findViewById(R.id.dialog_header);
        Bitmap portrait = themeConfig.loadPortraitBitmap();
        // The portrait image is used only when the skin is custom and the bitmap loaded; otherwise
        // the header uses background colour index 1.
        if (portrait != null && themeConfig.isCustomSkin()) {
            backgroundLayout.setBackgroundDrawable(new BitmapDrawable(portrait));
        } else {
            backgroundLayout.setBackgroundColor(themeConfig.getBgColor(1));
        }
        // The skin type is used as an alpha value, and -1 means the alpha is left as it is.
        int alpha = themeConfig.getSkinType();

        // textlist
        columnScrollView = (VerticalTextListMultiColumnScrollView) headerView.findViewById(R.id.dialog_vtextlistmulticolumn_scrollview);
        columnScrollView.setHorizontalDividerDrawable(themeConfig.getSymbolHorizontalDivider());
        columnScrollView.setVerticalDividerDrawable(themeConfig.getSymbolVerticalDivider());
        columnScrollView.setTextSize(ResourceUtils.getDimensionPixelSize(context, R.dimen.symbol_list_text_size));
        columnScrollView.setTextLeftPadding(ResourceUtils.getDimensionPixelSize(context, R.dimen.symbol_list_text_left_padding));
        columnScrollView.setTextRightPadding(ResourceUtils.getDimensionPixelSize(context, R.dimen.symbol_list_text_right_padding));
        columnScrollView.setVerticalTextListMultiColumnListenerListener(columnTextListener);
        columnScrollView.setScrollListener(scrollListener);

        columnScrollView.setHightLightColor(themeConfig.getBgColor(3));
        columnScrollView.setEnableScrollListener(scrollStateListener);
        columnScrollView.setTextColor(themeConfig.getTextColor(0));
        columnScrollView.setTextColorSelected(themeConfig.getTextColor(1));
        columnScrollView.setBackgroundColor(themeConfig.getBgColor(2));

        Typeface typeface = themeConfig.getTypeface();
        if (typeface != null) {
            columnScrollView.setTypeface(typeface);
        }

        if (alpha != -1) {
            // Both the background drawable and the view itself take the same alpha.
            columnScrollView.getBackground().setAlpha(alpha);
            columnScrollView.setAlpha(alpha);
        }

        // scroll bar
        columnScrollView.setScrollBarEnable(true);
        columnScrollView.setThumbDrawable(themeConfig.getScrollbarDrawable(1));

        closeButton = (ImageButton) headerView.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(clickListener);

        Drawable b = themeConfig.createDrawableFromResource(
                R.drawable.v5_key_hide_keyboard_selector, 1);
        closeButton.setImageDrawable(b);
        closeButton.setBackgroundDrawable(createPanelBackground());

        dragButton = (ImageButton) headerView.findViewById(R.id.dialog_drag);
        dragButton.setOnTouchListener(touchListener);

        Drawable b1 = themeConfig.createDrawableFromResource(
                R.drawable.v5_move_selector, 1);
        dragButton.setImageDrawable(b1);
        dragButton.setBackgroundDrawable(createPanelBackground());

        pageDownButton = (ImageButton) headerView.findViewById(R.id.dialog_page_down);
        pageDownButton.setOnClickListener(clickListener);
        pageDownButton.setBackgroundDrawable(createPanelBackground());

        pageUpButton = (ImageButton) headerView.findViewById(R.id.dialog_page_up);
        pageUpButton.setOnClickListener(clickListener);
        pageUpButton.setBackgroundDrawable(createPanelBackground());

        dividerViews = new View[3];
        dividerViews[0] = headerView.findViewById(R.id.dialog_dividing_line1);
        dividerViews[1] = headerView.findViewById(R.id.dialog_dividing_line2);
        dividerViews[2] = headerView.findViewById(R.id.dialog_dividing_line3);

        // The skin's divider is applied only when it exists; the same drawable instance is set on
        // all three dividers.
        Drawable divider = themeConfig.getSymbolButtonDivider();
        if (divider != null) {
            for (int i = 0; i < dividerViews.length; i++) {
                dividerViews[i].setBackgroundDrawable(divider);
                if (alpha != -1) {
                    dividerViews[i].getBackground().setAlpha(alpha);
                }
            }
        }

        loadingView = headerView.findViewById(R.id.loading);

        ImeSettings imeSettings = ImeSettings.getInstance(context);
        // Unlike registerImeListener, this call does not check ImeSettings for null.
        setLoadingVisibility(imeSettings.isAutoCandidate());

        // isScrolled is still false from initFields here, so page-up always starts disabled until
        // onScrollableChanged reports true.
        if (isScrolled) {
            updateRightButton(true);
        } else {
            updateRightButton(false);
        }

        registerImeListener();
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.dialog_content_multicolumn, null);
    }

    public void setListener(MultiColumnListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        // Every showing starts from the top of the list.
        columnScrollView.resetScroll();
    }

    public void setLoadingVisibility(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setTextList(String[] textList) {
        columnScrollView.setTextList(textList);
        // A new list disables page-down at once; page-up is left to the scroll callbacks.
        updateLeftButton(false);
    }

    // listeners
    private VerticalTextListMultiColumn.OnItemClickListener columnTextListener = new VerticalTextListMultiColumn.OnItemClickListener() {
        @Override
        public void onItemClick(int position, String text) {
            log("position = " + position + ", text = " + text);
            if (listener != null) {
                listener.onColumnSelected(position, text, false);
            }
        }
    };

    // listeners
    private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener() {
        @Override
        public void onScrolled(int top) {
            log("onScroll scrollY = " + top);
            // In the middle of the list, both paging buttons are enabled.
            updateLeftButton(true);
            updateRightButton(true);
        }

        @Override
        public void onReachBottom() {
            log("onScrollToBottom");
            updateLeftButton(true);
            updateRightButton(false);
        }

        @Override
        public void onReachTop() {
            log("onScrollToTop");
            // At the top, page-down is disabled and page-up is enabled only if the content is
            // scrollable; for example, a list too short to scroll leaves both buttons disabled.
            updateLeftButton(false);
            updateRightButton(isScrolled ? true : false);
        }
    };

    private CustomScrollView.OnScrollableChangedListener scrollStateListener = new CustomScrollView.OnScrollableChangedListener() {
        @Override
        public void onScrollableChanged(boolean scrollable) {
            // Repeated reports of the same state are dropped, so the button is only updated when
            // scrollability actually changes.
            if (isScrolled == scrollable) {
                return;
            }
            isScrolled = scrollable;
            updateRightButton(isScrolled ? true : false);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.dialog_close: {
                dismiss();
                break;
            }
            case R.id.dialog_page_up: {
                // Page-up aligns the scroll with the maximum range, while page-down calls the
                // plain alignScroll.
                columnScrollView.alignScrollWithMaxRange();
                break;
            }
            case R.id.dialog_page_down: {
                columnScrollView.alignScroll();
                break;
            }
            }
        }
    };

    private ClickTouchListener touchListener = new ClickTouchListener() {
        @Override
        protected void onClick(View v) {
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        protected void onLongClick(View v, int downX) {
            if (listener != null) {
                listener.onClose();
            }
        }
    };

    private BooleanNotifier.BooleanListener visibilityListener = new BooleanNotifier.BooleanListener() {
        @Override
        public void onChanged(boolean emojiEnabled) {
            // Passes the notified flag straight to the loading view's visibility.
            setLoadingVisibility(emojiEnabled);
        }
    };

    public interface MultiColumnListener {
        /**
         * This class always passes false for clickMore.
         */
        void onColumnSelected(int column, String text, boolean clickMore);

        void onClose();
    }
}
