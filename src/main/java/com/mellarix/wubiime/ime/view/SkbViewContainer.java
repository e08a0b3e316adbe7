/*
 * A keyboard area inflated from candidate_wo_content_skb_widget. It holds a primary and a
 * secondary SoftKeyboardView, a vertical text list and a toggle view. setSkbContainerType, with a
 * value from 1 to 3, chooses which of these are visible. Key events from both keyboards go through
 * one listener to the SkbViewListener. The view measures itself to exactly the screen width, and
 * to its top padding plus the scaled keyboard height, and asks for a new layout whenever the scale
 * changes. Toggle visibility follows ImeSettings.isAutoCandidate. Both constructors create the
 * listeners before calling init, because init registers them.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.m.BooleanNotifier;
import com.mellarix.wubiime.ime.m.ImeScaleManager;
import com.mellarix.wubiime.ime.widget.VerticalTextList;
import com.mellarix.wubiime.ime.widget.VerticalTextListScrollView;
import com.mellarix.wubiime.ime.widget.softkeyboardview.KeyStyle;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKeyboardView;

public class SkbViewContainer extends LinearLayout {
    /**
     * One listener shared by both keyboards, so key callbacks from either one reach the same
     * SkbViewListener.
     */
    private SoftKeyboardView.KeyEventListener keyListener;
    private ImeScaleManager.ScaleObserver heightListener;
    /**
     * Last accepted container type; init sets it to 1.
     */
    private int currentType;
    private LinearLayout skbLayout;
    private View toggleView;
    private VerticalTextListScrollView textListView;
    private SoftKeyboardView primaryKeyboard;
    private SoftKeyboardView secondaryKeyboard;
    private View inflatedView;
    private Context context;
    private SkbViewListener listener;
    private SkinManager themeConfig;
    private ImeScaleManager heightRatioManager;
    private BooleanNotifier.BooleanListener visibilityListener;

    public SkbViewContainer(Context context) {
        super(context);

        // The listeners must exist before init, which hands keyListener to both keyboards and
        // registers the other two; calling init first would pass null.
        keyListener = new SoftKeyboardView.KeyEventListener() {
            @Override
            public void onKeyClick(SoftKey sKey) {
                if (listener != null) {
                    listener.onKeyClick(sKey);
                }
            }

            @Override
            public void onKeyLongPress(SoftKey sKey, int longPress) {
                if (listener != null) {
                    listener.onKeyLongPress(sKey, longPress);
                }
            }

            @Override
            public void onKeyRelease(SoftKey sKey) {
                if (listener != null) {
                    listener.onKeyRelease(sKey);
                }
            }
        };

        heightListener = new ImeScaleManager.ScaleObserver() {
            @Override
            public void onScaleChanged(float ratio) {
                LogUtils.logInfoMessage("devuser", "SKB onChangeImeHeightRatio");
                // requestLayout leads to onMeasure, which reads the new scaled keyboard height.
                requestLayout();
            }
        };

        // Shows or hides the toggle view to match the notified flag.
        visibilityListener = new BooleanNotifier.BooleanListener() {
            @Override
            public void onChanged(boolean emojiEnabled) {
                setToggleVisible(emojiEnabled);
            }
        };

        init(context);
    }

    public SkbViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        keyListener = new SoftKeyboardView.KeyEventListener() {
            @Override
            public void onKeyClick(SoftKey sKey) {
                if (listener != null) {
                    listener.onKeyClick(sKey);
                }
            }

            @Override
            public void onKeyLongPress(SoftKey sKey, int longPress) {
                if (listener != null) {
                    listener.onKeyLongPress(sKey, longPress);
                }
            }

            @Override
            public void onKeyRelease(SoftKey sKey) {
                if (listener != null) {
                    listener.onKeyRelease(sKey);
                }
            }
        };

        heightListener = new ImeScaleManager.ScaleObserver() {
            @Override
            public void onScaleChanged(float ratio) {
                LogUtils.logInfoMessage("devuser", "SKB onChangeImeHeightRatio");
                requestLayout();
            }
        };

        visibilityListener = new BooleanNotifier.BooleanListener() {
            @Override
            public void onChanged(boolean emojiEnabled) {
                setToggleVisible(emojiEnabled);
            }
        };
        init(context);
    }

    private void registerVisibilityListener() {
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.addVisibilityListener(visibilityListener);
        }
    }

    /**
     * Requires init to have run, because textListView is dereferenced without a check. Any key
     * press still in progress on either keyboard is cancelled.
     */
    public void reset() {
        textListView.resetScroll();

        if (primaryKeyboard != null) {
            LogUtils.logInfoMessage("SoftKeyboardView", "reset() mSoftKeyboardView = " + primaryKeyboard);
            primaryKeyboard.cancelKeyPress();
        }
        if (secondaryKeyboard != null) {
            secondaryKeyboard.cancelKeyPress();
        }
    }

    /**
     * Public, but each call inflates another copy of the layout into this view and rebinds the
     * fields to the new children.
     */
    public void init(Context context) {
        this.context = context;
        themeConfig = SkinManager.getInstance(context);

        heightRatioManager = ImeScaleManager.getInstance(this.context);
        heightRatioManager.addWeakListener(heightListener);

        // The skin type is used as an alpha value, and -1 leaves the text list's alpha unchanged.
        int alpha = themeConfig.getSkinType();
        KeyStyle[] softKeyTypes = themeConfig.getSoftKeyTypes();
        Typeface typeface = themeConfig.getTypeface();

        inflatedView = LayoutInflater.from(this.context).inflate(R.layout.candidate_wo_content_skb_widget, this, true);
        skbLayout = (LinearLayout)inflatedView.findViewById(R.id.skb_layout);
        toggleView = inflatedView.findViewById(R.id.layout_toggle);

        // textlist
        textListView = (VerticalTextListScrollView) inflatedView.findViewById(R.id.skb_vtextlist);
        textListView.setDividerPadding(ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_divider_padding));

        textListView.setHightLightDrawable(themeConfig.getTextListBgAlt());
        textListView.setDividerDrawable(themeConfig.getNinePathVerticalDivider());
        textListView.setTextSize(ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_text_size));
        // The text colour comes from the first key style, so getSoftKeyTypes must return a
        // non-empty array.
        textListView.setTextColor(softKeyTypes[0].getTextColor());
        textListView.setTextTopPadding(ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_text_top_padding));
        textListView.setTextBottomPadding(ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_text_bottom_padding));
        textListView.setContentPadding(ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_scroll_padding_top),
                ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_scroll_padding_left),
                ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_scroll_padding_right),
                ResourceUtils.getDimensionPixelSize(this.context, R.dimen.text_list_scroll_padding_bottom));
        textListView.setBackgroundDrawable(themeConfig.getTextListBg());
        if (typeface != null) {
            textListView.setTypeface(typeface);
        }

        // scroll bar
        textListView.setScrollBarEnable(true);
        textListView.setThumbDrawable(themeConfig.getScrollbarDrawable(0));

        // skb
        int ballonGap = ResourceUtils.getDimensionPixelSize(this.context, R.dimen.sof_keyboard_ballonto_key_gap);

        primaryKeyboard = (SoftKeyboardView) inflatedView.findViewById(R.id.skb_skb);

        primaryKeyboard.setSoftKeyboardViewListener(keyListener);
        primaryKeyboard.setBallonToKeyGap(ballonGap);
        if (typeface != null) {
            primaryKeyboard.setTypeface(typeface);
        }

        secondaryKeyboard = (SoftKeyboardView) inflatedView.findViewById(R.id.skb_skb1);
        secondaryKeyboard.setSoftKeyboardViewListener(keyListener);
        secondaryKeyboard.setBallonToKeyGap(ballonGap);
        if (typeface != null) {
            secondaryKeyboard.setTypeface(typeface);
        }

        // The container starts as type 1, so only the primary keyboard is shown and it is set to
        // qwerty.
        this.setSkbContainerType(1);

        if (alpha != -1) {
            textListView.getBackground().setAlpha(alpha);
            textListView.setAlpha(alpha);
        }

        ImeSettings imeSettings = ImeSettings.getInstance(this.context);
        // Does not check ImeSettings for null, unlike registerVisibilityListener.
        setToggleVisible(imeSettings.isAutoCandidate());

        registerVisibilityListener();
    }

    public void setToggleStates(ToggleStates toggleStates) {
        // Both keyboards get the same ToggleStates object.
        primaryKeyboard.setToggleStates(toggleStates);
        secondaryKeyboard.setToggleStates(toggleStates);
    }

    public void setToggleVisible(boolean visible) {
        if (visible) {
            toggleView.setVisibility(View.VISIBLE);
        } else {
            toggleView.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard id selects the layout of secondaryKeyboard, the view getBottomKeyboard returns.
     */
    public boolean setBottomKeyboardLayout(int keyboardId) {
        return secondaryKeyboard.setKeyboard(keyboardId);
    }

    /**
     * The keyboard id selects the layout of primaryKeyboard.
     */
    public boolean setMainKeyboardLayout(int keyboardId) {
        return primaryKeyboard.setKeyboard(keyboardId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    public View getBottomKeyboard() {
        return secondaryKeyboard;
    }

    public ToggleStates getSkbCurrentToggleStates() {
        // Only the primary keyboard's states are reported, even though setToggleStates updates
        // both keyboards.
        if (primaryKeyboard == null) {
            return null;
        } else {
            return primaryKeyboard.getCurrentToggleStates();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs from the parent are ignored; for example, a width of 1080, a top padding of 10
        // and a scaled height of 600 give exactly 1080 by 610.
        ImeDimensions imeLayoutConfig = ImeDimensions.getInstance(context);
        int w = imeLayoutConfig.getScreenWidth();
        int h = getPaddingTop() + imeLayoutConfig.getScaledKeyboardHeight();
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setLanguageKeyIcon(Drawable icon) {
        primaryKeyboard.setLanguageKeyIcon(icon);
        secondaryKeyboard.setLanguageKeyIcon(icon);
    }

    public void setSkbContainerType(int type) {
        // 只接受类型1到3
        if (type < 1 || type > 3)
            return;

        currentType = type;
        // Type 1 shows only the primary keyboard as qwerty; type 2 shows the text list and both
        // keyboards, neither as qwerty; type 3 hides skbLayout, the text list and the primary
        // keyboard, leaving the secondary keyboard. In type 1 the secondary keyboard's qwerty flag
        // is left as it was.
        if (type == 1) {
            skbLayout.setVisibility(View.VISIBLE);
            textListView.setVisibility(View.GONE);
            secondaryKeyboard.setVisibility(View.GONE);
            primaryKeyboard.setVisibility(View.VISIBLE);
            primaryKeyboard.setIsQwerty(true);
        } else if (type == 2) {
            skbLayout.setVisibility(View.VISIBLE);
            textListView.setVisibility(View.VISIBLE);
            secondaryKeyboard.setVisibility(View.VISIBLE);
            secondaryKeyboard.setIsQwerty(false);
            primaryKeyboard.setVisibility(View.VISIBLE);
            primaryKeyboard.setIsQwerty(false);
        } else if (type == 3) {
            skbLayout.setVisibility(View.GONE);
            textListView.setVisibility(View.GONE);
            secondaryKeyboard.setVisibility(View.VISIBLE);
            primaryKeyboard.setVisibility(View.GONE);
            primaryKeyboard.setIsQwerty(false);
            secondaryKeyboard.setIsQwerty(false);
        }
    }

    public void setSkbViewContainerListener(SkbViewListener listener) {
        this.listener = listener;
    }

    public void setTextList(String[] textList) {
        textListView.setTextList(textList);
    }

    public void setTextListListener(VerticalTextList.OnItemClickListener listener) {
        textListView.setListener(listener);
    }

    /**
     * keyListener discards the boolean each method returns.
     */
    public interface SkbViewListener {
        boolean onKeyClick(SoftKey view);

        boolean onKeyLongPress(SoftKey view, int longPressType);

        boolean onKeyRelease(SoftKey view);
    }
}
