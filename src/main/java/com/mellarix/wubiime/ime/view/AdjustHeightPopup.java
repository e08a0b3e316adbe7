/*
 * A resizing popup built on BaseOverlayWindow: the AdjustTopView in its header reports a dragged
 * height, which is turned into a scale and stored in the shared ImeScaleManager. setAdjustBounds
 * must run before any drag has an effect, because until then imeHeight stays -1 and every report
 * is ignored. When the header view signals that the adjustment is finished, the popup dismisses
 * itself.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.m.ImeScaleManager;
import com.mellarix.wubiime.ime.widget.AdjustTopView;
import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;

public class AdjustHeightPopup extends BaseOverlayWindow {
    private ImeScaleManager heightRatioManager;
    private AdjustTopView adjustTopView;
    /**
     * Maximum keyboard height from setAdjustBounds, and the divisor for every scale; -1 means no
     * bounds have been given yet.
     */
    private int imeHeight;

    public AdjustHeightPopup(Context context, View parent, int height, int hint) {
        super(context, parent, height, hint);

        initState();
        bindViews();
    }

    private void initState() {
        heightRatioManager = ImeScaleManager.getInstance(context);
        imeHeight = -1;
    }

    private void bindViews() {
        headerView.findViewById(R.id.dialog_title);
        adjustTopView = (AdjustTopView) headerView.findViewById(R.id.adjust_menu_header);

        adjustTopView.setListener(adjustListener);
    }

    /**
     * Stores heightMax as the divisor for later scale updates and passes all four bounds to the
     * header view as its drag range.
     */
    public void setAdjustBounds(int heightMax, int rectTopAvail, int bottomSkbLeftAvail, int height) {
        imeHeight = heightMax;
        adjustTopView.setRange(heightMax, rectTopAvail, bottomSkbLeftAvail, height);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.adjust_menu_content, null);
    }

    private AdjustTopView.AdjustListener adjustListener = new AdjustTopView.AdjustListener() {
        @Override
        public void onPositionChanged(int height) {
            log("onChangeHeight height = " + height);
            if (imeHeight != -1) {
                // The scale is the dragged height over the maximum, so a drag to 300 with a
                // maximum of 600 stores 0.5.
                float imeHeightRatio = (float) height / (float) (imeHeight);
                log("onChangeHeight imeHeightRatio = " + imeHeightRatio);
                heightRatioManager.setScale(imeHeightRatio);
            }

        }

        @Override
        public void onFinish() {
            dismiss();
        }

    };
}
