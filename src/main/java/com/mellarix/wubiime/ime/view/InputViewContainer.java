/*
 * The root view of the input method: it inflates layout_ime, takes the candidate container from
 * that layout, and creates the SkbViewContainer in code. The keyboard container is placed into
 * container_content with a size of screen width by scaled keyboard height. The view registers with
 * ImeScaleManager, so each scale change rebuilds that slot with the new height. Most public
 * methods hand their work to the candidate container or the keyboard container. Key events go to
 * the candidate container first, then to the keyboard container, and only then to the default
 * handling.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mellarix.framework.base.BaseLinearLayout;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.entity.WordGroup;
import com.mellarix.wubiime.ime.m.ImeScaleManager;
import com.mellarix.wubiime.ime.widget.VerticalTextList;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

public class InputViewContainer extends BaseLinearLayout {
    private CandidateViewContainer candidateView;
    private LinearLayout backgroundLayout;
    private LinearLayout contentLayout;
    private SkbViewContainer skbContainer;
    private ImeDimensions imeLayoutConfig;
    private SkinManager themeConfig;
    private ImeScaleManager heightRatioManager;

    /**
     * Each scale change re-attaches the keyboard container, so new layout params pick up the new
     * scaled height.
     */
    private ImeScaleManager.ScaleObserver heightRatioListener = new ImeScaleManager.ScaleObserver() {
        @Override
        public void onScaleChanged(float ratio) {
            attachSkbContainer();
        }
    };

    public InputViewContainer(Context context) {
        super(context);
        // initDependencies must run before initViews, because initViews reads themeConfig and
        // attachSkbContainer reads imeLayoutConfig.
        initDependencies();
        initViews();
    }

    public InputViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDependencies();
        initViews();
    }

    /**
     * 获取尺寸、皮肤和高度比例管理器，并监听高度比例变化
     */
    private void initDependencies() {
        imeLayoutConfig = ImeDimensions.getInstance(context);
        themeConfig = SkinManager.getInstance(context);

        heightRatioManager = ImeScaleManager.getInstance(context);
        heightRatioManager.addWeakListener(heightRatioListener);

    }
    /**
     * 初始化View
     */
    private void initViews() {
        // With attachToRoot set to true, the layout's children become children of this view, and
        // inflate returns this view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ime, this, true);

        // candidate view
        candidateView = (CandidateViewContainer) view.findViewById(R.id.ime_candidate);
        // Gives the candidate container a reference back to this view.
        candidateView.setInputViewContainer(this);

        // background
        backgroundLayout = (LinearLayout) view.findViewById(R.id.container_background);

        // skb
        skbContainer = new SkbViewContainer(context);

        // A custom skin puts its portrait image behind the whole background layout; any other skin
        // colours only the keyboard container, with background colour index 0.
        if (themeConfig.isCustomSkin()) {
            applyBackgroundImage();
        } else {
            int bgColor = themeConfig.getBgColor(0);
            skbContainer.setBackgroundColor(bgColor);
        }
        // contentLayout must be set before resetContainer, because attachSkbContainer adds the
        // keyboard container into it.
        contentLayout = (LinearLayout) view.findViewById(R.id.container_content);
        resetContainer();
    }

    /**
     * 重置SkbContainer并重新添加
     */
    private void resetContainer() {
        skbContainer.reset();
        attachSkbContainer();
    }

    /**
     * 自定义皮肤
     */
    private void applyBackgroundImage() {
        // If no portrait bitmap is returned, the background layout keeps the background it got
        // from the layout file.
        Bitmap bitmap = themeConfig.loadPortraitBitmap();
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            backgroundLayout.setBackgroundDrawable(drawable);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.isRecycled();
        }
    }

    /**
     * 重新设置SkbContainer
     */
    private void attachSkbContainer() {
        skbContainer.reset();
        // Clearing first keeps repeated calls from scale changes from adding the same child twice;
        // Android throws IllegalStateException when a view that already has a parent is added
        // again.
        contentLayout.removeAllViews();
        // The slot is sized from ImeDimensions, so a screen width of 1080 and a scaled height of
        // 600 give a 1080 by 600 slot.
        RelativeLayout.LayoutParams mTmpParams = new RelativeLayout.LayoutParams(imeLayoutConfig.getScreenWidth(),
                imeLayoutConfig.getScaledKeyboardHeight());

        contentLayout.addView(skbContainer, mTmpParams);
    }

    /**
     * 重新设置操作
     */
    public void reset() {
        // The keyboard container is reset both inside resetContainer and again after the
        // candidates are reset.
        resetContainer();
        candidateView.reset();
        skbContainer.reset();
    }

    /**
     * 显示候选字
     */
    public void setCandidateContainerToInputState(String el, String fullText, String effectiveText,
                               String[] list, boolean canScroll,
                               int index, boolean updatePredict) {
        candidateView.showCandidates(el, fullText, effectiveText, list, canScroll,
                index, updatePredict);
    }

    public void showCandidates(String selected, String[] list, boolean canScroll,
                                      int choicesIndex, boolean isPredict) {
        candidateView.showCandidateList(selected, list, canScroll,
                choicesIndex, isPredict);
    }

    public void updateCandidates(String selected, String[] list, boolean canScroll,
                                 int choicesIndex, boolean isPredict) {
        // Same behaviour as showCandidates.
        showCandidates(selected, list, canScroll, choicesIndex, isPredict);
    }

    public boolean setBottomKeyboardLayout(int keyboardId) {
        return skbContainer.setBottomKeyboardLayout(keyboardId);
    }

    public boolean setMainKeyboardLayout(int keyboardId) {
        return skbContainer.setMainKeyboardLayout(keyboardId);
    }

    public View getBottomKeyboard() {
        return skbContainer.getBottomKeyboard();
    }

    public String getCandidateContainerSelectedText() {
        return candidateView.getSelectedText();
    }

    public int getCandidateContainerState() {
        return candidateView.getSate();
    }

    public CandidateViewContainer getCandidateViewContainer() {
        return candidateView;
    }

    public ToggleStates getSkbContainerSkbCurrentToggleStates() {
        // skbContainer can only be null here if setmSkbContainer was given null.
        if (skbContainer == null) {
            return null;
        }
        return skbContainer.getSkbCurrentToggleStates();
    }

    public SkbViewContainer getmSkbContainer() {
        return skbContainer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Candidates get the key first; the keyboard container sees it only when the candidate
        // container does not consume it.
        if (candidateView.onKeyDown(keyCode, event)) {
            return true;
        } else if (skbContainer.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (candidateView.onKeyUp(keyCode, event)) {
            return true;
        } else if (skbContainer.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCandidateContainerCloudInputText(WordGroup cloudInputText) {
        candidateView.setCloudInputText(cloudInputText);
    }

    public void setCandidateContainerListener(CandidateViewContainer.CandidateListener listener) {
        candidateView.setCandidateViewContainerListener(listener);
    }

    public void setCandidateContainerToPredictState(String[] list) {
        candidateView.showCandidatesOnly(list);
    }

    public void setSkbContainerLanguageKeyIcon(Drawable icon) {
        skbContainer.setLanguageKeyIcon(icon);
    }

    public void setSkbContainerListener(SkbViewContainer.SkbViewListener listener) {
        skbContainer.setSkbViewContainerListener(listener);
    }

    public void setSkbContainerSkbToggleStates(ToggleStates toggleStates) {
        skbContainer.setToggleStates(toggleStates);
    }

    public void setSkbContainerTextList(String[] textList) {
        skbContainer.setTextList(textList);
    }

    public void setSkbContainerTextListListener(VerticalTextList.OnItemClickListener listener) {
        skbContainer.setTextListListener(listener);
    }

    public void setSkbContainerType(int skbType) {
        skbContainer.setSkbContainerType(skbType);
    }

    public void setmSkbContainer(SkbViewContainer mSkbContainer) {
        // Replacing the container does not move it on screen: the old one stays in contentLayout
        // until attachSkbContainer runs again, and listeners set on the old one are not carried
        // over.
        this.skbContainer = mSkbContainer;
    }
}
