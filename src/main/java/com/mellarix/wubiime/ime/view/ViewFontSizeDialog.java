package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.ime.widget.AnchoredPopup;

/**
 * 字体大小对话框
 */
public class ViewFontSizeDialog extends AnchoredPopup {

    private ImageView closeButton;
    private TextView previewText;

    private SeekBar sizeSeekBar;
    private Button defaultButton;
    private Button saveButton;

    private float baseSize;// 基本字体大小
    private float textSize;// 字体大小（单位像素）
    private float scaleStep;// 缩放步长

    /**
     * Popup form of the font size dialog, with the same mapping: scale = 0.85 + progress *
     * scaleStep, textSize = scale * baseSize in pixels. Field initializers, including both
     * listeners, run after super() returns, so they are set before the calls below.
     */
    public ViewFontSizeDialog(Context context, View anchor, int widthSpec, int heightSpec) {
        super(context, anchor, widthSpec, heightSpec);

        // loadSizes loads the sizes that initViews needs to position the slider, so this
        // order must be kept.
        loadSizes();
        initViews();
    }

    private void loadSizes() {
        baseSize = ResourceUtils.getDimension(context, R.dimen.card_item_text_cand);
        textSize = SettingActivity.getFontSize(context, baseSize);
        scaleStep = 0.0032999993f;
    }

    private void initViews() {
        // 设置弹窗背景色
        int bgColor = context.getResources().getColor(R.color.white);
        setLayoutBackground(bgColor);

        closeButton = (ImageView) contentView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(clickListener);

        previewText = (TextView) contentView.findViewById(R.id.preview_text);
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        sizeSeekBar = (SeekBar) contentView.findViewById(R.id.text_size_seekbar);
        // Attached before setProgress, so an initial progress change recomputes textSize from the
        // rounded progress.
        sizeSeekBar.setOnSeekBarChangeListener(seekListener);
        // For example, a saved ratio of 1.2 gives (1.2 - 0.85) / 0.0033 ≈ 106.06, rounded to 106,
        // so a saved step maps back to itself. SeekBar clamps values outside its range.
        int progress = Math.round((textSize / baseSize - 0.85f) / scaleStep);
        sizeSeekBar.setProgress(progress);

        defaultButton = (Button) contentView.findViewById(R.id.default_button);
        defaultButton.setOnClickListener(clickListener);
        saveButton = (Button) contentView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(clickListener);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.dialog_font_size_settings, null);
    }

    // button click listener
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.default_button:
                    // 恢复默认大小，缩放因子为 1.0
                    float scale = 1.0f;
                    // 0.15 / 0.0033 ≈ 45.45 truncates to 45, which maps back to a scale of about
                    // 0.9985, so the size is then set from the exact scale.
                    int progress = (int) ((scale - 0.85f) / scaleStep);
                    sizeSeekBar.setProgress(progress);
                    textSize = scale * baseSize;
                    previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    break;

                // There is no break after saving, so it falls through and dismisses the popup as
                // well.
                case R.id.save_button:
                    // 保存字体大小
                    SettingActivity.setFontSize(context, textSize);

                case R.id.close_btn:
                    // 关闭对话框
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    // seek bar progress change listener
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            switch (id) {
                case R.id.text_size_seekbar:
                    // 更新字体大小，缩放因子从 0.85 起
                    float scale = 0.85f + progress * scaleStep;
                    textSize = scale * baseSize;
                    previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Re-reads the base and saved sizes. When the bar exists and its progress changes, the
     * listener overwrites textSize with the value derived from the rounded progress.
     */
    public void reloadFontSize() {
        baseSize = ResourceUtils.getDimension(context, R.dimen.card_item_text_cand);
        textSize = SettingActivity.getFontSize(context, baseSize);

        if (sizeSeekBar != null) {
            int progress = Math.round((textSize / baseSize - 0.85f) / scaleStep);
            sizeSeekBar.setProgress(progress);
        }
    }

    /**
     * Shows the popup centered with no delay.
     */
    public void showCenteredNow() {
        showCenteredDelayed(0);
    }

}
