/*
 * Builds the advanced input settings screen as eight checkbox rows whose titles come from a string
 * array and whose starting states come from SettingActivity getters. A single check listener,
 * keyed by the item id given to each row, writes each toggle back. Ids 0 to 5 update both the
 * shared ImeSettings instance and the matching SettingActivity preference, while ids 6 and 7
 * update only ImeSettings.
 */
package com.mellarix.wubiime.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.listener.CheckBoxListener;
import com.mellarix.wubiime.ime.ImeSettings;

public class ImeDvancedSettingActivity extends BaseItemListActivity {
	private ImeSettings imeSettings;

	private void initSettings(){

		setTitleBarText(context.getString(R.string.str_advanced_settings));
		setBackButtonFinish();

		imeSettings = ImeSettings.getInstance(context);
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view,
			ItemListAdapter.BaseItem baseItem, int position, long id) {
	}

	@Override
	protected void loadItems() {
		// Runs before any row exists, so imeSettings is set before the check listener can fire.
		initSettings();
		// Indexes 0 to 7 are read, so the array must hold at least eight titles or the load throws
		// ArrayIndexOutOfBoundsException.
		final String[] itemTitles = context.getResources().getStringArray(R.array.str_advanced_set_items);
		adapter.addDivider();
		adapter.addCheckItem(itemTitles[0], null, null, "icon_input_invite", 0, 3, 
				SettingActivity.isUniqueCodeCommit(context), R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addCheckItem(itemTitles[1], null, null, "icon_input_invite", 1, 3,
				SettingActivity.isFifthCodeCommit(context), R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addCheckItem(itemTitles[2], null, null, "icon_input_invite", 2, 3, 
				SettingActivity.isClearEmptyCode(context),R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addCheckItem(itemTitles[3], null, null, "icon_input_invite", 3, 3, SettingActivity.isStepTipsEnabled(context), 
				R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addCheckItem(itemTitles[4], null, null, "icon_input_invite", 4, 2,SettingActivity.isWubiCodeOnPinyin(context), 
				R.drawable.checkbox);
		// The divider starts a second group at id 5, which opens with style 1. Id 4 closes the
		// first group with style 2.
		adapter.addDivider();
		adapter.addCheckItem(itemTitles[5], null, null, "icon_input_invite", 5, 1,SettingActivity.isGbkEnabled(context), 
				R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addCheckItem(itemTitles[6], null, null, "icon_input_invite", 6, 3, SettingActivity.isPunctuationCommit(context), 
				R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addCheckItem(itemTitles[7], null, null, "icon_input_invite", 7, 2, SettingActivity.isAutoMakeWord(context), 
				R.drawable.checkbox);

		adapter.setCheckListener(new CheckBoxListener() {
			@Override
			public void onCheckChanged(int itemId, CheckBox checkBox) {
				// The switch value is the id argument passed to addCheckItem, not the row's list
				// position. An unknown id changes nothing.
				switch(itemId) {
				case 0:
					imeSettings.setUniqueCodeCommit(checkBox.isChecked());
					SettingActivity.setUniqueCodeCommit(context, checkBox.isChecked());
					break;
				case 1:
					imeSettings.setFifthCodeCommit(checkBox.isChecked());
					SettingActivity.setFifthCodeCommit(context, checkBox.isChecked());
					break;
				case 2:
					imeSettings.setClearEmptyCode(checkBox.isChecked());
					SettingActivity.setClearEmptyCode(context, checkBox.isChecked());
					break;
				case 3:
					imeSettings.setStepTipsEnabled(checkBox.isChecked());
					SettingActivity.setStepTipsEnabled(context, checkBox.isChecked());
					break;
				case 4:
					imeSettings.setWubiCodeOnPinyin(checkBox.isChecked());
					SettingActivity.setWubiCodeOnPinyin(context, checkBox.isChecked());
					break;
				case 5:
					imeSettings.setGbkEnabled(checkBox.isChecked());
					SettingActivity.setGbkEnabled(context, checkBox.isChecked());
					break;
				case 6:
					imeSettings.setPunctuationCommit(checkBox.isChecked());
					break;
				case 7:
					imeSettings.setAutoMakeWord(checkBox.isChecked());
					break;
				}
			}
		});
	}

}
