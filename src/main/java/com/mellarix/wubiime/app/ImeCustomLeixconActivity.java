/*
 * Shows the user's custom lexicon words from LexiconApi in a paged XListView, adds a word through
 * a dialog and deletes one after a long press and confirmation. lexiconItems mirrors the rows:
 * index 0 holds the "add" entry and later indexes hold the lexicon strings. Each row's item id is
 * its index in lexiconItems, so the click handlers can map a row back to its string. addWordRows
 * rebuilds everything from the first query, and load-more appends each further page from
 * queryNextCustomWord. Typing in the word field fills the code field with the code the lexicon
 * returns for that word.
 */
package com.mellarix.wubiime.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.XListView;
import com.mellarix.imejni.LexiconApi;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImeCustomLeixconActivity extends BaseActivity {
	private XListView listView;
	protected ItemListAdapter adapter;

	/**
	 * Fetched lazily from LexiconOperation.getInstance by initData or queryCustomWords, and then
	 * used by every query, add and delete.
	 */
	private LexiconApi lexicon;
	/**
	 * Row strings by item id: index 0 is the localized add label and the rest are lexicon entries
	 * in display order.
	 */
	private List<String> lexiconItems;

	private EditText codeInput;
	private EditText wordInput;
	private Dialog addDialog;

	private XListView.XListViewListener pullListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			String[] words =lexicon.queryNextCustomWord();
			List<String> listAdd = new ArrayList<String>();
			if (words != null && words.length > 0) {
				for (int i = 0; i < words.length; i++) {
					listAdd.add(words[i]);
				}
			}
			if (listAdd.size() > 0) {
				for (int j = 0; j < listAdd.size(); j++) {
					// The first word of a page goes below a divider with style 1, the last word
					// gets style 2, and the words between get style 3 with a spacer on each side.
					if (j == 0) {
						adapter.addDivider();
						adapter.addLinkItem(listAdd.get(j), null, null,
								"icon_input_invite", j + lexiconItems.size(), 1);
					} else if (j == listAdd.size() - 1) {
						adapter.addLinkItem(listAdd.get(j), null, null,
								"icon_input_invite", j + lexiconItems.size(), 2);
					} else {
						adapter.addSpacer();
						adapter.addLinkItem(listAdd.get(j), null, null,
								"icon_input_invite", j + lexiconItems.size(), 3);
						adapter.addSpacer();
					}
				}
				lexiconItems.addAll(listAdd);
			}
			// Pages are sized by the new words only, so a page shorter than 20 ends loading more.
			updateLoadMore(listAdd);
			adapter.notifyDataSetChanged();
			
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// 1001 turns pull-to-load off and queues 1002 to turn it back on one second later.
			// 1003 makes the code field focusable again.
			case 1001:
				listView.setPullLoadEnable(false);
				handler.sendEmptyMessageDelayed(1002, 1000);
				break;
			case 1002:
				listView.setPullLoadEnable(true);
				break;
			case 1003:
				codeInput.setFocusable(true);
				codeInput.setFocusableInTouchMode(true);
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Toast toast;
			switch (view.getId()) {
			case R.id.dialog_other_addlexicon_btn_ok:
				String wordStr = wordInput.getEditableText().toString();
				String codeStr = codeInput.getEditableText().toString();

				// Checks run in this order: blank word, blank code, "=" in the word, "=" in the
				// code. The first failure picks the toast, and the dialog stays open.
				if (StringUtils.isBlank(wordStr)) {
					toast = Toast.makeText(context,
							context.getString(R.string.lexicon_word_not_null),
							Toast.LENGTH_SHORT);
				} else if (StringUtils.isBlank(codeStr)) {
					toast = Toast.makeText(context,
							context.getString(R.string.lexicon_code_unvaliable),
							Toast.LENGTH_SHORT);
				} else if (wordStr.contains("=")) {
					String msg = StringUtils.formatString(context, R.string.lexicon_word_unvaliable, wordStr);
					toast = Toast.makeText(context, msg,
							Toast.LENGTH_SHORT);
				}else if(codeStr.contains("=")){
					String msg = StringUtils.formatString(context, R.string.lexicon_word_unvaliable, codeStr);
					toast = Toast.makeText(context, msg,
							Toast.LENGTH_SHORT);
				} else {
					// On success the list is rebuilt from the lexicon, not patched. clearItems
					// must come first, because addWordRows only appends rows.
					lexicon.addCustomWord(wordStr, codeStr);
					adapter.clearItems();
					loadWordItems();
					addWordRows();
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					addDialog.cancel();
					// A null toast marks success, so nothing is shown after the dialog closes.
					toast = null;
				}
				if (toast != null) {
					toast.show();
				}
				break;
			case R.id.dialog_other_addlexicon_btn_cancel:
				addDialog.cancel();
				break;
			default:
				break;
			}

		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = wordInput.getEditableText().toString();
			// Clearing the word also clears the code. A word with "=" shows a toast but leaves the
			// last code in place.
			if (StringUtils.isBlank(input)) {
				codeInput.setText("");
			} else if (input.contains("=")) {
				String msg = StringUtils.formatString(context, R.string.lexicon_word_unvaliable, input);
				Toast.makeText(context, msg,
						Toast.LENGTH_SHORT).show();
			} else {
				String code = lexicon.getWbCodeByWord(input);
				codeInput.setText(code);
			}
		}
	};

	/**
	 * SHOW_FORCED keeps the soft keyboard up until it is hidden explicitly.
	 */
	public static void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * A page of 20 or more entries keeps load-more enabled, and a shorter one ends paging. From
	 * addWordRows the count includes the add entry, so 19 words plus the add entry enable it.
	 */
	private void updateLoadMore(List<String> items) {
		boolean enabled = false;
		if (items != null && items.size() >= 20) {
			enabled = true;
		}
		listView.setPullLoadEnable(enabled);
	}

	/**
	 * word is the whole stored entry string, and it is passed unchanged to deleteCustomWord.
	 */
	private void showDeleteConfirm(final String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				R.style.AlertDialog);
		String msg = StringUtils.formatString(context,
				R.string.lexicon_delete_confirm, word);
		builder.setTitle(R.string.lexicon_deletelexicon_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lexicon.deleteCustomWord(word);
						// After a delete the rows are rebuilt from a fresh query rather than by
						// removing one row, so the item ids stay equal to the lexiconItems
						// indexes.
						adapter.clearItems();
						addWordRows();
						adapter.notifyDataSetChanged();
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();

	}

	private void loadWordItems() {
		// With null or no words from the query, only the add entry remains, so the list shows a
		// single row.
		lexiconItems.clear();
		lexiconItems.add(context.getString(R.string.lexicon_lexiconmanager_add));
		String[] words = queryCustomWords();
		List<String> list = new ArrayList<String>();
		if (words != null) {
			if (words.length > 0) {
				for (int i = 0; i < words.length; i++) {
					list.add(words[i]);
				}
			}
		}
		if (list.size() > 0) {
			lexiconItems.addAll(list);
		}

	}

	private String[] queryCustomWords() {
		if (lexicon == null) {
			lexicon = LexiconOperation.getInstance();
		}
		return lexicon.queryCustomWord();
	}
	
	private void initData() {
		if (lexicon == null) {
			lexicon = LexiconOperation.getInstance();
		}
		lexiconItems = new ArrayList<String>();
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.activity_custom_word_listview);
		listView.setXListViewListener(pullListener);
		listView.setPullRefreshEnable(false);
		listView.setSelector(new ColorDrawable(0));

		adapter = new ItemListAdapter(context);
		addWordRows();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemListAdapter.BaseItem baseItem = null;
				// Rows that are BaseItems swap the list position for their itemId, which is the
				// lexiconItems index. Any other object passes on the raw position.
				Object itemObject = parent.getItemAtPosition(position);
				if (itemObject instanceof ItemListAdapter.BaseItem) {
					baseItem = (ItemListAdapter.BaseItem) itemObject;
					position = baseItem.itemId;
				}
				handleItemClick(parent, view, baseItem, position, id);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemListAdapter.BaseItem baseItem = null;
				Object itemObject = parent.getItemAtPosition(position);
				if (itemObject instanceof ItemListAdapter.BaseItem) {
					baseItem = (ItemListAdapter.BaseItem) itemObject;
					position = baseItem.itemId;
				}
				handleItemLongClick(parent, view, baseItem, position, id);
				// Returning true consumes the long press, so the same touch does not also trigger
				// handleItemClick.
				return true;
			}

		});

	}

	/**
	 * Each call inflates a new dialog view and overwrites codeInput, wordInput and addDialog,
	 * which the click and text listeners then read.
	 */
	private void showAddDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.activity_other_addcustomlexicon_word, null);
		codeInput = (EditText) view
				.findViewById(R.id.dialog_other_addlexicon_edit_code);
		wordInput = (EditText) view
				.findViewById(R.id.dialog_other_addlexicon_edit_word);

		wordInput.addTextChangedListener(textWatcher);

		Button okBtn = (Button) view
				.findViewById(R.id.dialog_other_addlexicon_btn_ok);
		Button cancelBtn = (Button) view
				.findViewById(R.id.dialog_other_addlexicon_btn_cancel);
		okBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		addDialog = new Dialog(context, R.style.AlertDialog);
		addDialog.setContentView(view);
		addDialog.show();

	}

	protected void handleItemClick(AdapterView<?> parent, View view,
			ItemListAdapter.BaseItem baseItem, int position, long id) {
		// Id 0 is the add entry. Any other id indexes lexiconItems.
		if (position == 0) {
			showAddDialog();
		} else {
			String current = lexiconItems.get(position);
			String[] strings = current.split("=");
		}

	}

	protected void handleItemLongClick(AdapterView<?> parent, View view,
			Object obj, int position, long id) {
		// The add entry at id 0 cannot be deleted.
		if (position != 0) {
			String current = lexiconItems.get(position);
			showDeleteConfirm(current);
		}

	}

	/**
	 * Starts with loadWordItems, so lexiconItems is refreshed before any row is added. Callers
	 * must clear the adapter first.
	 */
	protected void addWordRows() {
		loadWordItems();
		for (int i = 0; i < lexiconItems.size(); i++) {
			if (i == 0) {
				// The add row shows the reminder as its second text. It takes style 0 when it is
				// the only row and style 1 when words follow.
				if (lexiconItems.size() == 1) {
					adapter.addLinkItem(lexiconItems.get(i),
							context.getString(R.string.lexicon_custom_reminder),
							null, "icon_input_invite", i, 0);
				} else {
					adapter.addLinkItem(lexiconItems.get(i),
							context.getString(R.string.lexicon_custom_reminder),
							null, "icon_input_invite", i, 1);
				}
			} else {
				// Every word row follows a spacer. The last one gets style 2 and the others get
				// style 3.
				adapter.addSpacer();
				if (i == lexiconItems.size() - 1) {
					adapter.addLinkItem(lexiconItems.get(i), null, null,
							"icon_input_invite", i, 2);
				} else {
					adapter.addLinkItem(lexiconItems.get(i), null, null,
							"icon_input_invite", i, 3);
				}
			}
		}

		updateLoadMore(lexiconItems);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_word);
		setTitleBarText(context.getString(R.string.str_custom_word_lexicon));
		setBackButtonFinish();
		// initData must come first: addWordRows, reached from initListView, writes into
		// lexiconItems.
		initData();
		initListView();

	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps an open add dialog from outliving the activity's window.
		if (addDialog != null) {
			addDialog.cancel();
			addDialog = null;
		}
		
	}

}
