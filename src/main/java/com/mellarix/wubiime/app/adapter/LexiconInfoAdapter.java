/*
 * Shows LexiconInfo entries as rows with a title taken from the url, a subtitle from the name, an
 * optional value from the icon path, and a Button whose text and colors follow the entry's status.
 * Button clicks report the row position to OnButtonClickListener. getView marks an entry
 * STATUS_INSTALLED when a matching .gcel file exists on external storage, binds the button and
 * records in viewPositions which position each button shows; refreshItem rebinds the buttons
 * recorded for one position from that map.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class LexiconInfoAdapter extends BaseListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LexiconInfo> lexicons;
    private OnButtonClickListener clickListener;
    /**
     * Keyed by button; a recycled button's entry is overwritten on its next bind, so it holds the
     * position that button last showed.
     */
    private HashMap<Button, Integer> viewPositions;

    public static interface OnButtonClickListener {
        public void onButtonClick(int position);
    }

    public LexiconInfoAdapter(Context context, List<LexiconInfo> lexicons) {
        super();
        this.context = context;
        this.lexicons = lexicons;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewPositions = new HashMap<Button, Integer>();
    }

    /**
     * FAILED and UPDATE give a white-text download look, DOWNLOADING a downloading background with
     * the text color left as before, and INSTALLED grey text; any other status changes only the
     * padding, so the button keeps its previous look.
     */
    private void bindButtonState(Button button, LexiconInfo lexiconInfo) {
        if (button == null || lexiconInfo == null) {
            return;
        }
        int status = lexiconInfo.getStatus();
        if (status == LexiconInfo.STATUS_FAILED) {
            // 未下载，则显示下载按钮
            button.setText(context.getResources().getString(
                    R.string.fivemin_lexicon_start_download));
            button.setBackgroundResource(R.drawable.btn_download);
            button.setTextColor(Color.WHITE);
        } else if (status == LexiconInfo.STATUS_DOWNLOADING) {
            // 下载中
            button.setText(context.getResources().getString(
                    R.string.fivemin_lexicon_download_ing));
            button.setBackgroundResource(R.drawable.btn_downloading);
        } else if(status == LexiconInfo.STATUS_INSTALLED) {
            // 已下载
            button.setText(context.getResources().getString(
                    R.string.fivemin_lexicon_installed));
            button.setBackgroundResource(R.drawable.btn_downloading);
            button.setTextColor(Color.GRAY);
        } else if(status == LexiconInfo.STATUS_UPDATE) {
            // 需要更新
            button.setText(context.getResources().getString(
                    R.string.fivemin_lexicon_update));
            button.setBackgroundResource(R.drawable.btn_download);
            button.setTextColor(Color.WHITE);
        }
        button.setPadding(0, 15, 0, 15);
    }; 
    
    /**
     * 判断词库是否已下载
     * 
     * @param lexicon
     * @return
     */
    private boolean isDownloaded(LexiconInfo lexicon) {
        // 本地文件路径
        String path = LexiconInfo.getLocalLexiconPath(lexicon.getVersion());
        // The local path is derived from the entry's version value; a blank path gives false.
        // Otherwise the last five characters of the file name are replaced by .gcel and that file
        // is checked under WuBi/lexicon on external storage, for example common_dict becomes
        // common.gcel; a name under five characters makes substring throw.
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
        Set<Entry<Button, Integer>> entrySet = viewPositions.entrySet();
        for (Map.Entry<Button, Integer> entry : entrySet) {
            int pos = entry.getValue().intValue();
            // Rebinds every recorded button whose last position matches, reading the entry's
            // status afresh, so a download state change appears without redrawing the list.
            if (pos == position) {
                Button button = entry.getKey();
                if (button != null) {
                    LexiconInfo lexicon = this.lexicons.get(position);
                    bindButtonState(button, lexicon);
                }
            }
        }
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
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

    private class ViewHolder {
        Button button;
        TextView nameView;
        TextView valueView;
        TextView subtitleView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_lexicon2, null);
            viewHolder.button = (Button) view.findViewById(R.id.button);
            viewHolder.nameView = (TextView) view
                    .findViewById(R.id.tv_lexicon_title);
            viewHolder.subtitleView = (TextView) view
                    .findViewById(R.id.tv_subtitle);
            viewHolder.valueView = (TextView) view
                    .findViewById(R.id.tv_value);
            view.setTag(viewHolder);
        }

        // Read after the null check so both new and recycled rows get their holder from the tag.
        viewHolder = (ViewHolder) view.getTag();

        LexiconInfo lexicon = this.lexicons.get(position);
        viewHolder.nameView.setText(lexicon.getUrl());
        viewHolder.subtitleView.setText(lexicon.getName());
        String valueText = lexicon.getIconPath();
        // A blank icon path hides the value view, so a recycled row does not show the previous
        // entry's value.
        if(StringUtils.isBlank(valueText)) {
            viewHolder.valueView.setVisibility(View.GONE);
        } else {
            viewHolder.valueView.setText(valueText);
            viewHolder.valueView.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind and captures this position, so a recycled button
        // reports the row it currently shows.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击按钮
                if (clickListener != null) {
                    clickListener.onButtonClick(position);
                }
            }
        });

        // STATUS_INSTALLED set here stays in the shared LexiconInfo object; it is set before
        // bindButtonState so the button shows it, and refreshItem later sees it as well.
        if (isDownloaded(lexicon)) {
            // 已下载，更新状态
            lexicon.setStatus(LexiconInfo.STATUS_INSTALLED);
        }
        // 根据状态绑定
        bindButtonState(viewHolder.button, lexicon);
        // 保存View
        viewPositions.put(viewHolder.button, position);
        return view;
    }

}
