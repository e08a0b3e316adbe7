/*
 * Offers a camera or gallery choice for a custom skin background and sends the chosen image path
 * to the crop screen. Clicks start the camera, writing to imagePath under external storage with
 * request code 0, or a gallery pick with request code 1. onActivityResult turns each result into a
 * file path and, when one is found, opens cropping and closes this screen.
 */
package com.mellarix.wubiime.app.skin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.util.Navigator;

import java.io.File;

/**
 * 皮肤资源中心主界面.
 */
public class SkinResActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Relative to external storage and set in initViews. A blank value blocks the camera
	 * option.
	 */
	private String imagePath;

	private TextView cameraButton;
	private TextView galleryButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTitleBar(false);
		setContentView(R.layout.activity_skin_about);

		initViews();
	}

	/**
	 * 重写返回事件直接进入皮肤商店.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the skin store and finishes, and the key still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Navigator.openActivity(context, SkinStoreActivity.class);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 相册和相机跳转.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String imagePath = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Resolves the picked Uri through the MediaStore data column; a missing cursor,
				// column or row leaves the path null.
				Cursor cursor = managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						imagePath = cursor.getString(column_index);
					}
				}
				break;
			case 0:
				// The camera was told to write here, so the storage root plus the relative path is
				// the image.
				imagePath = FileUtils.getSdcardPath() + this.imagePath;
				break;
			}
			// Only a found path opens cropping and closes this screen; otherwise the screen stays
			// open.
			if (!StringUtils.isBlank(imagePath)) {
				Navigator.openCropImage(context, imagePath);
				finish();
			}
		}
	}

	/**
	 * 选择相机或者相册.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_photograph_text:
			if (StringUtils.isBlank(imagePath)) {
				return;
			}
			Intent couponIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			couponIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getSdcardPath(), imagePath)));
			startActivityForResult(couponIntent, 0);
			break;
		case R.id.local_nalbums_text:
			Intent choiceIntent = new Intent(Intent.ACTION_GET_CONTENT);
			choiceIntent.setType("image/*");
			startActivityForResult(choiceIntent, 1);
			break;
		}
	}

	/**
	 * 皮肤管理初始化.
	 */
	private void initViews() {
		// Same relative path as the camera output used by the skin home screen.
		imagePath = "/WuBi/image/custom_background_src.jpg";
		cameraButton = (TextView) findViewById(R.id.local_photograph_text);
		galleryButton = (TextView) findViewById(R.id.local_nalbums_text);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
	}

}
