/*
 * Shows each LexiconInfo entry as a row with name, description, version and an action view whose
 * text and background follow the entry's status, and reports clicks on that action view by
 * position to an OnItemClickListener. getView first marks an entry as status 2 when a matching
 * file already exists on external storage, then binds the action view and records in viewPositions
 * which position it now shows. refreshItem uses that record to rebind the action views of one
 * position in place, without notifyDataSetChanged.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellarix.framework.base.BaseListAdapter;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.entity.LexiconInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Rows of LexiconInfo entries, each with an action button. Status 0, 1 and 2 show download,
 * downloading and waiting-to-install.
 */
public class LexiconAdapter extends BaseListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LexiconInfo> lexicons;
    private OnItemClickListener clickListener;
    /**
     * Maps each action view to the position it last showed; a recycled view's entry is overwritten
     * by the next put, so the map holds one entry per row view ever created.
     */
    private HashMap<TextView, Integer> viewPositions;

    public LexiconAdapter(Context context, List<LexiconInfo> lexicons) {
        super();
        this.context = context;
        this.lexicons = lexicons;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewPositions = new HashMap<TextView, Integer>();
    }

    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Status 0 to 2 each set text and background from resources; any other status only gets the
     * padding and keeps what the view showed before. Status 1 sets no text color, so it keeps the
     * color of the last status drawn on that view.
     */
    private void bindStatus(TextView actionView, LexiconInfo lexicon) {
        if (actionView == null || lexicon == null) {
            return;
        }
        int status = lexicon.getStatus();
        if (status == 0) {
            // 未下载，则显示下载按钮
            actionView.setBackgroundResource(R.drawable.btn_download);
            actionView.setText(context.getResources().getString(
                    R.string.fivemin_lexicon_download));
            actionView.setTextColor(Color.WHITE);
        } else if (status == 1) {
            // 下载中
            actionView.setText(context.getResources().getString(
                    R.string.fivemin_lexicon_download_ing));
            actionView.setBackgroundResource(R.drawable.btn_downloading);
        } else if (status == 2) {
            // 下载完成，等待安装
            actionView.setText(context.getResources().getString(
                    R.string.fivemin_lexicon_wait_install));
            actionView.setBackgroundResource(R.drawable.btn_downloading);
            actionView.setTextColor(Color.GRAY);
        }
        // Padding of 15 pixels above and below, applied for every status.
        actionView.setPadding(0, 15, 0, 15);
    }

    /**
     * 判断词库是否已下载
     * 
     * @param lexicon
     * @return
     */
    private boolean isDownloaded(LexiconInfo lexicon) {
        // 本地文件路径
        String path = LexiconInfo.getLocalLexiconPath(lexicon.getUrl());
        // A blank path gives false. Otherwise the file name loses its last five characters and
        // gains .gcel, and that name is looked up under WuBi/lexicon on external storage; for
        // example common_dict becomes common.gcel. A name shorter than five characters makes
        // substring throw.
        if (!StringUtils.isBlank(path)) {
            File file = new File(path);
            String name = file.getName();
            // 去掉末尾5个字符的后缀
            name = name.substring(0, name.length() - 5);
            // 拼接.gcel
            name = name + ".gcel";
            path = FileUtils.getExternalStoragePath() + "/WuBi/lexicon/" + "/"
                    + name;
            // 判断文件是否存在
            file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * 刷新Item
     * 
     * @param position
     */
    public void refreshItem(int position) {
        if (position < 0 || position >= this.lexicons.size()) {
            return;
        }
        Set<Entry<TextView, Integer>> entrySet = viewPositions.entrySet();
        // Every recorded view whose last position matches is rebound from the entry's current
        // status; a position never bound yet has no view, so nothing happens for it.
        for (Map.Entry<TextView, Integer> entry : entrySet) {
            int pos = entry.getValue().intValue();
            if (pos == position) {
                TextView actionView = entry.getKey();
                if (actionView != null) {
                    LexiconInfo lexicon = this.lexicons.get(position);
                    bindStatus(actionView, lexicon);
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return this.lexicons.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lexicons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_lexicon, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.descView = (TextView) view.findViewById(R.id.desc);
            viewHolder.actionView = (TextView) view
                    .findViewById(R.id.tv_right_action);
            viewHolder.statusView = (TextView) view
                    .findViewById(R.id.tv_right_status);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        LexiconInfo lexicon = this.lexicons.get(position);

        // The status 2 set here stays in the shared LexiconInfo object, so later refreshItem calls
        // and other users of the list see it too.
        if (isDownloaded(lexicon)) {
            // 已下载，更新为下载完成
            lexicon.setStatus(2);
        }

        if (lexicon != null) {
            viewHolder.nameView.setText(lexicon.getName());
            viewHolder.descView.setText(lexicon.getDescription());
            viewHolder.statusView.setText(lexicon.getVersion());
            // A new listener is made on each bind and captures this position, so a recycled action
            // view reports the row it currently shows.
            viewHolder.actionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 点击Item
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        }
        // 根据状态绑定
        bindStatus(viewHolder.actionView, lexicon);
        // 保存View
        viewPositions.put(viewHolder.actionView, position);
        return view;
    }

    class ViewHolder {
        TextView nameView;
        TextView statusView;
        TextView descView;
        TextView actionView;
    }

}
