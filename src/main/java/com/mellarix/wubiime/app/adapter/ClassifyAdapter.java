/*
 * Binds a list of ClassifyLexicon entries to rows built from item_classify, one title per row.
 * getView inflates a row only when no recycled view is given, keeps its title view in a ViewHolder
 * stored as the row tag, and reuses that holder for recycled rows; which text is shown depends on
 * the entry's type.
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
import com.mellarix.wubiime.app.entity.ClassifyLexicon;

import java.util.List;

/**
 * 词库类别适配器
 */
public class ClassifyAdapter extends BaseListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is stored as is, so count and items follow whatever that list holds at the
     * time of each call.
     */
    private List<ClassifyLexicon> classifies;
    
    public ClassifyAdapter(Context context, List<ClassifyLexicon> classifies) {
        super();
        this.context = context;
        this.classifies = classifies;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.classifies.size();
    }

    @Override
    public Object getItem(int position) {
        return this.classifies.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself is the id, so ids shift when entries are added or removed before a
        // row.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_classify, null);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
            ImageView iconView = (ImageView) view.findViewById(R.id.iv_tag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        ClassifyLexicon classify = this.classifies.get(position);
        // Type 0 shows the name and type 1 the description; any other type leaves text null, so
        // for example type 2 gives an empty title.
        int type = classify.getType();
        String text = null;
        if (type == 0) {
            text = classify.getName();
        } else if(type == 1) {
            text = classify.getDescription();
        }
        // Null or blank text clears the title, so a recycled view shows nothing from before.
        if (!StringUtils.isBlank(text)) {
            viewHolder.titleView.setText(text);
        } else {
            viewHolder.titleView.setText("");
        }
        return view;
    }

    class ViewHolder {
        TextView titleView;
    }

}
