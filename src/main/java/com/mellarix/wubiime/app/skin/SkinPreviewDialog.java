/*
 * Dialog showing a skin's title and preview image with a single confirm button. The image comes
 * through ImageLoader, either from a given URL or from PREVIEW_URL plus a server id. The confirm
 * click goes to the registered ButtonClickListener, which the handler reads only when the button
 * is pressed, so setButtonListener may be called at any time before that.
 */
package com.mellarix.wubiime.app.skin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.image.ImageLoader;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;

public class SkinPreviewDialog extends Dialog {
	
	/** The skin server keeps each skin's preview image under the skin's server id. */
	private static final String PREVIEW_URL = "http://skin.example/skin/preview/";
	
	private Button confirmButton;
	private TextView titleView;
	private Context context;
	private ImageView previewImage;
	private ImageLoader imageLoader;
	private ButtonClickListener buttonListener;
	
	public interface ButtonClickListener {
		
		public void onButtonClick(int viewId);
		
	}
	
	/**
	 * Only the cfBtn view is handled; with a listener set it reports 1, and with none the dialog
	 * is cancelled instead.
	 */
	private View.OnClickListener buttonClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int viewId = v.getId();
			
			if (viewId == R.id.cfBtn) {
				if (buttonListener != null) {
					buttonListener.onButtonClick(1);
				} else {
					cancel();
				}
			}
			
		}
		
	};
	
	public SkinPreviewDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.preview_dialog);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		
		titleView = (TextView) findViewById(R.id.previewTitle);
		
		confirmButton = (Button) findViewById(R.id.cfBtn);
		confirmButton.setOnClickListener(buttonClickHandler);
		
		previewImage = (ImageView) findViewById(R.id.preview_img);
		imageLoader = ImageLoader.getInstance(context);
		
	}
	
	public void setButtonListener(ButtonClickListener buttonListener) {
		this.buttonListener = buttonListener;
	}
	
	public void loadImage(String imageUrl) {
		imageLoader.display(previewImage, imageUrl);
	}
	
	/**
	 * Shows the preview image of the skin with this server id.
	 */
	public void setServerId(String serverId) {
		if (!StringUtils.isBlank(serverId)) {
			loadImage(PREVIEW_URL + serverId);
		} else {
			// A blank id clears the image rather than loading the bare base URL.
			previewImage.setImageDrawable(null);
		}
	}
	
	/**
	 * A String argument picks this overload rather than Dialog's setTitle(CharSequence); a blank
	 * title leaves the text and the visibility unchanged.
	 */
	public void setTitle(String title) {
		if (!StringUtils.isBlank(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}
	  
}
