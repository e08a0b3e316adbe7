/*
 * Builds the keyboard settings screen from three checkbox rows and one link row. The rows cover
 * key vibration, key sound, key popup mode and a font size dialog. Popup mode is stored as "2"
 * when its box is checked and "3" when it is not, and the label at the matching index of keyLabels
 * is shown as the row's subtitle. initData reads the current mode before the rows are built,
 * because row 2 takes its subtitle and checked state from currentChoice and isSecondChoice.
 * Turning vibration or sound on opens an ImeOptionsPopup. The popup and the dialog stay in fields
 * and are closed in onDestroy.
 */
package com.mellarix.wubiime.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.listener.CheckBoxListener;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.view.FontSizeDialog;
import com.mellarix.wubiime.ime.view.ImeOptionsPopup;

public class ImeKeyboardSettingsActivity extends BaseItemListActivity {
	private ImeSettings imeSettings;
	private ImeDimensions positioner;

	private String[] keyValues;
	private String[] keyLabels;
	private String[] itemTitles;

	private ImeOptionsPopup popup;
	private FontSizeDialog dialog;

	private boolean isSecondChoice;
	private String currentChoice;

	/**
	 * Stores the mode through ImeSettings, then shows the label at the same index as the matching
	 * keyValues entry. A value with no match, or an index past the end of keyLabels, leaves the
	 * subtitle unchanged.
	 */
	private void saveChoice(String choice) {
		if (choice == null || this.keyValues == null || this.keyLabels == null) {
			return;
		}
		ImeSettings settings = ImeSettings.getInstance(context);
		settings.setKeyPopupMode(choice);
		for (int i = 0; i < keyValues.length; i++) {
			if (choice.equals(keyValues[i])) {
				if (i < keyLabels.length) {
					adapter.updateItem(2, itemTitles[2],
							keyLabels[i], null);
				}
				break;
			}
		}
	}

	private void dismissDialog() {
		if (dialog == null) {
			return;
		}
		dialog.cancel();
		dialog = null;
	}

	private void hidePopupDelayed() {
		if (popup == null) {
			return;
		}
		popup.dismissDelayed(0);
	}

	private void initData(){
		setTitleBarText(context.getString(R.string.str_keyboard_settings));

		setBackButtonFinish();
		imeSettings = ImeSettings.getInstance(context);
		keyValues = context.getResources().getStringArray(
				R.array.str_skin_name_values);
		keyLabels = context.getResources().getStringArray(
				R.array.str_skin_name_labels);
		
		loadChoiceLabel();
		positioner = ImeDimensions.getInstance(context);
	}
	
	/**
	 * Only "2" and "3" set the fields. Any other stored mode returns early, leaving isSecondChoice
	 * false and currentChoice null, so row 2 starts unchecked with no subtitle. keyLabels needs at
	 * least three entries.
	 */
	private void loadChoiceLabel(){
		String current = SettingActivity.getKeyPopupMode(context);
		if(current.equals("2")){
			isSecondChoice = true;
			currentChoice = keyLabels[1];
		}else if(current.equals("3")){
			isSecondChoice = false;
			currentChoice = keyLabels[2];
		}else{
			return;
		}
	}
	
	private void showDialog() {
		// Closes any open dialog first, so at most one FontSizeDialog exists at a time.
		dismissDialog();
		dialog = new FontSizeDialog(context, R.style.FontSizeDialog);
		dialog.reloadTextSize();
		dialog.show();
	}

	private void showPopup() {
		// Built and measured only once, with the screen width and the scaled total height. Later
		// calls reuse it and only reload its settings.
		if (popup == null) {
			popup = new ImeOptionsPopup(context, listView, Integer.MIN_VALUE,
					Integer.MIN_VALUE);

			int screenWidth = positioner.getScreenWidth();
			int totalHeight = positioner.getScaledTotalHeight();

			popup.measureContent(screenWidth, totalHeight);
		}
		popup.loadSettings();
		// A popup that is already showing is dismissed before being shown centered again.
		if (popup.isShowing()) {
			hidePopupDelayed();
		}
		popup.showCenteredNow();
	}
	
	@Override
	protected void onItemClick(AdapterView<?> parent, View view,
			ItemListAdapter.BaseItem baseItem, int position, long id) {
		switch (position) {
		// Only the font size row, id 3, reacts to a click. It does nothing until initData has set
		// imeSettings.
		case 3:
			if (imeSettings == null) {
				return;
			}
			showDialog();
			break;
		}
	}

	@Override
	protected void loadItems() {
		initData();
		itemTitles = context.getResources().getStringArray(R.array.str_keyboard_settings_items);
		adapter.addDivider();
		adapter.addCheckItem(itemTitles[0], null, null, "ic_comm_keyvibrate", 0, 1,
				SettingActivity.isKeyVibrateEnabled(context), R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addCheckItem(itemTitles[1], null, null, "ic_comm_keysound", 1, 2,
				SettingActivity.isKeySoundEnabled(context), R.drawable.checkbox);
		adapter.addDivider();
		adapter.addCheckItem(itemTitles[2], currentChoice, null, "icon_input_invite", 2, 1,
				isSecondChoice, R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addLinkItem(itemTitles[3], context.getString(R.string.str_keyboard_settings_size), null, "icon_input_invite", 3, 2);
		adapter.setCheckListener(new CheckBoxListener() {

			@Override
			public void onCheckChanged(int itemId, CheckBox checkBox) {
				if (imeSettings == null) {
					return;
				}
				switch (itemId) {
				case 0:
					// The preference is saved in both states, but only switching on opens the
					// popup.
					SettingActivity.setKeyVibrateEnabled(context, checkBox.isChecked());
					if(!checkBox.isChecked()){
						return;
					}
					showPopup();
					break;
				case 1:
					SettingActivity.setKeySoundEnabled(context, checkBox.isChecked());
					if(!checkBox.isChecked()){
						return;
					}
					showPopup();
					break;
				case 2:
					// Checked stores mode "2" and unchecked stores "3". saveChoice also updates
					// the row's subtitle.
					if(checkBox.isChecked()){
						saveChoice("2");
					}else{
						saveChoice("3");
					}
					break;
				}
			}
		});
	}


	protected void onDestroy() {
		// The dialog and popup are closed before super.onDestroy, so neither remains attached to
		// the finished activity.
		dismissDialog();
		hidePopupDelayed();
		super.onDestroy();

	}
}
