/*
 * Shows one word group as a tappable label in an overlay window attached to an anchor view, and
 * passes a tap on it to an OnEntryListener. The constructor binds the views from the layout that
 * createContentView inflates and wires the label's clicks. setEntry stores the group and shows its
 * text, and the click handler hands that stored group to the listener. A top divider follows the
 * auto-candidate setting, which is read when binding and read again in onBeforeShow.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.entity.WordGroup;
import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;

/**
 * 新词组浮窗
 */
public class EntryDialog extends BaseOverlayWindow {

    public interface OnEntryListener {

        /**
         * 有一个新词组被选择
         *
         * @param wordGroup the selected word group
         */
        void onEntrySelected(WordGroup wordGroup);
    }

    // 容器背景
    private RelativeLayout container;

    private View divider;
    // 新词组名称
    private TextView nameView;

    private OnEntryListener entryListener;

    // 新词组
    private WordGroup entry;

    public EntryDialog(Context context, View anchor, int widthSpec, int heightSpec) {
        super(context, anchor, widthSpec, heightSpec);

        // Java assigns field initializers such as clickListener right after super() returns, so by
        // the time bindViews runs the name view receives a non-null click listener.
        bindViews();
    }

    private void bindViews() {
        container = (RelativeLayout) contentView.findViewById(R.id.con_entry_container);
        divider = contentView.findViewById(R.id.con_div_top);

        ImeSettings settings = ImeSettings.getInstance(context);
        setDividerVisible(settings.isAutoCandidate());

        // 新词组
        nameView = (TextView) contentView.findViewById(R.id.con_entry_group);
        nameView.setOnClickListener(clickListener);
    }

    // button click listener
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.con_entry_group:
                    // 点击新词组，通知回调
                    if (entryListener != null) {
                        // entry stays null until setEntry gets a non-null group, so a tap before
                        // that passes null to the listener.
                        entryListener.onEntrySelected(entry);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set the background for the container
     *
     * @param drawable the drawable to use
     */
    public void setContainerBackground(Drawable drawable) {
        container.setBackgroundDrawable(drawable);
    }

    /**
     * Set the new word group
     *
     * @param item the word group to use
     */
    public void setEntry(WordGroup item) {
        // A null item is ignored, which keeps the previous entry and its text on screen.
        if (item == null) {
            return;
        }
        entry = item;
        nameView.setText(item.getWordGroup());
    }

    /**
     * Register a callback to be invoked when value been selected
     *
     * @param listener the callback that will run
     */
    public void setEntryListener(OnEntryListener listener) {
        entryListener = listener;
    }

    public void setDividerVisible(boolean show) {
        // GONE also frees the divider's space in the layout, unlike INVISIBLE.
        divider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.layout_new_entry, null);
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();

        ImeSettings settings = ImeSettings.getInstance(context);
        // The setting is re-read before every showing, so a change to the auto-candidate setting
        // made since construction shows up.
        setDividerVisible(settings.isAutoCandidate());
    }

}
