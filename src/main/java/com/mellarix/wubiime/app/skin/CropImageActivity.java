/*
 * Screen for cropping a picture passed in through the "image_path" extra, with rotation in 90°
 * steps. The crop frame is locked to the keyboard's width to total height ratio. Confirm scales
 * the crop to 70% of that keyboard size, saves it as a JPEG and opens the custom-skin screen with
 * the saved path. Cancel deletes the source picture. initData must run before initViews, because
 * loadImage reads imagePath, targetWidth and cropSettings.
 */
package com.mellarix.wubiime.app.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.cropper.CropImageView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.util.Navigator;
import com.mellarix.wubiime.ime.ImeDimensions;

/**
 * 截图Activity，自定义皮肤截屏
 */
public class CropImageActivity extends BaseActivity {
	private CropImageView cropView;
	private ImageView rotateLeftView;
	private ImageView rotateRightView;
	private Button confirmButton;
	private Button cancelButton;
	private String imagePath;
	private String originalPath;
	private Bitmap sourceBitmap;
	/**
	 * Saved and restored across recreation; the crop frame itself takes its ratio from
	 * cropSettings in loadImage.
	 */
	private int aspectRatioX = 10;
	private int aspectRatioY = 10;
	/**
	 * Start as the screen width and keyboard total height from initData; saveCroppedImage writes
	 * reduced values back into them.
	 */
	private int targetWidth;
	private int targetHeight;
	private ImeDimensions cropSettings;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the two rotate buttons fall through to rotate; every other id returns inside
			// the switch.
			float degrees = 0;
			switch (v.getId()) {
				case R.id.rotate_left: {
					degrees = -90;
					break;
				}
				case R.id.rotate_right: {
					degrees = 90;
					break;
				}
				case R.id.btnConfirmSkinCustom: {
					// On success imagePath is replaced with the saved file's path. If the crop is
					// null or saving throws, the original path is passed on unchanged.
					saveCroppedImage();
					//截图结束，继续意图启动自定义皮肤
					Navigator.openSkinCustomWithImage(context, imagePath);
					finish();
					return;
				}
				case R.id.btnCancelSkinCustom: {
					//删除原始图片
					FileUtils.deleteFile(originalPath);
					finish();
					return;
				}
				default: {
					return;
				}
			}
			rotate(degrees);
		}

		private void saveCroppedImage() {
			try {
				Bitmap bitmap = cropView.getCroppedImage();
				if (bitmap == null) {
					return;
				}
				// Example: a 1080 × 900 target becomes 756 × 630, each side multiplied by 0.7 and
				// truncated to int.
				targetWidth = (int) (targetWidth * 0.7);
				targetHeight = (int) (targetHeight * 0.7);
				// Each axis is scaled on its own, so the crop is stretched to fill the target
				// exactly. For example, a crop 540 px wide gets a width factor of 756 / 540 = 1.4.
				float scaleWidth = (float) targetWidth / bitmap.getWidth();
				float scaleHeight = (float) targetHeight / bitmap.getHeight();
				// RGB_565 has no alpha channel and uses 2 bytes per pixel.
				Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bitmap, matrix, paint);
				canvas.save();
				canvas.restore();

				String cropPath = FileUtils.getRootPath() + "/WuBi/image/";
				// The path returned by saveBitmap becomes imagePath, which confirm then hands to
				// the next screen.
				imagePath = FileUtils.saveBitmap(newBitmap, cropPath, "custom_background_src.jpg");

				// Both bitmaps are recycled here, so neither may be drawn after this point.
				BitmapUtils.recycleBitmap(newBitmap);
				BitmapUtils.recycleBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void rotate(float degree) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// A matrix-based createBitmap returns a new bitmap; for ±90° its width and height are
			// swapped, and filtering smooths the result.
			sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
			cropView.setImageBitmap(sourceBitmap);
		}
	};

	private void loadImage() {
		if (!StringUtils.isBlank(imagePath)) {
			// Decoding is sampled to about the target width and screen height to limit memory; a
			// null result leaves the crop view empty.
			sourceBitmap = BitmapUtils.loadBitmapSampled(imagePath, targetWidth, cropSettings.getScreenHeight());
			if (sourceBitmap == null) {
				return;
			}
			cropView.setImageBitmap(sourceBitmap);
			// The fixed ratio is screen width to keyboard total height, for example 1080:900.
			cropView.setAspectRatio(cropSettings.getScreenWidth(), cropSettings.getTotalHeight());
			cropView.setGuidelines(CropImageView.GUIDELINES_ON_TOUCH);
			cropView.setFixedAspectRatio(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTitleBar(false);
		setContentView(R.layout.activity_cut_image);

		// Data must be ready before the views are built, because initViews calls loadImage.
		initData();
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ASPECT_RATIO_X", aspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 for a missing key.
		aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
		aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the currently shown source bitmap when the screen goes away.
		BitmapUtils.recycleBitmap(sourceBitmap);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			imagePath = intent.getStringExtra("image_path");
		}
		cropSettings = ImeDimensions.getInstance(context);
		targetWidth = cropSettings.getScreenWidth();
		targetHeight = cropSettings.getTotalHeight();
	}

	private void initViews() {
		rotateLeftView = (ImageView) findViewById(R.id.rotate_left);
		rotateLeftView.setOnClickListener(clickListener);

		rotateRightView = (ImageView) findViewById(R.id.rotate_right);
		rotateRightView.setOnClickListener(clickListener);

		cancelButton = (Button) findViewById(R.id.btnCancelSkinCustom);
		cancelButton.setOnClickListener(clickListener);

		confirmButton = (Button) findViewById(R.id.btnConfirmSkinCustom);
		confirmButton.setOnClickListener(clickListener);

		cropView = (CropImageView) findViewById(R.id.CropImageView);
		loadImage();
	}
}
