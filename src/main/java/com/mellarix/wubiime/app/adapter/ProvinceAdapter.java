/*
 * Binds a list of Province entries to item_province rows showing each name, using a ViewHolder
 * stored as the row tag so recycled rows skip inflation and view lookup.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.base.BaseListAdapter;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.entity.Province;

import java.util.List;

public class ProvinceAdapter extends BaseListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Province> provinces;

    public ProvinceAdapter(Context context, List<Province> provinces) {
        super();
        this.context = context;
        this.provinces = provinces;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return this.provinces.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position is returned as the id, so ids are not stable when the list changes.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_province, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            // Alpha is set once when the row is created, on the 0 to 255 scale, so the icon shows
            // at about 40 percent opacity on every row, recycled or not.
            viewHolder.iconView.setAlpha(100);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Province province = this.provinces.get(position);
        String name = province.getName();
        // A blank or null name clears the text, so a recycled row does not keep the previous
        // province's name.
        if (!StringUtils.isBlank(name)) {
            viewHolder.nameView.setText(name);
        } else {
            viewHolder.nameView.setText("");
        }
        return view;
    }

    class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }

}
