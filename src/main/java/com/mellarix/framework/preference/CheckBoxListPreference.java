/*
 * Shows one check box per configured entry plus a select-all box, and persists the selection as a
 * string with one '0' or '1' character per entry. onSetInitialValue and onRestoreInstanceState set
 * value, onBindView rebuilds the rows and the states and checkBoxes arrays, and syncCheckBoxes
 * copies value into states and onto the widgets. Clicks go through one shared listener. It edits
 * states, persists the new string and refreshes the select-all box, which is checked only when no
 * entry is '0'. states and checkBoxes exist only after the first bind, so value may be set before
 * any widget is there.
 */
package com.mellarix.framework.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarix.framework.base.BasePreference;
import com.mellarix.wubiime.R;

/**
 * A {@link Preference} that displays a list of entries as check boxes and
 * allows multiple selections, with one extra check box to select all entries.<br>
 * <br>
 * This preference will store a string into the SharedPreferences. This string
 * will be a binary digital sequence similar to "011010110". "0" indicates not
 * checked, while "1" indicates checked.
 */
public class CheckBoxListPreference extends BasePreference {

	/**
	 * Handles both the select-all box and every row. Each row carries its entry index as an
	 * Integer tag, which onBindView sets on both the row layout and its check box.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.check_all) {
				if (selectAllBox.isChecked()) {
					setAllChecked(true);
				} else {
					setAllChecked(false);
				}
				// The change listener is told of value only after setAllChecked has already stored
				// it, and its answer is not used.
				callChangeListener(value);
			} else {
				int checked = ((Integer) v.getTag()).intValue();
				// An index outside the range of states leaves everything unchanged.
				if (checked >= 0) {
					if (checked < states.length) {
						// Flips one character, e.g. states "010" and a click on index 2 gives
						// "011". The check box is then set from states, so the widget follows the
						// array whatever the click did to it.
						if (states[checked] == '0') {
							states[checked] = '1';
							checkBoxes[checked].setChecked(true);
						} else {
							states[checked] = '0';
							checkBoxes[checked].setChecked(false);
						}
						String newValue = String.valueOf(states);
						// The new string is persisted only when the change listener accepts it.
						if (callChangeListener(newValue))
							CheckBoxListPreference.this.setValue(newValue);
						updateSelectAll();
					}
				}
			}
		}
	};

	private LayoutInflater inflater;
	private TextView titleView;
	private CharSequence summary;
	private CharSequence[] entries;
	private CheckBox[] checkBoxes;
	private CheckBox selectAllBox;
	private LinearLayout itemContainer;
	/**
	 * One '0' or '1' per entry, in the same length and order as checkBoxes; null until the first
	 * onBindView.
	 */
	private char[] states;
	/**
	 * The last value set or restored; it may be a single "0" or "1" that stands for all entries.
	 */
	private String value;

	public CheckBoxListPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckBoxListPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setLayoutResource(R.layout.checkbox_list_view_preference);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CheckBoxListPreference, defStyleAttr, 0);
		entries = ta.getTextArray(0);
		summary = ta.getText(1);
		ta.recycle();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private String getValue() {
		return value;
	}

	private void setValue(String text) {
		value = text;
		persistString(text);
	}

	/**
	 * Leaves the array untouched for a null array or for any fill character other than '0' or '1'.
	 */
	private void fillStates(char[] cs, char c) {
		if (cs != null) {
			if (c == '0' || c == '1') {
				for (int i = 0; i < cs.length; i++) {
					cs[i] = c;
				}
			}
		}
	}

	/**
	 * Set the state of CheckBox
	 */
	private void syncCheckBoxes() {
		// Nothing happens until both a value and bound check boxes exist. onBindView and
		// onSetInitialValue both call this, so whichever runs last applies the value.
		if (value == null)
			return;
		if (checkBoxes == null || checkBoxes.length == 0)
			return;
		// A single "0" or "1" clears or checks all entries, while value itself keeps the one
		// character.
		if (value.equals(String.valueOf('0'))) {
			fillStates(states, '0');
		} else if (value.equals(String.valueOf('1'))) {
			fillStates(states, '1');
		} else {
			char[] tmp = value.toCharArray();
			// A string whose length differs from the entry count is replaced by all zeros and
			// persisted, e.g. "01" with three entries becomes "000".
			if (tmp.length == 0 || tmp.length != states.length) {
				fillStates(states, '0');
				setValue(String.valueOf(states));
			} else {
				// Any character other than '0' or '1' reads as unchecked, so "1x1" gives states
				// "101".
				for (int i = 0; i < states.length; i++) {
					if (tmp[i] == '0' || tmp[i] == '1')
						states[i] = tmp[i];
					else
						states[i] = '0';
				}
			}
		}
		for (int i = 0; i < states.length; i++) {
			if (states[i] == '1') {
				checkBoxes[i].setChecked(true);
			} else {
				checkBoxes[i].setChecked(false);
			}
		}
		updateSelectAll();
	}

	/**
	 * update the state of the "Select all" CheckBox
	 */
	private void updateSelectAll() {
		// Empty or missing states leave the box unchecked; otherwise a single '0' is enough to
		// uncheck it. This needs selectAllBox, so it can run only after onBindView.
		if (states != null && states.length != 0) {
			boolean isChecked = true;
			for (int i = 0; i < states.length; i++) {
				if (states[i] == '0') {
					isChecked = false;
				}
			}
			selectAllBox.setChecked(isChecked);
		} else {
			selectAllBox.setChecked(false);
		}
	}

	/**
	 * Checks or unchecks all entries and stores the result.
	 */
	public void setAllChecked(boolean checked) {
		// Before the first bind there are no states or widgets, so only the string is built from
		// the entry count and persisted; with no entries nothing happens.
		if (states == null) {
			if (entries == null) {
				return;
			} else {
				char[] tmp = new char[entries.length];
				if (checked) {
					fillStates(tmp, '1');
				} else {
					fillStates(tmp, '0');
				}
				setValue(String.valueOf(tmp));
			}
		} else {
			if (checked) {
				fillStates(states, '1');
			} else {
				fillStates(states, '0');
			}
			setValue(String.valueOf(states));
			for (int i = 0; i < states.length; i++) {
				checkBoxes[i].setChecked(checked);
			}
			selectAllBox.setChecked(checked);
		}

	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		titleView = (TextView) view.findViewById(R.id.preference_title);
		titleView.setText(summary);
		selectAllBox = (CheckBox) view.findViewById(R.id.check_all);
		selectAllBox.setOnClickListener(clickListener);
		selectAllBox.setChecked(false);
		itemContainer = (LinearLayout) view
				.findViewById(R.id.itemListContainer);
		// Rows from an earlier bind are dropped and states and checkBoxes are recreated below, so
		// the char array is rebuilt from value by syncCheckBoxes at the end.
		itemContainer.removeAllViews();
		if (entries != null && inflater != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			states = new char[entries.length];
			checkBoxes = new CheckBox[entries.length];
			for (int i = 0; i < entries.length; i++) {
				View convertView = inflater.inflate(
						R.layout.checkbox_list_view_preference_row, null);
				LinearLayout itemLayout = (LinearLayout) convertView
						.findViewById(R.id.row_layout);
				itemLayout.setTag(Integer.valueOf(i));
				itemLayout.setOnClickListener(clickListener);
				TextView title = (TextView) convertView
						.findViewById(R.id.itemTextView);
				title.setText(entries[i]);
				CheckBox checkBox = (CheckBox) convertView
						.findViewById(R.id.itemCheckBox);
				checkBox.setTag(Integer.valueOf(i));
				checkBox.setOnClickListener(clickListener);
				checkBoxes[i] = checkBox;
				itemContainer.addView(convertView, params);
			}
		}
		syncCheckBoxes();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the default as a string, so it may be a full digit string or the shorthand "0" or
		// "1".
		return a.getString(index);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only an exact SavedState carries a value; any other state goes to the superclass
		// unchanged.
		if (state != null && state.getClass().equals(SavedState.class)) {
			SavedState s = (SavedState) state;
			super.onRestoreInstanceState(s.getSuperState());
			setValue(s.value);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// A persistent preference can reload value from storage, so only a non-persistent one puts
		// value into the saved state.
		if (isPersistent()) {
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.value = getValue();
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		// The shorthand default "0" or "1" is expanded to one character per entry, e.g. "1" with
		// four entries becomes "1111"; any other default is stored as given.
		if (!restoreValue) {
			String tmp = (String) defaultValue;
			if (String.valueOf('0').equals(tmp)) {
				for (int i = 0; i < entries.length; i++) {
					if (i == 0)
						tmp = String.valueOf('0');
					else
						tmp = tmp + "0";
				}
			} else if (String.valueOf('1').equals(tmp)) {
				for (int i = 0; i < entries.length; i++) {
					if (i == 0)
						tmp = String.valueOf('1');
					else
						tmp = tmp + "1";
				}
			}
			setValue(tmp);
		} else {
			// The current value is the fallback when nothing has been persisted.
			setValue(getPersistedString(value));
		}
		syncCheckBoxes();
	}

	/**
	 * Carries value across instance-state save and restore. The string is written after the
	 * superclass data and read back in the same order.
	 */
	private static class SavedState extends Preference.BaseSavedState {
		String value;

		public SavedState(Parcel source) {
			super(source);
			value = source.readString();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(value);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
