/*
 * Lets the user browse, apply and remove input method skins shown in a single-row grid with a
 * preview image. reloadSkins rebuilds the skins list in a fixed order: the default entry, the
 * image-picker entry, custom skins, then download skins. It also builds a new adapter over that
 * list. updateGridAdapter attaches the adapter, and refreshView sizes the grid and shows the
 * current preview. Clicking an item sets selectedSkin and enables apply only when its name differs
 * from the stored skin name. Applying copies or unpacks skin files under the app files directory,
 * writes the settings, then asks SkinManager to reload, while a picked photo goes through
 * onActivityResult to the crop screen.
 */
package com.mellarix.wubiime.app.skin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.image.ImageLoader;
import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.SkinImageAdapter;
import com.mellarix.wubiime.app.dao.CustomSkinDao;
import com.mellarix.wubiime.app.dao.DownloadSkinDao;
import com.mellarix.wubiime.app.entity.CustomSkin;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.entity.Skin;
import com.mellarix.wubiime.app.util.Navigator;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤主界面.
 */
public class SkinHomeActivity extends BaseActivity {

	private LinearLayout rootLayout;
	private LinearLayout contentLayout;
	private PointRefresh pointRefresh;
	private TextView emptyHint;
	private GridView skinGrid;
	private ImageView previewImage;
	private Button applyButton;

	/**
	 * Skin type copied from the stored settings by reloadSkins; refreshView uses it to choose the
	 * preview, and only 3 loads the stored skin path.
	 */
	private int mode = 1;

	/**
	 * Camera output path relative to the external storage root; both the camera intent and
	 * onActivityResult join it to getSdcardPath, so they point at the same file.
	 */
	private String imagePath;

	/**
	 * Holds the latest apply dialog so onDestroy can dismiss it; each showApplyDialog replaces it,
	 * and it stays null until the first apply.
	 */
	private SoftInputDialog skinDialog;

	private CustomSkinDao customSkinDao;
	private DownloadSkinDao downloadSkinDao;
	private SundriesSettings themeManager;
	private ImeSettings skinSettings;
	private SkinManager inputMethod;
	private ImageLoader imageLoader;

	/**
	 * Set by item click and long click; applying and deleting read it, and onApplyClicked does
	 * nothing while it is null.
	 */
	private Skin selectedSkin;
	private float density;
	/**
	 * Grid data; after reloadSkins, positions 0 and 1 are the default and picker entries, which
	 * the click handlers rely on.
	 */
	private List<Skin> skins;
	/**
	 * Replaced on every reloadSkins, so the grid keeps the old adapter until updateGridAdapter
	 * runs.
	 */
	private SkinImageAdapter skinAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTitleBar(false);
		setContentView(R.layout.activity_skin_home);

		// initFields must come first: it builds skins and skinAdapter, which bindViews hands to
		// the grid and to refreshView.
		initFields();
		bindViews();

		// refreshView, run inside bindViews, makes the spinner visible only for an empty list, so
		// the animation starts only then.
		if (pointRefresh.getVisibility() == View.VISIBLE) {
			pointRefresh.start();
		}
	}

	/**
	 * 销毁页面.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (skinDialog != null) {
			skinDialog.dismiss();
		}
	}

	/**
	 * 当页面可见时.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A skin name left in the static CustomSkin.pendingSkinName triggers the confirm dialog on
		// return here; clearing it keeps the dialog from showing again on the next resume.
		String skinName = CustomSkin.pendingSkinName;
		if (!StringUtils.isBlank(skinName)) {
			confirmDeleteSkin(customSkinDao.findByName(skinName).getId());
			CustomSkin.pendingSkinName = "";
		}
		// Rebuilds the list on every resume, so skins added or removed on other screens appear.
		refreshAll();
	}

	/**
	 * 保存自定义皮肤的设置.
	 */
	private void applyCustomSkinSettings(int skinId, CustomSkin skin) {
		themeManager.setCustomSkinId(skinId);
		// The current skin key is "Custom_" plus the id, e.g. id 7 gives "Custom_7".
		themeManager.setCurrentSkin("Custom_" + skinId);
		skinSettings.setKeyTextColor(skin.getKeyTextColor());
		skinSettings.setSkinType(skin.getType());
		skinSettings.setSkinName(skin.getName());
		skinSettings.setCandidateTextColor(skin.getCandidateTextColor());
		skinSettings.setKeyAlpha(skin.getKeyAlpha());
		skinSettings.setSkinPath(skin.getPath());
		skinSettings.setPreviewPath(skin.getPreviewPath());
	}

	/**
	 * 应用已选择的输入法皮肤.
	 */
	private void applySelectedSkin() {
		// Type 1 is the built-in default, 3 a download skin and 2 a custom skin; any other type
		// changes nothing.
		int type = selectedSkin.getType();
		int skinId = selectedSkin.getId();
		if (1 == type) {
			// The default skin only resets the settings; no files are copied.
			ImeSettings.prepareDefaultSkin(context);
			themeManager.setCurrentSkin("Default");
			skinSettings.setSkinType(1);
			skinSettings.setSkinName(selectedSkin.getName());
		} else if (3 == type) {
			applyDownloadSkin(skinId);
		} else if (2 == type) {
			applyCustomSkin(skinId);
		}
	}

	/**
	 * 应用自定义输入法皮肤.
	 */
	private void applyCustomSkin(int skinId) {
		CustomSkin skin = customSkinDao.findById(skinId);
		// A skin missing from the database cannot be applied, so the button is turned off and no
		// settings are written.
		if (skin == null) {
			disableApplyButton();
			return;
		}
		// The target directory is emptied before copying, so files from an earlier custom skin do
		// not linger.
		File descFile = new File(context.getFilesDir() + "/skin/customSkin/");
		if (!descFile.exists()) {
			descFile = FileUtils.createDir(descFile.getPath());
		} else {
			FileUtils.clearDir(descFile);
		}
		ImeSettings.prepareCustomSkin(context);

		// The stored path is used as a directory prefix with no separator added, so it has to end
		// with one.
		String srcPath = skin.getPath();
		FileUtils.copyFile(srcPath + "custom_background_portrait.jpg", descFile.getPath() + "/custom_background_portrait.jpg");
		FileUtils.copyFile(srcPath + "cutom_preview.jpg", descFile.getPath() + "/cutom_preview.jpg");

		// Settings are written only after the files are in place.
		applyCustomSkinSettings(skinId, skin);
	}

	/**
	 * 应用下载输入法皮肤.
	 */
	private void applyDownloadSkin(int skinId) {
		DownloadSkin skin = downloadSkinDao.findById(skinId);
		// A download skin marked deleted is skipped, and nothing is unpacked or changed.
		if (skin.isDeleted()) {
			return;
		}
		File descFile = new File(context.getFilesDir() + "/skin/downloadSkin/");
		if (!descFile.exists()) {
			FileUtils.createDir(descFile.getPath());
		} else {
			FileUtils.clearDir(descFile);
		}
		ImeSettings.prepareDownloadSkin(context);
		String filePath = skin.getPath();
		String unzipFilePath = context.getFilesDir().getAbsolutePath() + "/skin/downloadSkin/";
		try {
			// A failed unzip throws so that the catch below falls back to the default skin.
			if (!FileUtils.unzip(filePath, unzipFilePath)) {
				throw new IllegalStateException("unzip failed: " + filePath);
			}
			// The skin key uses only the archive file name, e.g. a path ending in
			// "/skins/blue.zip" gives "Download_blue.zip".
			String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
			themeManager.setCurrentSkin("Download_" + fileName);
			skinSettings.setSkinType(3);
			// Download skins are named name + "_" + version, as the skin lists compare them. The
			// item click, list loading and delete code build the same form when comparing with the
			// stored name, so all of them must stay in step.
			skinSettings.setSkinName(skin.getName()+"_"+skin.getVersion());
			// refreshView shows a download skin's preview from the skin path, as the store sets it.
			skinSettings.setSkinPath(skin.getPreviewPath());
			skinSettings.setPreviewPath(skin.getPreviewPath());
		} catch (Exception e) {
			// Any exception here leaves the default skin type and name in the settings.
			e.printStackTrace();
			ImeSettings.prepareDefaultSkin(context);
			themeManager.setCurrentSkin("Default");
			skinSettings.setSkinType(1);
			skinSettings.setSkinName("default");
		}
	}

	/**
	 * 应用皮肤之后.
	 */
	private void onApplyClicked() {
		if (null == selectedSkin) {
			return;
		}
		// The settings must be written before loadSkin reads them. reloadSkins then
		// replaces skinAdapter, so updateGridAdapter has to follow to attach the new adapter.
		applySelectedSkin();
		// The button goes gray and disabled because the skin just applied now matches the stored
		// name.
		applyButton.setEnabled(false);
		applyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_button_background));
		applyButton.setTextColor(Color.GRAY);
		inputMethod.loadSkin();
		reloadSkins();
		updateGridAdapter();
	}

	/**
	 * Reached for custom-skin mode and for a click on the skin already in use; it leaves the
	 * preview as it is.
	 */
	private void onNoSkinSelected() {

	}

	/**
	 * 应用按钮和皮肤商店按钮的点击事件.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.gradient_btn) {
				// Apply writes the skin first, then shows the dialog anchored on rootLayout.
				onApplyClicked();
				showApplyDialog();
			} else if (v.getId() == R.id.skin_store_btn) {
				Navigator.openActivity(context, SkinStoreActivity.class);
			}
		}
	};

	/**
	 * 长按显示恢复默认.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Positions 0 and 1 are the fixed default and picker entries, so only later positions
			// offer the reset dialog.
			selectedSkin = skins.get(position);
			if (selectedSkin == null) {
				return true;
			}
			if (position != 0 && position != 1) {
				showResetDialog(context);
			}
			return false;
		}
	};

	/**
	 * 单击选中当前的皮肤项.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			String skinName;
			selectedSkin = skins.get(position);
			if (selectedSkin == null) {
				return;
			}
			skinName = selectedSkin.getName();
			String skinSetting = skinSettings.getSkinName();
			// Stored names of download skins carry the "_" + version suffix, so the comparison must
			// use it too.
			if (selectedSkin.getType() == 3) {
				skinName = skinName + "_" + selectedSkin.getVersion();
			}
			// Enables apply only when the clicked name differs from the stored one; clicking the
			// skin in use leaves the button disabled.
			updateApplyButton(skinName, skinSetting);

			// The default entry sets mode to 1 and redraws, which leaves the preview image
			// unchanged.
			if (position == 0) {
				mode = 1;
				refreshView();
			} else if (position == 1) {
				// The picker entry opens the image source chooser; the picked image goes to the
				// crop screen rather than being applied here, so apply stays off.
				disableApplyButton();
				showImagePickerDialog(context);
			} else {
				updateSkinPreview(position, skinName, skinSetting);
			}
		}
	};

	/**
	 * 更新皮肤预览图片.
	 */
	private void updateSkinPreview(int position, String skinName, String skinSetting) {
		// Download previews load through imageLoader; other previews are decoded straight from the
		// preview path unless the item is the skin in use.
		if (selectedSkin.getType() == 3) {
			imageLoader.displayImage(previewImage, selectedSkin.getPreviewPath());
		} else {
			if (skinSetting.equals(skinName)) {
				onNoSkinSelected();
			} else {
				previewImage.setImageBitmap(BitmapUtils.loadBitmap(skins.get(position).getPreviewPath()));
			}
		}
	}

	/**
	 * 更新用户选择皮肤按钮.
	 */
	private void updateApplyButton(String skinName, String skinSetting) {
		// A null name never matches, so the button is enabled in that case.
		if (skinName != null && skinName.equals(skinSetting)) {
			disableApplyButton();
		} else {
			applyButton.setEnabled(true);
			applyButton.setTextColor(Color.WHITE);
			applyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_blue_background));
		}
	}

	/**
	 * 确认是否应用自定义皮肤的对话框.
	 */
	private void confirmDeleteSkin(final int skinId) {
		// On OK, applies the custom skin with this id, shows the apply dialog and rebuilds the
		// list; cancel does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.ims_alert));
		builder.setMessage(context.getString(R.string.ims_delete_theme));
		builder.setNegativeButton(context.getString(R.string.ims_cancel), null);
		builder.setPositiveButton(context.getString(R.string.ims_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				applyCustomSkin(skinId);
				showApplyDialog();
				refreshAll();
			}
		});
		builder.create().show();
	}

	/**
	 * 重新加载皮肤列表项.
	 */
	private void reloadSkins() {
		// loadCustomSkins adds only when the list already holds entries, so the two fixed entries
		// must be added first, which also keeps them at positions 0 and 1.
		skins.clear();
		addDefaultSkins();
		loadCustomSkins();
		loadDownloadSkins();
		skinAdapter = new SkinImageAdapter(context, skins);
		// mode follows the stored skin type so refreshView shows the matching preview.
		mode = skinSettings.getSkinType();
	}

	/**
	 * 加载自定义皮肤列表项.
	 */
	private void loadCustomSkins() {
		String skinSetting = skinSettings.getSkinName();
		List<CustomSkin> customSkins;
		customSkins = customSkinDao.findAll(skinSetting);
		if (customSkins != null && skins.size() > 0) {
			for (int i = 0; i < customSkins.size(); i++) {
				CustomSkin customSkin = customSkins.get(i);
				// Soft-deleted custom skins stay listed only while one is the skin in use, e.g. a
				// deleted "blue" still shows when the stored name is "blue".
				if (!customSkin.isDeleted() || customSkin.getName().equals(skinSetting)) {
					this.skins.add(customSkin);
				}
			}
		}
	}

	/**
	 * 加载默认皮肤列表项.
	 */
	private void addDefaultSkins() {
		// Both fixed entries are bare CustomSkin objects with only a name; the picker entry gets
		// no type.
		Skin defaultSkin = new CustomSkin();
		defaultSkin.setName("default");
		defaultSkin.setType(1);
		skins.add(0, defaultSkin);
		Skin pickerSkin = new CustomSkin();
		pickerSkin.setName("select");
		skins.add(1, pickerSkin);
	}

	/**
	 * 加载下载皮肤列表项.
	 */
	private void loadDownloadSkins() {
		List<DownloadSkin> downloadSkins = downloadSkinDao.findAll();
		if (downloadSkins != null && downloadSkins.size() > 0) {
			for (Skin downloadSkin : downloadSkins) {
				// Every download entry is set to type 3, which the click, apply and delete code
				// use to tell them apart.
				downloadSkin.setType(3);
				// For example, name "blue" with version 2 gives "blue_2".
				String skinName = downloadSkin.getName() + "_" + downloadSkin.getVersion();
				String filePath = downloadSkin.getPath();
				File descFile = new File(filePath);
				// An entry whose archive file is gone is dropped from the database, unless it is
				// the skin in use, which stays listed.
				if (!descFile.exists() && !skinName.equals(skinSettings.getSkinName())) {
					downloadSkinDao.deleteById(downloadSkin.getId());
				} else {
					skins.add(downloadSkin);
				}
			}
		}
	}

	/**
	 * 删除选中的皮肤.
	 */
	private void deleteSelectedSkin() {
		// Removes the database row for a custom or download skin, then deletes the file at the
		// skin's own path.
		int skinType = selectedSkin.getType();
		int skinId = selectedSkin.getId();
		String skinName = selectedSkin.getName();
		String filePath = null;
		if (skinType == 2) {
			filePath = context.getFilesDir() + "/" + "skin/customSkin/";
			customSkinDao.deleteById(skinId);
		} else if (skinType == 3) {
			downloadSkinDao.deleteById(skinId);
			skinName = skinName + "_" + selectedSkin.getVersion();
			filePath = context.getFilesDir() + "/" + "skin/downloadSkin/";
		}
		String mImagePath = selectedSkin.getPath();
		FileUtils.deleteFile(mImagePath);

		String skinSetting = skinSettings.getSkinName();
		// When the removed skin is the one in use, its unpacked directory is deleted and the
		// settings fall back to the default type and name.
		if (skinSetting.equals(skinName)) {
			FileUtils.deleteDir(new File(filePath));
			themeManager.setCurrentSkin("Default");
			skinSettings.setSkinType(1);
			skinSettings.setSkinName("default");
		}
	}

	/**
	 * 更新皮肤区域GRID显示样式.
	 */
	private void updateGridLayout() {
		// Lays every entry out in one row of fixed columns, 98 dp wide with 5 dp gaps.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		density = displayMetrics.density;
		ViewGroup.LayoutParams params = skinGrid.getLayoutParams();
		int width = (int) (98 * density);
		int h = (int) (5 * density);
		// Width is columns times column width plus the gaps, e.g. at density 2 with 4 skins: 196*4
		// + 10*3 = 814 px.
		params.width = width * skins.size() + h * (skins.size() - 1);
		skinGrid.setHorizontalSpacing(skins.size() - 1);
		skinGrid.setStretchMode(GridView.NO_STRETCH);
		skinGrid.setNumColumns(skins.size());
		skinGrid.setHorizontalSpacing(h);
		skinGrid.setColumnWidth(width);
		skinGrid.setLayoutParams(params);
		// A transparent selector hides the default touch highlight.
		skinGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 初始化相关字段.
	 */
	private void initFields() {
		// Creates the camera output folder before the path below is used.
		ensureImageDir();
		imageLoader = ImageLoader.getInstance(context);
		themeManager = SundriesSettings.getInstance(context);
		skinSettings = ImeSettings.getInstance(context);
		inputMethod = SkinManager.getInstance(context);

		imagePath = "/WuBi/image/custom_background_src.jpg";
		customSkinDao = new CustomSkinDao(context);
		downloadSkinDao = new DownloadSkinDao(context);
		skins = new ArrayList<Skin>();
		// Builds skins and skinAdapter before any view reads them.
		reloadSkins();
	}

	/**
	 * 刷新皮肤页面.
	 */
	private void refreshView() {
		// With entries, the content shows and the spinner hides; with none, only the spinner
		// shows.
		if (skins.size() > 0) {
			skinAdapter.notifyDataSetChanged();
			contentLayout.setVisibility(View.VISIBLE);
			pointRefresh.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.GONE);
			pointRefresh.setVisibility(View.VISIBLE);
		}
		updateGridLayout();
		switch (mode) {
		case 1:
			break;
		case 2:
			onNoSkinSelected();
			break;
		case 3:
			// In mode 3, the stored skin path is shown, which applyDownloadSkin sets to the
			// preview.
			imageLoader.displayImage(previewImage, skinSettings.getSkinPath());
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定相关视图.
	 */
	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.common_root_linear);
		contentLayout = (LinearLayout) findViewById(R.id.common_content_linear);
		applyButton = (Button) findViewById(R.id.gradient_btn);
		applyButton.setOnClickListener(clickListener);
		findViewById(R.id.skin_store_btn).setOnClickListener(clickListener);
		// Apply starts disabled until an item click finds a different skin.
		disableApplyButton();
		emptyHint = (TextView) findViewById(R.id.skin_empty_hint);
		skinGrid = (GridView) findViewById(R.id.skin_grid);
		// Needs skinGrid and emptyHint bound above and skinAdapter from initFields.
		updateGridAdapter();
		skinGrid.setOnItemClickListener(itemClickListener);
		skinGrid.setOnItemLongClickListener(longClickListener);

		previewImage = (ImageView) findViewById(R.id.preview_image);
		previewImage.setBackgroundResource(R.drawable.skin_preview);
		pointRefresh = (PointRefresh) findViewById(R.id.point_refresh);
		// refreshView touches pointRefresh, so that view has to be found first.
		refreshView();
	}

	/**
	 * 生成图片缓存目录.
	 */
	private void ensureImageDir() {
		String sdcardPath = FileUtils.getSdcardPath();
		// Without external storage, no directory is made.
		if (StringUtils.isBlank(sdcardPath)) {
			return;
		}
		File imageDir = new File(sdcardPath + "/WuBi/image/");
		if (!imageDir.exists()) {
			File parent = imageDir.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			imageDir.mkdirs();
		}
	}

	/**
	 * 更新皮肤界面适配器.
	 */
	private void updateGridAdapter() {
		skinGrid.setAdapter(skinAdapter);
		skinAdapter.notifyDataSetChanged();
		// The hint shows only when there are skins beyond the two fixed entries, e.g. 3 entries
		// make it visible.
		emptyHint.setVisibility(skins.size() < 3 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * 禁用应用按钮.
	 */
	private void disableApplyButton() {
		applyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_dialog_bg));
		applyButton.setTextColor(Color.GRAY);
		applyButton.setEnabled(false);
	}

	/**
	 * 恢复皮肤对话框.
	 */
	public void showResetDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(this.context.getString(R.string.ims_skin_tip));
		builder.setPositiveButton(R.string.ims_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// OK deletes the selected skin and rebuilds the list, so the grid and apply button
				// match the new state.
				deleteSelectedSkin();
				refreshAll();
			}
		});
		builder.setNegativeButton(R.string.ims_cancel, null);
		builder.create().show();
	}

	/**
	 * 更新皮肤列表.
	 */
	private void refreshAll() {
		// Reload, attach the adapter, reset the button and redraw, in that order, since each step
		// reads what the one before set.
		reloadSkins();
		updateGridAdapter();
		disableApplyButton();
		refreshView();
	}

	/**
	 * 选择相册图片对话框.
	 */
	public void showImagePickerDialog(Context context) {
		// Option 0 starts the camera writing to imagePath under the storage root; option 1 opens
		// the gallery. Request codes 0 and 1 match the cases in onActivityResult.
		String[] imageOptions = new String[] { this.context.getString(R.string.ims_take_photo), this.context.getString(R.string.ims_gallery) };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(this.context.getString(R.string.ims_select_image));
		builder.setItems(imageOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getSdcardPath(), imagePath)));
					startActivityForResult(intent, 0);
					break;
				case 1:
					Intent choiceIntent = new Intent(Intent.ACTION_GET_CONTENT);
					choiceIntent.setType("image/*");
					startActivityForResult(choiceIntent, 1);
					break;
				}
			}
		});

		builder.create().show();
	}

	/**
	 * 显示应用皮肤的对话框.
	 */
	public void showApplyDialog() {
		// Builds a new dialog each time and keeps it for onDestroy.
		skinDialog = new SoftInputDialog(context, R.style.SkinDialog, rootLayout);
		skinDialog.show();
	}

	/**
	 * activity返回结果处理.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String imagePath;
		// Results other than OK, such as a cancelled pick, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The camera wrote its output to the storage root plus this.imagePath, so that
				// full path goes to the crop screen.
				String path = FileUtils.getSdcardPath() + this.imagePath;
				if (StringUtils.isBlank(path)) {
					showToast(context.getString(R.string.ims_skin_image_unexist));
					return;
				}
				imagePath = path;
				break;
			case 1:
				if (data == null) {
					showToast(context.getString(R.string.ims_skin_image_unexist));
					return;
				}
				// The gallery Uri is resolved to a file path through the MediaStore data column.
				Cursor cursor = managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor == null) {
					showToast(context.getString(R.string.ims_skin_image_unexist));
					return;
				}
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// A missing column or an empty cursor yields null, which the blank check below
				// reports with a toast.
				String tempPath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				if (StringUtils.isBlank(tempPath)) {
					showToast(context.getString(R.string.ims_skin_image_unexist));
					return;
				}
				imagePath = tempPath;
				break;
			default:
				return;
			}
			Navigator.openCropImage(context, imagePath);
		}
	}
}
