package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.widget.AnchoredPopup;

/**
 * 通知对话框
 */
public class NoticeDialog extends AnchoredPopup {

    public interface OnCountListener {

        /**
         * 确定按钮被点击时回调
         *
         * @param count 数量
         */
        void onCountSelected(int count);

    }

    private OnCountListener countListener;

    private ImageView closeIcon;
    private TextView titleView;
    private TextView textView;
    private Button leftButton;
    private Button rightButton;

    private String text;

    /**
     * Popup notice with cancel and confirm buttons. initViews reads contentView, so it runs
     * only after super() has returned.
     */
    public NoticeDialog(Context context, View anchor, int widthSpec, int heightSpec) {
        super(context, anchor, widthSpec, heightSpec);

        initViews();
    }

    private void initViews() {
        // icon
        closeIcon = (ImageView) contentView.findViewById(R.id.title_icon2);
        closeIcon.setOnClickListener(clickListener);
        // title
        titleView = (TextView) contentView.findViewById(R.id.title_text);
        // content
        textView = (TextView) contentView.findViewById(R.id.notice_text);
        // exit button
        leftButton = (Button) contentView.findViewById(R.id.cancel_button);
        leftButton.setOnClickListener(clickListener);
        // enter button
        rightButton = (Button) contentView.findViewById(R.id.entry_button);
        rightButton.setOnClickListener(clickListener);
    }

    // button click listener
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.entry_button:
                    // 确定按钮；没有回调时直接关闭
                    if (countListener != null) {
                        countListener.onCountSelected(2);
                        break;
                    }

                case R.id.cancel_button:
                case R.id.close_btn:
                case R.id.title_icon2:
                    // 取消按钮、关闭按钮
                    dismiss();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Register a callback to be invoked when value been selected
     *
     * @param listener the callback that will run
     */
    public void setOnCountListener(OnCountListener listener) {
        // Passing null clears the callback, and confirm then just dismisses.
        countListener = listener;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.dialog_notice_settings, null);
    }

    /**
     * Set the notice text, ignored when blank
     * @param text the text to show
     */
    public void showText(String text) {
        // Blank text, as judged by StringUtils.isBlank, is ignored, so the previous text and title
        // stay. The title is set only together with non-blank text.
        if (!StringUtils.isBlank(text)) {
            this.text = text;
            textView.setText(text);
            titleView.setText(R.string.text_notice);
        }
    }

    /**
     * Only shows the popup centered with no delay.
     */
    public void showCenteredNow() {
        showCenteredDelayed(0);
    }

}
