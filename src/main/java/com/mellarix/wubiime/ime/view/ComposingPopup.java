/*
 * Shows the composing code text in an overlay window tied to an anchor view. The constructor runs
 * the base class first, and initViews then looks up the root layout, the text view and the bottom
 * separator in headerView, so the layout inflated in createView must contain those ids. The
 * separator follows the auto-candidate setting from ImeSettings, both at construction and on every
 * onRefresh, so a changed setting shows at the next refresh.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;
import com.mellarix.wubiime.ime.widget.ComposingTextView;

public class ComposingPopup extends BaseOverlayWindow {
    private RelativeLayout container;
    private ComposingTextView composingView;
    private View separator;

    public ComposingPopup(Context context, View anchor, int widthSpec, int heightSpec) {
        super(context, anchor, widthSpec, heightSpec);
        initViews();
    }
    private void initViews() {
        container = (RelativeLayout) headerView.findViewById(R.id.correcting_root);
        composingView = (ComposingTextView) headerView.findViewById(R.id.composing_view);
      //设置编码文字大小
        composingView.setTextSize(ResourceUtils.getDimensionPixelSize(context, R.dimen.candidate_font_hanging_text_size));
        separator = headerView.findViewById(R.id.composing_view_bottom);
        setSeparatorVisible(ImeSettings.getInstance(context).isAutoCandidate());
    }
    public void setContainerBackground(Drawable background) {
        container.setBackgroundDrawable(background);
    }
    /**
     * The text arrives in three parts plus a vertical shift, and all four values go unchanged to
     * the composing view.
     */
    public void setComposing(String leftPart, String activePart, String rightPart, int shiftY) {
        composingView.setComposingText(leftPart, activePart, rightPart, shiftY);
    }
    /**
     * GONE rather than INVISIBLE, so a hidden separator takes no space in the layout.
     */
    public void setSeparatorVisible(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
	@Override
	protected View createView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.layout_composing, null);
	}
	@Override
    protected void onRefresh() {
        super.onRefresh();
        setSeparatorVisible(ImeSettings.getInstance(context).isAutoCandidate());
    }
}
