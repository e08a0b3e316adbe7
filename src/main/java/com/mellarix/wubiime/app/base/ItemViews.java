package com.mellarix.wubiime.app.base;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holders of the list rows.
 */
public class ItemViews {

    /**
     * The views of one item_new_list row.
     */
    public static class ItemViewHolder {
        public TextView titleView;
        public TextView detailTitleView;
        public TextView subtitleView;
        public TextView linkView;
        public TextView badgeView;
        public ImageView firstImage;
        public ImageView secondImage;
        public ImageView iconView;
        public CheckBox checkBox;

        /**
         * Puts a recycled row back to its starting state: the title shown and every optional view
         * hidden, so that binding only has to turn on what the item has.
         */
        public void reset() {
            titleView.setVisibility(View.VISIBLE);
            detailTitleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
            firstImage.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
    }
}
