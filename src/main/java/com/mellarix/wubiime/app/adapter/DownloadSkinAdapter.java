/*
 * Fills rows from SkinState entries, each giving a top skin and an optional backup skin for the
 * lower half. getView reuses row views through a holder kept in the view tag. It fills each half
 * with an ImageLoader preview from the skin's URL, its localized name and description, and an
 * active mark. The mark shows when the skin's name_version key equals the current skin in
 * ImeSettings and the download directory exists. Taps on either half go to the listener given to
 * setListener, with the row position and a flag for the half.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarix.framework.image.ImageLoader;
import com.mellarix.framework.base.BaseListAdapter;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.entity.SkinState;

import java.io.File;
import java.util.List;

/**
 * 负责显示已下载的皮肤，每行两个
 */
public class DownloadSkinAdapter extends BaseListAdapter {
	
	private Context context;
	private ImeSettings settings;
	private List<SkinState> skins;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * 已下载皮肤的存放目录
	 */
	private String skinDir;
	
	public DownloadSkinAdapter(Context mContext, List<SkinState> skinStates) {
		super();
		this.context = mContext;
		this.skins = skinStates;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
		this.settings = ImeSettings.getInstance(context);
		// A fixed path under the app's private files directory; getView checks only that this
		// directory exists, not any file for a particular skin.
		this.skinDir = context.getFilesDir() + "/skin/downloadSkin/";
	}
	
	/**
	 * Null until setListener is called; taps made before then are dropped by the null checks in
	 * the click handlers.
	 */
	private OnItemActionListener listener;
	
	public void setListener(OnItemActionListener mListener) {
		this.listener = mListener;
	}

	public interface OnItemActionListener {
		/**
		 * position is the row index, so one value covers both skins of a SkinState; isTop is true
		 * for the upper half and false for the lower.
		 */
		void onItemAction(int position, boolean isTop);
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
	public View getView(final int position, View view, ViewGroup parent) {

		DownloadViewHolder holder = null;
		
		if (view == null) {
			holder = new DownloadViewHolder();
			
			view = inflater.inflate(R.layout.item_downloadskin, null);
			
			holder.topContainer = (LinearLayout) view.findViewById(R.id.container_item_top);
			holder.topMask = (FrameLayout) view.findViewById(R.id.install_mask);
			// Alpha 150 out of 255 leaves the mask background about 59% opaque.
			holder.topMask.getBackground().setAlpha(150);
			holder.topPreview = (ImageView) view.findViewById(R.id.image_preview);
			holder.topName = (TextView) view.findViewById(R.id.name);
			holder.topActiveMark = (TextView) view.findViewById(R.id.active_mark);
			holder.topDescription = (TextView) view.findViewById(R.id.description);
			// Field topAuthor is bound to the view with id version, and getView fills it with the
			// skin's name.
			holder.topAuthor = (TextView) view.findViewById(R.id.version);
			
			holder.bottomContainer = (LinearLayout) view.findViewById(R.id.container_item_bottom);
			holder.bottomMask = (FrameLayout) view.findViewById(R.id.install_mask_2);
			holder.bottomMask.getBackground().setAlpha(150);
			holder.bottomPreview = (ImageView) view.findViewById(R.id.image_preview_2);
			holder.bottomName = (TextView) view.findViewById(R.id.name_2);
			holder.bottomActiveMark = (TextView) view.findViewById(R.id.active_mark_2);
			holder.bottomDescription = (TextView) view.findViewById(R.id.description_2);
			holder.bottomVersion = (TextView) view.findViewById(R.id.version_2);
			
			view.setTag(holder);
		} else {
			holder = (DownloadViewHolder) view.getTag();
		}
		
		SkinState skinState = skins.get(position);
		// A null entry makes getView return null rather than a row view.
		if (skinState == null) {
			return null;
		}
		
		DownloadSkin topSkin = skinState.getSkin();
		// 当前皮肤
		String currentSkin = settings.getCurrentSkin();
		// When the top skin is null, the top half's visibility, text and mark are left as they
		// were.
		if (topSkin != null) {
			holder.topContainer.setVisibility(View.VISIBLE);
			// 图片
			imageLoader.display(holder.topPreview, topSkin.getPreviewUrl());
			// 名称
			holder.topName.setText(topSkin.getLocalizedName(context));
			holder.topAuthor.setText(topSkin.getName());
			// 描述
			holder.topDescription.setText(topSkin.getLocalizedDescription(context));
			// 皮肤名称及版本
			String localSkin = topSkin.getName() + "_" + topSkin.getVersion();
			
			// 默认隐藏选中标记
			holder.topActiveMark.setVisibility(View.INVISIBLE);
			// 是当前皮肤且下载目录存在时显示选中标记
			if (!StringUtils.isBlank(skinDir)) {
				File newSkinFile = new File(skinDir);
				// Example: name "ocean" and version 2 give "ocean_2"; the mark appears only if the
				// current skin setting is exactly "ocean_2" and the directory exists.
				if (currentSkin.equals(localSkin) && newSkinFile.exists()) {
					holder.topActiveMark.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		// The backup skin fills the lower half with the same steps as the top, with its name going
		// into bottomVersion.
		DownloadSkin bottomSkin = skinState.getBackupSkin();
		if (bottomSkin != null) {
			holder.bottomContainer.setVisibility(View.VISIBLE);
			imageLoader.display(holder.bottomPreview, bottomSkin.getPreviewUrl());
			holder.bottomName.setText(bottomSkin.getLocalizedName(context));
			holder.bottomVersion.setText(bottomSkin.getName());
			holder.bottomDescription.setText(bottomSkin.getLocalizedDescription(context));
			
			String localSkin = bottomSkin.getName() + "_" + bottomSkin.getVersion();
			holder.bottomActiveMark.setVisibility(View.INVISIBLE);
			if (!StringUtils.isBlank(skinDir)) {
				File newSkinFile = new File(skinDir);
				if (currentSkin.equals(localSkin) && newSkinFile.exists()) {
					holder.bottomActiveMark.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// INVISIBLE hides the half but keeps its space in the layout.
			holder.bottomContainer.setVisibility(View.INVISIBLE);
		}
		
		// Listeners are replaced on every bind so a reused row reports its current position,
		// captured through the final parameter.
		holder.topContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemAction(position, true);
				}
			}
		});

		holder.bottomContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemAction(position, false);
				}
			}
		});
		return view;
	}
	
	class DownloadViewHolder {
		private LinearLayout topContainer;
		private FrameLayout topMask;
		private ImageView topPreview;
		private TextView topName;
		private TextView topActiveMark;
		private TextView topAuthor;
		private TextView topDescription;
		
		private LinearLayout bottomContainer;
		private FrameLayout bottomMask;
		private ImageView bottomPreview;
		private TextView bottomActiveMark;
		private TextView bottomName;
		private TextView bottomVersion;
		private TextView bottomDescription;
	}
}
