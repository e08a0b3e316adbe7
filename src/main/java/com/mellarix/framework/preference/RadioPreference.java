/*
 * Shows a radio button per entry and stores the string from the parallel values array for the
 * chosen one. value comes from the default, persisted storage or saved instance state; onBindView
 * rebuilds the buttons and syncSelection checks the one whose value matches. Clicks on a row or
 * its button go through one listener. It asks the change listener, then persists the value and
 * moves the check through setSelectedIndex, which tracks the checked button in selectedIndex.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellarix.framework.base.BasePreference;
import com.mellarix.wubiime.R;

/**
 * A {@link Preference} that displays its entries as a list of radio buttons
 * and stores the value belonging to the chosen entry.
 */
public class RadioPreference extends BasePreference {

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Positions come from the Integer tags set in onBindView and are checked against
			// values, not entries.
			int position = ((Integer) view.getTag()).intValue();
			if (position >= 0) {
				if (position < values.length) {
					String value = values[position].toString();
					// When the change listener refuses, neither the stored value nor the checked
					// button changes.
					if (callChangeListener(value)) {
						setValue(value);
						setSelectedIndex(position);
					}
				}
			}
		}
	};

	/**
	 * Index of the checked button, or -1 when none. It starts at 0 by field default, so the first
	 * call unchecks button 0 if it exists.
	 */
	private int selectedIndex;
	private LayoutInflater inflater;
	private LinearLayout container;
	private CharSequence[] entries;
	private CharSequence[] values;
	private RadioButton[] radioButtons;
	private String value;

	public RadioPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setLayoutResource(R.layout.radiopreference);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.RadioPreference, defStyleAttr, 0);
		entries = ta.getTextArray(0);
		values = ta.getTextArray(1);
		ta.recycle();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private String getValue() {
		return value;
	}

	/**
	 * Checks the radio button at the given index and unchecks the previous one
	 */
	private void setSelectedIndex(int index) {
		if (radioButtons == null)
			return;
		// The old index is cleared before the new one is checked, so an out-of-range index leaves
		// no button checked and selectedIndex at -1.
		if (selectedIndex >= 0) {
			if (selectedIndex < radioButtons.length) {
				radioButtons[selectedIndex].setChecked(false);
				selectedIndex = -1;
			}
		}
		if (index >= 0) {
			if (index < radioButtons.length) {
				selectedIndex = index;
				radioButtons[selectedIndex].setChecked(true);
			}
		}
	}

	private void setValue(String text) {
		value = text;
		persistString(text);
	}

	private void syncSelection() {
		// A missing values array or value leaves the buttons as they are.
		if (values == null || value == null) {
			return;
		}
		// The loop does not stop at the first match, so with duplicate values the last matching
		// index ends up checked.
		for (int i = 0; i < values.length; i++) {
			if (value.equals(values[i])) {
				setSelectedIndex(i);
			}
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		container = (LinearLayout) view.findViewById(R.id.itemRadioContainer);
		// Buttons are rebuilt on each bind, and syncSelection then re-checks the one matching
		// value.
		container.removeAllViews();
		if (entries != null && inflater != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			radioButtons = new RadioButton[entries.length];
			for (int i = 0; i < entries.length; i++) {
				View convertView = inflater.inflate(
						R.layout.radiopreference_item, null);
				// Every row but the first keeps its divider.
				if(i==0)
					convertView.findViewById(R.id.itemDivider).setVisibility(View.GONE);
				LinearLayout itemLayout = (LinearLayout) convertView
						.findViewById(R.id.itemRadioLayout);
				itemLayout.setTag(Integer.valueOf(i));
				itemLayout.setOnClickListener(clickListener);
				TextView title = (TextView) convertView
						.findViewById(R.id.itemRadioText);
				title.setText(entries[i]);
				RadioButton radio = (RadioButton) convertView
						.findViewById(R.id.itemRadio);
				radio.setTag(Integer.valueOf(i));
				radio.setOnClickListener(clickListener);
				radioButtons[i] = radio;
				container.addView(convertView, params);
			}
		}
		syncSelection();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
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
		// A persistent preference can reload value from storage, so only a non-persistent one
		// saves it here.
		if (isPersistent()) {
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.value = getValue();
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// A restore falls back to the current value when nothing is persisted; otherwise the
		// default string is stored as given.
		setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
		syncSelection();
	}

	/**
	 * Carries value across instance-state save and restore, written after the superclass data and
	 * read back in the same order.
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
