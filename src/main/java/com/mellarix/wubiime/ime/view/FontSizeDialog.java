package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellarix.framework.base.BaseDialog;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;

/**
 * 字体大小对话框
 */
public class FontSizeDialog extends BaseDialog {

    private ImageView closeButton;
    private TextView previewText;

    private SeekBar sizeSeekBar;
    private Button defaultButton;
    private Button saveButton;

    private float baseSize;// 基本字体大小
    private float textSize;// 字体大小（单位像素）
    private float scaleStep;// 缩放步长

    /**
     * Dialog for choosing the candidate font size. The slider maps linearly onto a scale of
     * baseSize: scale = 0.85 + progress * scaleStep, and textSize = scale * baseSize in pixels.
     */
    public FontSizeDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_font_size_settings);

        // initTextSize must run first, because bindViews reads baseSize, textSize and scaleStep to
        // place the slider. The listener fields are already set here, since field initializers run
        // before this body.
        initTextSize();
        bindViews();
    }

    private void initTextSize() {
        baseSize = ResourceUtils.getDimension(context, R.dimen.card_item_text_cand);
        textSize = SettingActivity.getFontSize(context, baseSize);
        // Each slider unit adds about 0.0033 to the scale. For example, progress 100 would give
        // 0.85 + 0.33 = 1.18.
        scaleStep = 0.0032999993f;
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(clickListener);

        previewText = (TextView) findViewById(R.id.preview_text);
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        sizeSeekBar = (SeekBar) findViewById(R.id.text_size_seekbar);
        // The listener is attached before setProgress. So when the initial progress differs from
        // the current one, textSize is recomputed from the rounded progress.
        sizeSeekBar.setOnSeekBarChangeListener(seekListener);
        // This is the inverse of the listener formula, rounded so a saved step maps back to itself.
        // A saved ratio below 0.85 gives a negative value, which SeekBar clamps to its minimum.
        int progress = Math.round((textSize / baseSize - 0.85f) / scaleStep);
        sizeSeekBar.setProgress(progress);

        defaultButton = (Button) findViewById(R.id.default_button);
        defaultButton.setOnClickListener(clickListener);
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(clickListener);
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
                    // The cast truncates 0.15 / 0.0033 ≈ 45.45 to 45. The listener turns that back
                    // into a scale of about 0.9985, so the size is then set from the exact scale.
                    int progress = (int) ((scale - 0.85f) / scaleStep);
                    sizeSeekBar.setProgress(progress);
                    textSize = scale * baseSize;
                    previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    break;

                // There is no break here, so saving falls through to the close case and also
                // dismisses the dialog.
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
     * Re-reads the base and saved sizes. The slider is moved only once the views are bound. If the
     * progress changes, the listener then replaces textSize with the value derived from the
     * rounded progress.
     */
    public void reloadTextSize() {
        baseSize = ResourceUtils.getDimension(context, R.dimen.card_item_text_cand);
        textSize = SettingActivity.getFontSize(context, baseSize);

        if (sizeSeekBar != null) {
            int progress = Math.round((textSize / baseSize - 0.85f) / scaleStep);
            sizeSeekBar.setProgress(progress);
        }
    }

}
