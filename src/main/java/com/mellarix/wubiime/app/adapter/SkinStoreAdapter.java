/*
 * Binds store rows in which each SkinState gives a top skin and a backup skin for the lower half.
 * getView fills both halves with ImageLoader previews, localized text and an active mark. The mark
 * is keyed by name_version against the current skin, which is reread from ImeSettings into the
 * currentSkin field on every bind. Taps on the top half's select and detail areas go to the
 * OnStoreActionListener with the row position and true or false. The lower half's apply button
 * opens the more-skin screen and finishes the hosting SkinStoreActivity.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.image.ImageLoader;
import com.mellarix.framework.base.BaseListAdapter;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.entity.SkinState;
import com.mellarix.wubiime.app.util.Navigator;
import com.mellarix.wubiime.app.skin.SkinStoreActivity;

import java.io.File;
import java.util.List;

/**
 * 皮肤商店列表的适配器，每行两个皮肤
 */
public class SkinStoreAdapter extends BaseListAdapter {
	
	private List<SkinState> skins;
	private ImeSettings settings;
	private OnStoreActionListener listener;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Overwritten at the start of every getView, so it holds the setting as of the last bind.
	 */
	private String currentSkin;
	
	public interface OnStoreActionListener {
		/**
		 * isTop is true for the top skin's select area and false for its detail area; neither
		 * value refers to the backup skin.
		 */
		void onStoreAction(int position, boolean isTop);
	}
	
	public SkinStoreAdapter(Context mContext, List<SkinState> skinStates) {
		super();
		this.skins = skinStates;
		this.context = mContext;
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		settings = ImeSettings.getInstance(context);
		// Assigns the skinDir field declared further down; only that directory's existence is
		// checked when marking the active skin.
		skinDir = context.getFilesDir() + "/skin/downloadSkin/";
	}
	
	/**
	 * 设置监听器
	 */
	public void setListener(OnStoreActionListener mListener) {
		this.listener = mListener;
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
	public int getItemViewType(int position) {
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView keeps no scrap views for these
		// rows and getView is normally handed a null view, inflating a new row each time.
		return -1;
	}
	
	/**
	 * 已下载皮肤的存放目录
	 */
	private String skinDir;
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		StoreViewHolder viewHolder = null;
		
		if (view == null) {
			viewHolder = new StoreViewHolder();
			view = inflater.inflate(R.layout.item_skinstore, null);
			viewHolder.topAuthor = (TextView) view.findViewById(R.id.store_author);
			viewHolder.topSelectArea = (FrameLayout) view.findViewById(R.id.download_mask);
			viewHolder.topMask = (FrameLayout) view.findViewById(R.id.download_mask_1);
			// Alpha 150 out of 255 leaves the mask background about 59% opaque.
			viewHolder.topMask.getBackground().setAlpha(150);
			viewHolder.topPreview = (ImageView) view.findViewById(R.id.store_image_preview);
			viewHolder.topDescription = (TextView) view.findViewById(R.id.store_description);
			viewHolder.topActiveMark = (TextView) view.findViewById(R.id.store_active_mark);
			viewHolder.topVersion = (TextView) view.findViewById(R.id.store_version);
			viewHolder.topName = (TextView) view.findViewById(R.id.store_name);
			viewHolder.topDetailArea = (FrameLayout) view.findViewById(R.id.store_container_hint);
			
			viewHolder.bottomMask = (FrameLayout) view.findViewById(R.id.download_mask_2);
			viewHolder.bottomMask.getBackground().setAlpha(150);
			viewHolder.bottomAuthor = (TextView) view.findViewById(R.id.store_author_2);
			viewHolder.bottomPreview = (ImageView) view.findViewById(R.id.store_image_preview_2);
			viewHolder.bottomName = (TextView) view.findViewById(R.id.store_name_2);
			viewHolder.bottomActiveMark = (TextView) view.findViewById(R.id.store_active_mark_2);
			viewHolder.bottomVersion = (TextView) view.findViewById(R.id.store_version_2);
			viewHolder.bottomApplyButton = (TextView) view.findViewById(R.id.apply_button);
			// setFlags replaces all paint flags with the underline flag, which clears
			// anti-aliasing; the next line sets anti-aliasing back.
			viewHolder.bottomApplyButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			viewHolder.bottomApplyButton.getPaint().setAntiAlias(true);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (StoreViewHolder) view.getTag();
		}
		
		currentSkin = settings.getCurrentSkin();
		SkinState skinState = skins.get(position);
		// A null entry makes getView return null instead of a row view.
		if (skinState == null) {
			return null;
		}
		
		DownloadSkin topSkin = skinState.getSkin();
		DownloadSkin bottomSkin = skinState.getBackupSkin();
		
		// The top half is filled only when both skins are present; with a null backup skin its
		// views keep what inflation or an earlier bind left there.
		if (topSkin != null && bottomSkin != null) {
			viewHolder.topName.setText(topSkin.getTitle());
			imageLoader.display(viewHolder.topPreview, topSkin.getPreviewUrl());
			// topName gets the title, topDescription the localized name, topAuthor the localized
			// description and topVersion the raw name.
			viewHolder.topDescription.setText(topSkin.getLocalizedName(context));
			viewHolder.topAuthor.setText(topSkin.getLocalizedDescription(context));
			viewHolder.topVersion.setText(topSkin.getName());
			String localSkin = topSkin.getName() + "_" + topSkin.getVersion();
			viewHolder.topActiveMark.setVisibility(View.INVISIBLE);
			if (!StringUtils.isBlank(skinDir)) {
				File newSkinFile = new File(skinDir);
				// Example: name "ocean" and version 2 give "ocean_2"; the mark shows only if the
				// current skin is exactly "ocean_2" and the download directory exists.
				if (currentSkin.equals(localSkin) && newSkinFile.exists()) {
					viewHolder.topActiveMark.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if (bottomSkin != null) {
			imageLoader.display(viewHolder.bottomPreview, bottomSkin.getPreviewUrl());
			viewHolder.bottomName.setText(bottomSkin.getLocalizedName(context));
			viewHolder.bottomVersion.setText(bottomSkin.getName());
			viewHolder.bottomAuthor.setText(bottomSkin.getLocalizedDescription(context));
			String newSkinName = bottomSkin.getName() + "_" + bottomSkin.getVersion();
			viewHolder.bottomActiveMark.setVisibility(View.INVISIBLE);
			if (!StringUtils.isBlank(skinDir)) {
				File newSkinFile = new File(skinDir);
				if (currentSkin.equals(newSkinName) && newSkinFile.exists()) {
					viewHolder.bottomActiveMark.setVisibility(View.VISIBLE);
				}
			}
			
			// isMoreItem alone decides the button's visibility; a null backup skin leaves the
			// button's visibility unchanged.
			if (bottomSkin.isMoreItem()) {
				viewHolder.bottomApplyButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.bottomApplyButton.setVisibility(View.INVISIBLE);
			}
		}
		
		// The backup skin is read from the list again at tap time, not at bind time. The cast
		// needs the adapter's context to be a SkinStoreActivity, or the tap throws
		// ClassCastException.
		viewHolder.bottomApplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.openMoreSkin(context, skins.get(position).getBackupSkin());
				((SkinStoreActivity) context).finish();
			}
		});
		
		// Only the top half's two areas report to the listener; the lower half's only click
		// handler here is the apply button.
		viewHolder.topSelectArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStoreAction(position, true);
				}
			}
		});
		
		viewHolder.topDetailArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStoreAction(position, false);
				}
			}
		});
		return view;
	}
	
	class StoreViewHolder {
		private FrameLayout topSelectArea;
		private FrameLayout topMask;
		private ImageView topPreview;
		private TextView topName;
		private TextView topActiveMark;
		private TextView topAuthor;
		private TextView topDescription;
		private TextView topVersion;
		private FrameLayout topDetailArea;
		
		private FrameLayout bottomMask;
		private ImageView bottomPreview;
		private TextView bottomApplyButton;
		private TextView bottomActiveMark;
		private TextView bottomAuthor;
		private TextView bottomName;
		private TextView bottomVersion;
	}
}
