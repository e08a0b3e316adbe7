/*
 * Builds the help screen with four rows: an external guide, the feedback screen, a user experience
 * checkbox and the terms screen. Row clicks navigate, and the single checkbox is handled by the
 * check listener.
 */
package com.mellarix.wubiime.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.listener.CheckBoxListener;
import com.mellarix.wubiime.ime.ImeSettings;

public class ImeHelpAdviceSettingActivity extends BaseItemListActivity {
	private ImeSettings imeSettings;

	@Override
	protected void onItemClick(AdapterView<?> parent, View view,
			ItemListAdapter.BaseItem baseItem, int position, long id) {
		// Cases 0, 1 and 3 match the ids of the three link rows built in loadItems. Id 2 is the
		// checkbox row, which has no click action.
		switch (position) {
		case 0:
			// An ACTION_VIEW intent with the guide's URI lets the system choose an app to display
			// it.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");// 动作，查看
			Uri content_url = Uri.parse("https://help.example/guide");
			intent.setData(content_url);// 设置内容地址
			startActivity(intent);
			break;
		case 1:
			transferTo(SuggestActivity.class);
			break;
		case 3:
			transferTo(TreatyActivity.class);
			break;
		}
	}

	@Override
	protected void loadItems() {
		setTitleBarText(context.getString(R.string.str_help));

		setBackButtonFinish();
		// Set before the check listener is registered, which uses it.
		imeSettings = ImeSettings.getInstance(context);
		final String[] itemTitles = context.getResources().getStringArray(
				R.array.str_help_items);
		adapter.addDivider();
		adapter.addLinkItem(itemTitles[0], null, null,"ic_comm_functional", 0, 1);
		adapter.addSpacer();
		adapter.addLinkItem(itemTitles[1], null, null, "ic_comm_feedback",1, 3);
		adapter.addSpacer();
		// The checkbox row carries a second line of text and starts from the stored user
		// experience program preference.
		adapter.addCheckItem(itemTitles[2], context.getString(R.string.traditional_full_switch_time),null, "icon_input_invite", 2, 3,
				SettingActivity.isUserExperienceProgram(context), R.drawable.checkbox);
		adapter.addSpacer();
		adapter.addLinkItem(itemTitles[3], null, null, "icon_input_invite", 3, 2);
		adapter.setCheckListener(new CheckBoxListener() {
			@Override
			public void onCheckChanged(int itemId, CheckBox checkBox) {
				switch (itemId) {
				// Only row 2 has a checkbox. It updates both the ImeSettings flag and the
				// user experience program preference.
				case 2:
					imeSettings.setUserExperienceProgram(checkBox.isChecked());
					SettingActivity.setUserExperienceProgram(context, checkBox.isChecked());
					break;
				}

			}
		});

	}
}
