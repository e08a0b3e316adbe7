/*
 * Binds a list of GridViewItemInfo entries to grid cells that show an icon, a title and a badge,
 * reusing cells through a holder stored as the view tag. Each title takes the skin's text color
 * and typeface from SkinManager when its cell is inflated. A click on the icon hides the badge of
 * a checked entry and then reports the position to the OnItemClickListener, if one is set.
 */
package com.mellarix.wubiime.ime.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.base.BaseListAdapter;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.entity.GridViewItemInfo;

import java.util.List;

public class SettingItemAdapter extends BaseListAdapter {

	private final Context context;
    private List<GridViewItemInfo> items;
    private SkinManager settings;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public SettingItemAdapter(Context c, List<GridViewItemInfo> newItems) {
        context = c;
        items = newItems;
        settings = SkinManager.getInstance(c);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
	 * Sets the callback invoked when an item icon is clicked.
	 */	
    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply list positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, 
    		ViewGroup parent) {

    	ItemViewHolder holder;
    	View view;
        if (convertView == null) {
            holder = new ItemViewHolder();
            view = inflater.inflate(R.layout.item, null);
            holder.icon = (ImageView) view.findViewById(R.id.item_img);
            holder.title = (TextView) view.findViewById(R.id.item_text);
            holder.badge = (TextView) view.findViewById(R.id.item_badge);
            // Styling happens only when a cell is inflated, so recycled cells keep the color and
            // typeface they were first given.
            holder.title.setTextColor(settings.getTextColor(9));
            Typeface tf = settings.getTypeface();
            if (tf != null)
                holder.title.setTypeface(tf);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            view = convertView;
        }
        
        final GridViewItemInfo info = items.get(position);
        holder.icon.setImageResource(info.getIconResId());
        holder.title.setText(info.getText());
        // A checked entry shows its badge until its icon is clicked.
        if (info.isChecked())
            holder.badge.setVisibility(View.VISIBLE);
        // holder is assigned in two branches, so the anonymous listener cannot capture it; this
        // final copy can be captured.
        final ItemViewHolder clickHolder = holder;
        // Only the icon takes clicks. Each bind installs a new listener tied to this position and
        // entry.
        holder.icon.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
                if (info.isChecked())
                    clickHolder.badge.setVisibility(View.INVISIBLE);
                if (listener != null)
					listener.onItemClick(position);
			}
        	
        });

        return view;
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);

    }	
	
    private class ItemViewHolder {
        ImageView icon;
        TextView title;
        TextView badge;
    }

}
