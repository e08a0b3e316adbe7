/*
 * Two-row popup that turns the stored Wubi-pinyin mix setting on or off. The constructor runs the
 * base class, then initViews styles contentView from SkinManager and calls updateSelection, which
 * colours and checks the row matching SettingActivity.isWubiPinyinMix. Tapping a row writes the
 * new value, sends a fixed result code to the ResultListener if one is set, and dismisses.
 * refreshSelection repeats updateSelection, so the rows match the stored value again after it
 * changes elsewhere.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.account.LastImeModeSettings;
import com.mellarix.wubiime.ime.widget.AnchoredPopup;

/**
 * 在两个选项之间切换学习设置的弹出窗口
 */
public class ModeSwitchPopup extends AnchoredPopup {
    /**
     * Popup with two rows that switch the Wubi-pinyin mix on or off; the row matching the stored
     * setting shows the check icon.
     */
    private SkinManager themeSettings;
    private LinearLayout contentLayout;
    private RelativeLayout enabledOption;
    private TextView enabledText;
    private ImageView enabledIcon;
    private RelativeLayout disabledOption;
    private TextView disabledText;
    private ImageView disabledIcon;
    private View dividerTop;
    private View dividerMiddle;
    private View dividerBottom;
    private int dividerColor;
    private ResultListener resultListener;
    private LinearLayout rootLayout;
    /**
     * find_voice turns the mix on and find_scan turns it off. Every click, including an unknown
     * id, reaches the dismiss at the end.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	boolean enabled = false;
            switch (v.getId()) {
                case R.id.find_voice:
                	enabled = true;
                	SettingActivity.setWubiPinyinMix(context, enabled);
                	// Both choices send the same code, so a listener cannot tell them apart by the
                	// code and has to read SettingActivity.isWubiPinyinMix instead.
                	notifyResult(603979776);
                	break;
                case R.id.find_scan:
                	enabled = false;
                	SettingActivity.setWubiPinyinMix(context, enabled);
                	notifyResult(603979776);
                	break;
                default:
                    break;
            }
            ModeSwitchPopup.this.dismiss();
        }
    };
	
	/**
	 * initViews looks up views in contentView, so it has to run after the super constructor.
	 */
	public ModeSwitchPopup(Context context, View anchor, int width, int height) {
		super(context, anchor, width, height);
        inflateHeader();
        initViews();
	}
	/**
	 * The colour is read from the current skin on each call, so the rows pick up skin changes
	 * whenever updateSelection runs.
	 */
	private int getOptionColor(boolean enabled) {
        // 11: 选中项文字颜色，10: 普通文字颜色
        int display  = enabled ? 11 : 10;
        return themeSettings.getTextColor(display);
    }
	
	/**
	 * Gives a divider the skin's popup divider drawable, if there is one. For a custom skin whose
	 * skin type is not -1, that skin type value is also applied as the background alpha.
	 */
	private void applyBackground(View target) {
        if (target == null) {
            return;
        }
        int currentTransparent = themeSettings.getSkinType();
        Drawable backgroundDrawable = themeSettings.getImePopDivider();
        if (backgroundDrawable != null){
        	target.setBackgroundDrawable(backgroundDrawable);
        }
        if (currentTransparent != -1 && themeSettings.isCustomSkin()) {
            target.getBackground().setAlpha(currentTransparent);
        }
    }

    /**
     * Both rows get the same check icon; updateSelection decides which one is visible.
     */
    private void applyCheckIcon(ImageView view) {
        if (view == null) {
            return;
        }
        view.setImageDrawable(themeSettings.createDrawableFromResource(R.drawable.popup_icon_check, 8));
    }
    
    private void notifyResult(int result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    /**
     * A new drawable is built on each call, so each of the two rows gets its own instance.
     */
    private Drawable createOptionBackground() {
        ColorDrawable normalDrawable = new ColorDrawable(themeSettings.getBgColor(8));
        return BitmapUtils.createButtonBackground(context, null, normalDrawable, normalDrawable);
    }
    private void inflateHeader() {
    }
    private void initViews() {
    	//创建皮肤设置实例
        themeSettings = SkinManager.getInstance(context);
        // For a custom skin with a skin type other than -1, the page background is the theme line
        // colour at that alpha; otherwise it is getBgColor(7) from the skin.
        int currentTransparent = themeSettings.getSkinType();

        dividerColor = ResourceUtils.getColor(context, R.color.theme_line);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.popup_box);
        //同步设置窗口背景
        Bitmap background = themeSettings.getBackgroundBitmap();
        if (background != null) {
            rootLayout.setBackgroundDrawable(new BitmapDrawable(background));
        }
        
        contentLayout = (LinearLayout) contentView.findViewById(R.id.page_layout);
        if (currentTransparent != -1 && themeSettings.isCustomSkin()) {
            contentLayout.setBackgroundColor(dividerColor);
            contentLayout.getBackground().setAlpha(currentTransparent);
        } else {
            contentLayout.setBackgroundColor(themeSettings.getBgColor(7));
        }
        
        enabledOption = (RelativeLayout) contentView.findViewById(R.id.find_voice);
        enabledText = (TextView) contentView.findViewById(R.id.enabled_text);
        enabledIcon = (ImageView) contentView.findViewById(R.id.enabled_icon);
        enabledOption.setOnClickListener(optionClickListener);
        
        disabledOption = (RelativeLayout) contentView.findViewById(R.id.find_scan);
        disabledText = (TextView) contentView.findViewById(R.id.disabled_text);
        disabledIcon = (ImageView) contentView.findViewById(R.id.disabled_icon);
        disabledOption.setOnClickListener(optionClickListener);
        
        dividerTop = contentView.findViewById(R.id.popup_divider_top);
        dividerMiddle = contentView.findViewById(R.id.popup_divider_middle);
        dividerBottom = contentView.findViewById(R.id.popup_divider_bottom);

        //更新模式选择
        updateSelection();

        enabledOption.setBackgroundDrawable(createOptionBackground());
        disabledOption.setBackgroundDrawable(createOptionBackground());

        applyCheckIcon(enabledIcon);
        applyCheckIcon(disabledIcon);

        applyBackground(dividerTop);
        applyBackground(dividerMiddle);
        applyBackground(dividerBottom);
    }
    /**
     * Sets both rows to the normal colour and hides both checks, so updateSelection can then mark
     * just one.
     */
    private void clearSelection() {
        enabledText.setTextColor(getOptionColor(false));
        enabledIcon.setVisibility(View.GONE);
        disabledText.setTextColor(getOptionColor(false));
        disabledIcon.setVisibility(View.GONE);

    }
    /**
     * Exactly one row ends up marked: true marks the enabled row, false the disabled row.
     */
    private void updateSelection() {
        clearSelection();
        LastImeModeSettings.getInstance(context);
        boolean imeLearning = SettingActivity.isWubiPinyinMix(context);
        if (imeLearning) {
        	enabledText.setTextColor(getOptionColor(true));
            enabledIcon.setVisibility(View.VISIBLE);
        } else {
        	disabledText.setTextColor(getOptionColor(true));
            disabledIcon.setVisibility(View.VISIBLE);
        }
    }
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }
	public interface ResultListener {
        void onResult(int codeMode);
    }
	@Override
	protected View createContentView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.layout_mode_switch, null);
	}
	
    /**
     * Re-reads the stored setting and marks the matching row again.
     */
    public void refreshSelection(int keyboardType) {
        updateSelection();
    }
	
}
