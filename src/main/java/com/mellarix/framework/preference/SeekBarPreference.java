/*
 * Binds a check box that shows or hides a seek bar with left and right labels. The box state and
 * the bar position are stored as a boolean and an int under two keys of its own, both read from
 * styled attributes. onBindView loads both from SharedPreferences, writing back defaults, then
 * sets the widgets. User changes go through setChecked and setProgress, which commit at once. An
 * optional SeekBarListener hears progress, toggle and tracking events, except while
 * suppressCallbacks is set during binding.
 */
package com.mellarix.framework.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellarix.framework.base.BasePreference;
import com.mellarix.wubiime.R;

public class SeekBarPreference extends BasePreference {

	/**
	 * Fires on user taps and also on the setChecked call in onBindView when the box's state
	 * differs.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setChecked(isChecked);
		}
	};

	private SeekBarListener listener;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	/**
	 * True only inside onBindView, so widget updates made there are persisted but not reported to
	 * listener.
	 */
	private boolean suppressCallbacks;

	private int progress;
	private int max;
	private int defaultProgress;
	private boolean checked;
	private boolean defaultChecked;
	private String leftLabel;
	private String rightLabel;
	private String checkedKey;
	private String progressKey;

	private CheckBox checkBox;
	private SeekBar seekBar;
	private TextView titleView;
	private TextView leftLabelView;
	private TextView rightLabelView;
	private LinearLayout container;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setLayoutResource(R.layout.seekbar_preference);
		seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean byUser) {
				// Only user drags are stored, so seekBar.setProgress in onBindView does not write
				// back.
				if (byUser) {
					setProgress(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onSeekBarTrackingStarted(seekBar);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onSeekBarTrackingStopped(seekBar);
				}
			}
		};
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.PreferenceSeekbar, defStyleAttr, 0);
		// Each recognised index fills one field. Absent attributes leave the field at its Java
		// default (0, false or null), and unrecognised indices are skipped.
		int n = ta.getIndexCount();
		// attribute indices within R.styleable.PreferenceSeekbar
		for (int i = n - 1; i >= 0; i--) {
			int index =ta.getIndex(i);
			switch (index) {
			case 4:
				max = ta.getInteger(index, 0);
				break;
			case 5:
				progressKey = ta.getString(index);
				break;
			case 2:
				defaultProgress = ta.getInteger(index, 0);
				break;
			case 3:
				leftLabel = ta.getString(index);
				break;
			case 6:
				rightLabel = ta.getString(index);
				break;
			case 0:
				defaultChecked = ta.getBoolean(index, false);
				break;
			case 1:
				checkedKey = ta.getString(index);
				break;
			default:
				break;
			}
		}
		ta.recycle();
	}

	private void loadPersistedValues() {
		SharedPreferences prefs = getSharedPreferences();
		checked = defaultChecked;
		// With no key the default is used and nothing is stored.
		if (checkedKey != null && checkedKey.length() > 0) {
			checked = prefs.getBoolean(checkedKey, defaultChecked);
			// When the stored value equals the default, or nothing is stored, the default is
			// committed so the key exists, e.g. defaultProgress 5 with nothing stored writes 5.
			if (checked == defaultChecked) {
				SharedPreferences.Editor editor = getEditor();
				editor.putBoolean(checkedKey, checked);
				editor.commit();
			}
		}
		progress = defaultProgress;
		if (progressKey != null && progressKey.length() > 0) {
			progress = prefs.getInt(progressKey, defaultProgress);
			if (progress == defaultProgress) {
				SharedPreferences.Editor editor = getEditor();
				editor.putInt(progressKey, progress);
				editor.commit();
			}
		}
	}

	private void setProgress(int progress) {
		// Without a progress key the call changes nothing, not even the field.
		if (progressKey == null || progressKey.length() <= 0)
			return;
		this.progress = progress;
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(progressKey, this.progress);
		editor.commit();
		if (!suppressCallbacks && listener != null) {
			listener.onPreferenceProgressChanged(this, this.progress);
		}
	}

	private void setChecked(boolean checked) {
		if (checkedKey == null || checkedKey.length() <= 0)
			return;
		this.checked = checked;
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(checkedKey, this.checked);
		editor.commit();
		// Hides the bar and labels when unchecked; container is null before the first bind.
		if (container != null) {
			container.setVisibility(this.checked ? View.VISIBLE : View.GONE);
		}
		if (!suppressCallbacks && listener != null) {
			listener.onPreferenceToggled(this, this.checked);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Set before loadPersistedValues and the widget updates, and cleared at the end.
		suppressCallbacks = true;
		loadPersistedValues();
		titleView = (TextView) view.findViewById(R.id.seekbar_preference_title);
		titleView.setText(getTitle());
		container = (LinearLayout) view.findViewById(R.id.seekbar_preference_content);
		if (checked) {
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
		checkBox = (CheckBox) view.findViewById(R.id.seekbar_preference_map);
		// The listener is attached before setChecked, so a reused box in another state persists
		// the loaded value again, with no callback.
		checkBox.setOnCheckedChangeListener(checkedListener);
		checkBox.setChecked(checked);
		leftLabelView = (TextView) view.findViewById(R.id.left_label_text_view);
		leftLabelView.setText(leftLabel);
		rightLabelView = (TextView) view.findViewById(R.id.right_label_text_view);
		rightLabelView.setText(rightLabel);
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// The maximum is set before the progress because the bar clamps progress to 0..max. For
		// example, with max 200 and progress 150, setting progress first against the bar's
		// previous maximum of 100 would leave 100.
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		suppressCallbacks = false;
	}
	
	/**
	 * Implemented by callers that want progress, toggle and drag start and stop events; the
	 * progress and toggle calls pass this preference.
	 */
	public interface SeekBarListener {
		void onPreferenceProgressChanged(Preference preference, int value);

		void onPreferenceToggled(Preference preference, boolean checked);

		void onSeekBarTrackingStopped(SeekBar seekBar);

		void onSeekBarTrackingStarted(SeekBar seekBar);
	}
	
}
