/*
 * Binds a list of CustomSkin entries to rows, reusing each row's views through a holder stored in
 * the view tag. The current skin name is read from ImeSettings once, in the constructor. The entry
 * whose name matches it shows its name and takes its preview from the settings' current-preview
 * path. Every other entry hides its name and loads its own preview file. The final entry is always
 * drawn with a fixed drawable and no name.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.base.BaseListAdapter;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.app.entity.CustomSkin;

import java.io.File;
import java.util.List;

public class CustomSkinAdapter extends BaseListAdapter {
	
	private List<CustomSkin> skins;
	private LayoutInflater inflater;
	private Context context;
	private String currentSkin;
	private ImeSettings settings;
	
	public CustomSkinAdapter(List<CustomSkin> skins, Context context) {
		super();
		this.skins = skins;
		this.context = context;
		inflater = LayoutInflater.from(context);
		settings = ImeSettings.getInstance(context);
		// Cached only here, so if the current skin changes later, the rows keep matching the old
		// name until a new adapter is built.
		currentSkin = settings.getCurrentSkin();
	}

	@Override
	public int getCount() {
		return skins.size();
	}
	
	@Override
	public Object getItem(int position) {
		return skins.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		CustomViewHolder viewHolder = null;
		
		if (view == null) {
			viewHolder = new CustomViewHolder();
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// applied.
			view = inflater.inflate(R.layout.item_customskin, null);
			viewHolder.previewView = (ImageView) view.findViewById(R.id.custom_image_preview);
			viewHolder.nameView = (TextView) view.findViewById(R.id.skin_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CustomViewHolder) view.getTag();
		}
		
		if (skins == null) {
			return null;
		}
		
		CustomSkin skinItem = skins.get(position);
		// 最后一项使用固定图片，不显示名字
		if (position == skins.size() - 1) {
			viewHolder.previewView.setImageResource(R.drawable.skin_selected_more);
			viewHolder.nameView.setVisibility(View.GONE);
			viewHolder.nameView.setPadding(0, 15, 0, 15);
		} else {
			String path;
			if (currentSkin.equals(skinItem.getName())) {
				viewHolder.nameView.setVisibility(View.VISIBLE);
				path = ImeSettings.getCurrentSkinPreviewPath(context);
			} else {
				viewHolder.nameView.setVisibility(View.GONE);
				path = skinItem.getPreviewPath();
			}
			
			File file = new File(path);
			// When the file is missing, the image is cleared so a reused view shows no earlier
			// bitmap.
			if (file.exists()) {
				// decodeFile returns null when the file cannot be decoded, which also leaves the
				// preview empty.
				viewHolder.previewView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			} else {
				viewHolder.previewView.setImageDrawable(null);
			}
		}

		return view;
	}
	
	class CustomViewHolder {
		TextView nameView;
		ImageView previewView;
	}
}
