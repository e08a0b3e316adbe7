/*
 * Lets the user build a custom keyboard skin from a background image, adjust its brightness and
 * the frame's transparency, pick one of seven styles, and save the result. The starting state
 * comes from the launching intent: either a new image path, or an existing CustomSkin whose
 * settings and background are reloaded. Seek bars and style thumbnails update the shared fields
 * alpha, brightness and styleIndex, then call drawPreview, which composes background, frame and
 * overlay into previewBitmap. Save sets the loading flag, shows a dialog and posts a delayed
 * message. Its handler runs processAndSave, which writes the preview, the original background and
 * a scaled copy into a skin folder, then stores the record through CustomSkinDao.
 */
package com.mellarix.wubiime.app.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.dao.CustomSkinDao;
import com.mellarix.wubiime.app.entity.CustomSkin;
import com.mellarix.wubiime.ime.ImeDimensions;

import java.io.File;

/**
 * 
* @description: 自定义皮肤页面类
 */
public class SkinCustomAcitivity extends BaseActivity {
	/**
	 * Minimum gap in milliseconds between preview redraws while a seek bar is dragged, and the
	 * delay before saving starts.
	 */
	private final int DELAY_TIME = 300;
	/**展示样式的ImageView**/
	private ImageView[] skinViews;
	/**
	 * Frame, overlay and composed preview bitmaps are replaced on every drawPreview call and
	 * recycled in onDestroy.
	 */
	private Bitmap frameBitmap = null;
	private Bitmap overlayBitmap = null;
	private Bitmap previewBitmap = null;
	/**进度对话框**/
	private MessageDialog progressDialog = null;
	/**存放自定义皮肤的Dao层**/
	private CustomSkinDao skinStore;
	/**背景图片路径**/
	private String imagePath;
	/**展示自定义皮肤的控件**/
	private ImageView previewView;
	/**透明度seekBar和背景亮度seekBar**/
	private SeekBar alphaSeekBar, brightnessSeekBar;
	/**取消按钮和保存按钮**/
	private Button cancelButton, saveButton;
	/**背景图片**/
	private Bitmap backgroundBitmap;
	/**皮肤边框资源**/
	private int overlayResId = R.drawable.skin_custom_overlay;
	/**透明度和背景亮度**/
	private int alpha = 100;
	/**
	 * Brightness is divided by 127 to get the colour scale, so the default 127 leaves colours
	 * unchanged.
	 */
	private int brightness = 127; 
	/**皮肤的Id，皮肤名称**/
	private int styleIndex = 1;
	private String backgroundName;
	/**皮肤对象*/
	private CustomSkin skinInfo;
	/**皮肤的路径*/
	private String skinDirPath;
	/**皮肤的预览文件名称*/
	private String previewFileName;
	/**状态**/
	private boolean loading;
	/**输入法配置*/
	private ImeDimensions imeConfig;
	/**时间戳*/
	private long lastUpdateTime = 0;
	/**屏幕尺寸*/
	private int screenWidth = 0; 
	/**
	 * Height of the base keyboard, not of the whole screen; used with screenWidth to size the
	 * saved background copy.
	 */
	private int screenHeight = 0;
	/**选中哪一个选项**/
	private int selectedIndex;
	
	/**
	 * initData must run before initViews, because initViews pushes alpha, brightness and
	 * styleIndex read from the intent into the widgets and draws the first preview.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTitleBar(false);
		setContentView(R.layout.skin_custom);
		initData();
		initViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each bitmap is checked for null and for already being recycled, since some may never
		// have been created.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		dismissProgressDialog();
	}
	
	/**
	 * 
* @description: 按期望尺寸的0.7倍生成一个调整过亮度的Bitmap
* @param scrBitmap 要处理的Bitmap 
* @param width 期望的宽度 @param height 期望的高度
* @param method 为1时按比例缩放绘制，否则按原尺寸绘制
* @return 处理后的Bitmap  
	 */
	private Bitmap scaleBitmap(Bitmap scrBitmap, int width, int height, int method) {
		// 开始实际的缩放，并返回
		int newWidth = (int) (width * 0.7);
		// Output is 70% of the requested size, for example 1080 by 600 gives 756 by 420.
		int newHeight = (int) (height * 0.7);
		// Overwrites the previewBitmap field, so processAndSave must save the preview before
		// calling this method.
		previewBitmap = Bitmap.createBitmap(newWidth, newHeight, Config.RGB_565);
		try {
			Matrix matrix = new Matrix();
			// Scale factors stretch the whole source onto the output, ignoring aspect ratio; they
			// are only used when method is 1.
			matrix.postScale((float)newWidth / scrBitmap.getWidth(), 
					(float)newHeight / scrBitmap.getHeight());
	        Paint paint = new Paint();
	        paint.setStyle(Paint.Style.STROKE);
	        ColorMatrix brightnessMatrix = new ColorMatrix();
	        ColorMatrix filterMatrix = new ColorMatrix();
	        // Scales RGB but not alpha, for example 70 gives about 0.55 (darker) and 254 gives
	        // 2.0.
	        float bright = brightness * 1.0f / 127;//亮度 
	        brightnessMatrix.reset();
	        brightnessMatrix.setScale(bright, bright, bright, 1);	        
	        //new一个新的矩阵实例，避免嵌套 
	        filterMatrix.reset();
	        filterMatrix.postConcat(brightnessMatrix);	        
	        //绘制一个亮度滤镜背景
	        paint.setColorFilter(new ColorMatrixColorFilter(filterMatrix));
	        Canvas canvas = new Canvas(previewBitmap);
			if (method == 1) {
				canvas.drawBitmap(scrBitmap, matrix, paint);
			} else {
		        // Unscaled draw at the origin; parts of the source beyond the output size are cut
		        // off.
		        canvas.drawBitmap(scrBitmap, 0f, 0f, paint);
			}
			canvas.save();
	        canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return previewBitmap;
	}
	
	private Bitmap loadBackground(String filePath) {
		String path = filePath;
		// A picked image path takes priority; otherwise the background is read from the given
		// folder plus backgroundName, so the folder path must end with a separator.
		if (!StringUtils.isBlank(imagePath)) {
			path = imagePath;
		} else {
			path = path + backgroundName;
		}
		Bitmap bitmap = BitmapUtils.loadBitmap(path);
		if (null == bitmap) {
			return null;
		}
		return bitmap;
	}
	/**
	 * 
* @description: 刷新预览图
	 */
	private void drawPreview() {
		try {
			// selectedIndex is 0 until a thumbnail is clicked, and 0 falls to selectSkin's default
			// branch, which leaves styleIndex as it is.
			selectSkin(selectedIndex);
			//边框  底部那一框框 
			frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b16);
			previewBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), 
					frameBitmap.getHeight(), 
					Bitmap.Config.RGB_565);
			overlayBitmap = BitmapFactory.decodeResource(getResources(), overlayResId);
			// For a new skin the background is reloaded from imagePath on each redraw; for an
			// edited skin the bitmap loaded in initData is reused.
			if (skinInfo == null && !StringUtils.isBlank(imagePath)) {
				backgroundBitmap = BitmapUtils.loadBitmap(imagePath);
			}
			Matrix matrix = new Matrix();
			// Stretches the background to exactly the frame's width and height.
			matrix.postScale((float)frameBitmap.getWidth() / backgroundBitmap.getWidth(), 
					(float)frameBitmap.getHeight() / backgroundBitmap.getHeight());
	        Paint paint = new Paint();
	        paint.setStyle(Paint.Style.STROKE);
	        ColorMatrix brightnessMatrix = new ColorMatrix();
	        ColorMatrix filterMatrix = new ColorMatrix();
	        float bright = brightness * 1.0f / 127;//亮度 
	        brightnessMatrix.reset();
	        brightnessMatrix.setScale(bright, bright, bright, 1);	        
	        //new一个新的矩阵实例，避免嵌套 
	        filterMatrix.reset();
	        filterMatrix.postConcat(brightnessMatrix);
	        paint.setColorFilter(new ColorMatrixColorFilter(filterMatrix));
	        Canvas canvas = new Canvas(previewBitmap);
			canvas.drawBitmap(backgroundBitmap, matrix, paint);
			// Only the frame is drawn with this alpha; it also keeps the brightness filter, while
			// the overlay is drawn with no paint and stays unfiltered.
			paint.setAlpha(alpha);
	        canvas.drawBitmap(frameBitmap, 0, 0, paint);
			canvas.drawBitmap(overlayBitmap, 0, 0, null);
			canvas.save();
			canvas.restore();
			previewView.setImageBitmap(previewBitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 
	* @description: 保存到本地
	 */
	private void saveSkin(String skinPath) {
		// With a blank path nothing is stored and the progress dialog is left open.
		if (StringUtils.isBlank(skinPath)) {
			return;
		}
		CustomSkin info = new CustomSkin();
		info.setBackgroundName(backgroundName);
		info.setSkinPath(skinPath);
		info.setBrightness(brightness);
		info.setAlpha(alpha);
		info.setStyle(styleIndex);
		info.setType(2);
		// The dialog closes before the save result is known; loading stays true here, so further
		// Save taps show the wait toast until a seek bar or style change clears it.
		dismissProgressDialog();
		//保存皮肤信息
		if (skinStore.save(info)) {
			// Static hand-off of the new background name, set only when the DAO reports success.
			CustomSkin.pendingSkinName = this.backgroundName;
			finish();
		}
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 
	* @description: 保存皮肤预览图
	* @param skinPath 皮肤路径
	 */
	private void savePreview(String skinPath) {
		if (previewBitmap != null) {
			// With no previous name a fixed default is used; otherwise the old file of the same
			// name is deleted first so the new preview replaces it.
			if (previewFileName == null) {
				previewFileName = "cutom_preview.jpg";
			} else {
				File file = new File(skinPath + previewFileName);
				if (file.exists()) {
					file.delete();
				}
				previewFileName = file.getName();
			}
			// Keeps the name returned by FileUtils.saveBitmap as the stored preview name.
			previewFileName = FileUtils.saveBitmap(previewBitmap, skinPath, previewFileName);
		}
	}
			
	private void initData() {
		loading = false;
		imeConfig = ImeDimensions.getInstance(context);
		screenWidth = imeConfig.getScreenWidth();
		// Keyboard height rather than screen height is taken for the scaled background copy.
		screenHeight = imeConfig.getBaseKeyboardHeight();
		skinStore = new CustomSkinDao(context);
		//7个皮肤
		skinViews = new ImageView[7];
		Intent intent = getIntent();
		if (intent != null) {
			imagePath = intent.getStringExtra("image_path");
			// When an existing skin is passed, all editable settings and its folder come from it,
			// and its background is loaded from folder plus file name.
			skinInfo = (CustomSkin) intent.getParcelableExtra("skin_info");
			if (skinInfo != null) {
				brightness = skinInfo.getBrightness();
				alpha = skinInfo.getAlpha();
				styleIndex = skinInfo.getStyle();
				backgroundName = skinInfo.getBackgroundName();
				previewFileName = skinInfo.getPreviewName();
				skinDirPath = skinInfo.getSkinPath();
				backgroundBitmap = BitmapUtils.loadBitmap(skinDirPath
						+ backgroundName);
			}
		}
		
	}

	private void initViews() {
		previewView = (ImageView) findViewById(R.id.skiniv_preview);
		alphaSeekBar = (SeekBar) findViewById(R.id.skin_sb_alpha);
		brightnessSeekBar = (SeekBar) findViewById(R.id.skin_sb_brightness);
		// Listeners are attached before setProgress, but the programmatic changes arrive with
		// fromUser false and are ignored by the listener.
		alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
	    brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
		alphaSeekBar.setProgress(alpha);
		brightnessSeekBar.setProgress(brightness);
		skinViews[0] = (ImageView) findViewById(R.id.skiniv_sound_phiz_ic);
		skinViews[1] = (ImageView) findViewById(R.id.skiniv_cherry_ic);
		skinViews[2] = (ImageView) findViewById(R.id.skiniv_music_ic);
		skinViews[3] = (ImageView) findViewById(R.id.skiniv_star_ic);
		skinViews[4] = (ImageView) findViewById(R.id.skiniv_jump_ic);
		skinViews[5] = (ImageView) findViewById(R.id.skiniv_dream_ic);
		skinViews[6] = (ImageView) findViewById(R.id.skiniv_fashion_ic);
		for (int i = 0; i < skinViews.length; i++) {
			skinViews[i].setOnClickListener(skinClickListener);
		}
		cancelButton = (Button) findViewById(R.id.skin_cancel_btn);
		saveButton = (Button) findViewById(R.id.skin_save_btn);
		saveButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener) ;
		//默认被选中项
		selectSkin(styleIndex);
		drawPreview();
	}
	/**点击事件监听**/
	private OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.skin_save_btn:
				// The loading flag keeps a second tap from scheduling another save while one is
				// pending.
				if (!loading) {
					loading = true;
					showProgressDialog();
				} else {
					showToast(context.getString(R.string.skin_wait));
				}
				break;
			case R.id.skin_cancel_btn:
				// Cancel removes the picked image file before closing.
				FileUtils.deleteFile(imagePath);
				finish();
				break;
			default:
				break;
			}
			
		}
	};
	/**异步处理并保存到本地  创建皮肤文件被调用**/
	private void processAndSave() {
		// An edited skin is saved back into its own folder; a new one gets a folder named by the
		// current time under the sdcard skin path, ending with a slash because file names are
		// appended directly.
		String localPath = skinDirPath;
		if (StringUtils.isBlank(skinDirPath)) {
			StringBuffer destPath = new StringBuffer();
			destPath.append(FileUtils.getSdcardPath());
			destPath.append("/").append("WuBi");
			destPath.append("/").append("skin");
			destPath.append("/").append("customSkin");
			destPath.append("/").append(System.currentTimeMillis());
			destPath.append("/");
			localPath = destPath.toString();
		}
		// Runs before scaleBitmap, which replaces previewBitmap with the scaled background.
		savePreview(localPath);
		if (null == backgroundName) {
			backgroundName = System.currentTimeMillis() + "_custom_background_src.jpg";
		}
		// If no background can be read, the dialog closes and loading is cleared so Save can be
		// tried again.
		Bitmap origBitmap = loadBackground(localPath);
		if (origBitmap == null){
			dismissProgressDialog();
			loading = false;
			return;
		}
		
		FileUtils.saveBitmap(origBitmap, localPath, backgroundName);
		// Stores a brightness-adjusted copy at 70% of screen width by keyboard height next to the
		// original.
		Bitmap portraitBitmap = scaleBitmap(origBitmap, screenWidth, screenHeight, 1);
		if (portraitBitmap == null) {
			return;
		}
		FileUtils.saveBitmap(portraitBitmap, localPath, "custom_background_portrait.jpg");
		saveSkin(localPath);
	}
	//回调监听处理
	private Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 234 is the one posted by showProgressDialog; the work runs on the
				// handler's thread.
				if (msg.what == 234) {
					processAndSave();
				}
			}
	};
	//回调监听SeekBar
	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
		//进度变化时
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			long stamp = System.currentTimeMillis();
			
			// Programmatic setProgress calls are skipped so they neither redraw nor clear loading.
			if (!fromUser) {
				return;
			}
			loading = false;
			switch (seekBar.getId()) {
			case R.id.skin_sb_alpha:
				alpha = progress;
				// The value is stored at once but redraws are throttled, for example 250 ms after
				// the last redraw gives 250 / 300 = 0 and is skipped, while 310 ms gives 1 and
				// redraws.
				if ((stamp - lastUpdateTime) / DELAY_TIME < 1 || progress <= 0) {
					return;
				}
				break;
			case R.id.skin_sb_brightness:
				brightness = progress;
				// Brightness is kept at 70 or above, so the scale never drops below about 0.55.
				if (progress < 70) {
					brightness = 70;
				} else {
					brightness = progress;
				}
				if ((stamp - lastUpdateTime) / DELAY_TIME < 1 || progress <= 0) {
					return;
				}
				break;
			default:
				return;
			}
			lastUpdateTime = stamp;
			drawPreview();
		}
		//开始滑动时
		public void onStartTrackingTouch(SeekBar seekbar) {
			
		}
		//结束滑动时
		public void onStopTrackingTouch(SeekBar seekbar) {
			// Always redraws on release, so a value skipped by the throttle still reaches the
			// preview.
			drawPreview();
		}
	};
	//自定义progressDialog
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new MessageDialog(context, R.style.ProgressDialog);
		}
		progressDialog.setMessage(context.getString(R.string.skin_waitforprocess));
		progressDialog.show();
		// The save work starts 300 ms later through messageHandler, after the dialog has been
		// shown.
		messageHandler.sendEmptyMessageDelayed(234, 300);
	}
	
	//设置选中的皮肤样式
	protected void selectSkin(int selectedIndex) {
		// 选择皮肤
		switch (selectedIndex) {
		// Indices 1 to 7 map to thumbnails 0 to 6; any other value changes neither the image nor
		// styleIndex.
		case 1:
			skinViews[0].setImageResource(R.drawable.b1);
			styleIndex = 1;
			break;
		case 2:
			skinViews[1].setImageResource(R.drawable.b2);
			styleIndex = 2;
			break;
		case 3:
			skinViews[2].setImageResource(R.drawable.b3);
			styleIndex = 3;
			break;
		case 4:
			skinViews[3].setImageResource(R.drawable.b4);
			styleIndex = 4;
			break;
		case 5:
			skinViews[4].setImageResource(R.drawable.b5);
			styleIndex = 5;
			break;
		case 6:
			skinViews[5].setImageResource(R.drawable.b6);
			styleIndex = 6;
			break;
		case 7:
			skinViews[6].setImageResource(R.drawable.b7);
			styleIndex = 7;
			break;
		default:
			break;
		}
		// Runs for every call, including unknown indices, so any style change re-enables saving.
		loading = false;
	}
	//将所有皮肤样式图片恢复为未选中状态
	protected void resetSkinThumbnails() {
		// Puts all seven thumbnails back to their normal images before the clicked one is
		// highlighted.
		skinViews[0].setImageResource(R.drawable.b8);
		skinViews[1].setImageResource(R.drawable.b2_normal);
		skinViews[2].setImageResource(R.drawable.b3_normal);
		skinViews[4].setImageResource(R.drawable.b5_normal);
		skinViews[3].setImageResource(R.drawable.b4_normal);
		skinViews[5].setImageResource(R.drawable.b6_normal);
		skinViews[6].setImageResource(R.drawable.b7_normal);
	}
	//各点击事件，判断哪一个被点击及相应的处理
	private OnClickListener skinClickListener = new OnClickListener() {
		public void onClick(View v) {
			resetSkinThumbnails();
			// Unknown views fall back to the first style.
			selectedIndex = 1;
			switch (v.getId()) {
			case R.id.skiniv_sound_phiz_ic:
				selectedIndex = 1;
				break;
			case R.id.skiniv_cherry_ic:
				selectedIndex = 2;
				break;
			case R.id.skiniv_music_ic:
				selectedIndex = 3;
				break;
			case R.id.skiniv_star_ic:
				selectedIndex = 4;
				break;
			case R.id.skiniv_jump_ic:
				selectedIndex = 5;
				break;
			case R.id.skiniv_dream_ic:
				selectedIndex = 6;
				break;
			case R.id.skiniv_fashion_ic:
				selectedIndex = 7;
				break;
			default:
				break;
			}
			drawPreview();
		}
	};
}
