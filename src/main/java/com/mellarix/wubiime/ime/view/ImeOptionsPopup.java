/*
 * Popup for key feedback: one checkbox and seek bar pair controls the key sound and its volume,
 * the other the key vibration and its value. The widget listeners keep the working fields
 * checkOne, checkTwo, seekOne and seekTwo in step and play a preview, but nothing is stored until
 * Reset or Save writes through SettingActivity. Callers construct it, call loadSettings to fill
 * the widgets from stored values, then show it. The defaults that Reset restores are read from
 * SettingActivity's static fields once, at construction.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.ime.KeySoundPlayer;
import com.mellarix.wubiime.ime.widget.AnchoredPopup;

public class ImeOptionsPopup extends AnchoredPopup {
	private ImageView closeButton;
	private CheckBox checkBoxOne;
	private CheckBox checkBoxTwo;
    private SeekBar seekBarOne;
    private SeekBar seekBarTwo;
    private Button resetButton;
    private Button saveButton;

    // Default values restored by the reset button.
    private boolean defaultCheckOne;
    private boolean defaultCheckTwo;
    private int defaultSeekOne;
    private int defaultSeekTwo;

    /**
     * Stays false until loadSettings has filled the widgets. This keeps setChecked during loading
     * from triggering a preview.
     */
    private boolean loaded;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so setProgress calls from
     * loadSettings or Reset update the fields without playing a preview.
     */
    private boolean tracking;

    /**
     * Working copies of the widget state. seekOne is divided by 100 to get a volume, so progress
     * 50 plays at 0.5, and seekTwo is passed on as the vibration value.
     */
    private boolean checkOne;
    private boolean checkTwo;
    private int seekOne;
    private int seekTwo;

    /**
     * Time of the last preview for each bar, used to allow at most one preview per 500 ms while
     * dragging.
     */
    private long lastUpdateOne;
    private long lastUpdateTwo;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking a box enables its seek bar and unchecking disables it. A preview plays only
            // once loaded is true, because loadSettings calls setChecked before it sets loaded.
            switch (buttonView.getId()) {
                case R.id.option_one_key:
                    checkOne = isChecked;
                    seekBarOne.setEnabled(isChecked);
                    if (checkOne && loaded) {
                        playKeySound(context, seekOne / 100.0f);
                    }
                    break;
                case R.id.option_two_key:
                	checkTwo = isChecked;
                    seekBarTwo.setEnabled(isChecked);
                    if (checkTwo && loaded) {
                        vibrate(context, seekTwo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.option_one_max:
                    seekOne = progress;
                    if (tracking) {	
                        long current = System.currentTimeMillis();
                        // Strictly greater than 500: if the last preview was at 1000 ms, moves at
                        // 1300 and 1500 are skipped and one at 1501 plays. Because lastUpdate
                        // starts at 0, the first move of a drag plays at once.
                        if ((current - lastUpdateOne) > 500) {
                            lastUpdateOne = current;
                            playKeySound(context, progress / 100.0f);
                        }
                    }
                    break;
                case R.id.option_two_max:
                	seekTwo = progress;
                    if (tracking) {
                        long current = System.currentTimeMillis();
                        if ((current - lastUpdateTwo) > 500) {
                            lastUpdateTwo = current;
                            vibrate(context, progress);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    ImeOptionsPopup.this.dismiss();
                    break;
                case R.id.reset:
                    // Reset writes the captured defaults to storage at once and then pushes them
                    // into the widgets. tracking is false here, so setProgress gives no preview,
                    // but if loadSettings has run, a box that changes to checked plays one.
                    checkTwo = defaultCheckTwo;
                    seekTwo = defaultSeekTwo;
                    checkOne = defaultCheckOne;
                    seekOne = defaultSeekOne;

                    SettingActivity.setKeySoundEnabled(context, checkOne);
                    SettingActivity.setKeyVibrateEnabled(context, checkTwo);
                    SettingActivity.setKeySoundVolume(context, seekOne);
                    SettingActivity.setKeyVibrateTime(context, seekTwo);

                    // Update the view
                    checkBoxTwo.setChecked(checkTwo);
                    seekBarTwo.setEnabled(checkTwo);
                    seekBarTwo.setProgress(seekTwo);
                    checkBoxOne.setChecked(checkOne);
                    seekBarOne.setEnabled(checkOne);
                    seekBarOne.setProgress(seekOne);
                    break;
                // Save writes the working values, including any changed since the last preview,
                // then dismisses; Close dismisses without writing anything.
                case R.id.save_keysound:
                	SettingActivity.setKeySoundEnabled(context, checkOne);
                	SettingActivity.setKeyVibrateEnabled(context, checkTwo);
                	SettingActivity.setKeySoundVolume(context, seekOne);
                	SettingActivity.setKeyVibrateTime(context, seekTwo);
                	ImeOptionsPopup.this.dismiss();
                	break;
                default:
                    break;
            }
        }
    };
	/**
	 * The constructor only prepares fields and binds views. loadSettings must be called to show
	 * stored values.
	 */
	public ImeOptionsPopup(Context context, View anchor, int width, int height) {
		super(context, anchor, width, height);
        loadDefaults();
        initViews();
	}
	/**
	 * A null player is skipped, so no sound is played.
	 */
	private void playKeySound(Context context, float volume) {
        KeySoundPlayer player = KeySoundPlayer.getInstance(context);
        if (player != null) {
            player.playKeySound(volume);
        }
    }

    /**
     * A null context or a value of zero or less skips the vibration, so a bar at 0 gives no
     * feedback.
     */
    private void vibrate(Context context, int value) {
        if (context != null && value > 0) {
            DisplayUtils.vibrate(context, value);
        }
    }
    /**
     * Clears the flags and throttle times and snapshots the static SettingActivity values as Reset
     * targets; this runs before initViews, so no listener can fire yet.
     */
    private void loadDefaults() {
    	tracking = false;
        loaded = false;
        lastUpdateTwo = 0;
        lastUpdateOne = 0;
        defaultCheckTwo = SettingActivity.keyVibrateEnabled;
        defaultSeekTwo = SettingActivity.keyVibrateTime;
        defaultCheckOne = SettingActivity.keySoundEnabled;
        defaultSeekOne = SettingActivity.keySoundVolume;
    }

    /**
     * Looks up the widgets in contentView and attaches the listeners before loadSettings fills
     * them, which is why loaded guards the previews.
     */
    private void initViews() {
        setLayoutBackground(context.getResources().getColor(R.color.ime_popup_bg_color));
        closeButton = (ImageView) contentView.findViewById(R.id.close);
        closeButton.setOnClickListener(clickListener);

        checkBoxOne = (CheckBox) contentView.findViewById(R.id.option_one_key);
        checkBoxOne.setOnCheckedChangeListener(checkedChangeListener);

        seekBarOne = (SeekBar) contentView.findViewById(R.id.option_one_max);
        seekBarOne.setOnSeekBarChangeListener(seekChangeListener);

        checkBoxTwo = (CheckBox) contentView.findViewById(R.id.option_two_key);
        checkBoxTwo.setOnCheckedChangeListener(checkedChangeListener);

        seekBarTwo = (SeekBar) contentView.findViewById(R.id.option_two_max);
        seekBarTwo.setOnSeekBarChangeListener(seekChangeListener);

        resetButton = (Button) contentView.findViewById(R.id.reset);
        resetButton.setOnClickListener(clickListener);

        saveButton = (Button) contentView.findViewById(R.id.save_keysound);
        saveButton.setOnClickListener(clickListener);
    }
	@Override
	protected View createContentView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.layout_ime_options, null);
	}
	/**
	 * Fields are set first, so callbacks fired by setChecked and setProgress see the stored
	 * values; loaded is set last, so those callbacks do not preview.
	 */
	public void loadSettings(){
        checkTwo = SettingActivity.isKeyVibrateEnabled(context);
        seekTwo = SettingActivity.getKeyVibrateTime(context);
        checkOne = SettingActivity.isKeySoundEnabled(context);
        seekOne = SettingActivity.getKeySoundVolume(context);

        // Update the view.
        checkBoxTwo.setChecked(checkTwo);
        seekBarTwo.setEnabled(checkTwo);
        seekBarTwo.setProgress(seekTwo);
        checkBoxOne.setChecked(checkOne);
        seekBarOne.setEnabled(checkOne);
        seekBarOne.setProgress(seekOne);
        loaded = true;
    }
	/**
	 * Shows the popup centred with zero delay.
	 */
	public void showCenteredNow() {
		 showCenteredDelayed(0L);
    }
}
