/*
 * Binds skin previews to rows and marks the skin whose key equals the current skin in ImeSettings.
 * The key is name, "_" and version for type 3 skins and the name alone otherwise. Positions 0 and
 * 1 use bundled drawables, and type 3 skins hand their preview path to ImageLoader. Other skins
 * decode a local file, using the settings' current preview path when the skin is current. Decoded
 * bitmaps get rounded corners of radius 15 before display.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mellarix.framework.image.ImageLoader;
import com.mellarix.framework.base.BaseListAdapter;
import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.app.entity.Skin;

import java.io.File;
import java.util.List;

/**
 * 负责显示皮肤预览图列表
 */
public class SkinImageAdapter extends BaseListAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<Skin> skins;
	/**
	 * These fields hold the views of whichever row was bound last; getView reassigns them on each
	 * call.
	 */
	private ImageView previewImage;
	private ImageView activeMark;
	private ImeSettings settings;
	
	public SkinImageAdapter(Context context, List<Skin> skins) {
		super();
		this.context = context;
		this.skins = skins;
		this.inflater = LayoutInflater.from(this.context);
		this.settings = ImeSettings.getInstance(this.context);
		this.imageLoader = ImageLoader.getInstance(this.context);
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

		if (view == null) {
			// Rows keep no holder, so the view lookups below run on every bind.
			view = inflater.inflate(R.layout.item_different_skin, null);
		}
		// 每次都从当前 view 查找控件，避免复用时指向其它条目
		previewImage = (ImageView) view.findViewById(R.id.skin_image_preview);
		activeMark = (ImageView) view.findViewById(R.id.skin_active_mark);
		
		Skin skinItem = skins.get(position);
		// 当前选择皮肤
		String currentSkin = settings.getCurrentSkin();
		
		// 类型为 3 的皮肤由名字和版本号组成，其余只用名字
		String skinName = (skinItem.getType() == 3) ? (skinItem.getName() + "_" + skinItem.getVersion()) : skinItem.getName();
		// 当前皮肤显示选中标记
		if (currentSkin.equals(skinName)) {
			activeMark.setVisibility(View.VISIBLE);
		} else {
			activeMark.setVisibility(View.INVISIBLE);
		}
		
		Bitmap bitmap = null;
		// 前两张使用内置的预览图
		if (position == 0) {
			// Position is checked before type, so a type 3 skin at position 0 or 1 still shows a
			// bundled drawable.
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.skin_default);
		} else if (position == 1) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.skin_white);
		} else {
			// Returns early because ImageLoader sets the image itself; these skins skip the
			// rounded-corner step.
			if (skinItem.getType() == 3) {
				// 类型为 3 的皮肤通过图片加载器加载预览图
				imageLoader.display(previewImage, skinItem.getPreviewPath());
				return view;
			}
			
			// For the current skin the preview comes from ImeSettings rather than from the skin
			// entry.
			String imagePath = currentSkin.equals(skinName) ? ImeSettings.getCurrentSkinPreviewPath(context)
					: skinItem.getPreviewPath();
			File file = new File(imagePath);
			if (file.exists()) {
				bitmap = BitmapUtils.loadBitmap(file.getPath());
			} else {
				// If there is no preview file, the preview is cleared and no image is set.
				previewImage.setImageDrawable(null);
				return view;
			}
		}
		
		// 设置圆角
		Bitmap tempBitmap = BitmapUtils.toRoundedCornersAndRecycle(bitmap, 15.0F);
		// The rounded copy replaces the decoded bitmap.
		previewImage.setImageBitmap(tempBitmap);
		return view;
	}
}
