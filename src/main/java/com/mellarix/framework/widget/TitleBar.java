/*
 * Inflates a title text and a back button into this layout and colors the bar with title_bar_bg.
 * Back-button taps go to a single OnTitleBarClickListener, which is set together with the button's
 * icon. Only setHasBackButton changes the button's visibility.
 */
package com.mellarix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellarix.framework.R;
import com.mellarix.framework.base.BaseLinearLayout;

/**
 * 标题栏：标题文字和可选的返回按钮<br>
 * The back button is hidden until setHasBackButton(true).
 */
public class TitleBar extends BaseLinearLayout {

    private TextView titleText;

    private TextView backButton;

    private OnTitleBarClickListener listener;

    /**
     * 标题栏按钮点击监听
     */
    public interface OnTitleBarClickListener {
        void onBackClick();
    }

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.color.title_bar_bg);
        // attachToRoot is true, so the layout's views become children of this bar. context comes
        // from BaseLinearLayout.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        titleText = (TextView) findViewById(R.id.title_bar_title);
        backButton = (TextView) findViewById(R.id.title_bar_back);
        // The listener is read at tap time, so one set later still works. With no listener, taps
        // do nothing.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleBarBg(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * 设置返回按钮的图标和点击监听
     */
    public void setOnBackButtonListener(int drawableResId, OnTitleBarClickListener listener) {
        // The icon goes on the left side only. Passing 0 removes it, and passing a null listener
        // stops the callback while the button stays visible.
        backButton.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        this.listener = listener;
    }

    public void setHasBackButton(boolean hasBackButton) {
        // GONE takes the button out of layout entirely instead of leaving an empty slot.
        backButton.setVisibility(hasBackButton ? View.VISIBLE : View.GONE);
    }
}
