/*
 * Pairs six int arrays of ids with index constants: each field named after an array plus a suffix
 * is a zero-based position in that array, so CropImageView[CropImageView_guidelines] reads
 * 2130903053. The index constants are inlined at compile time, but the arrays are read at run time
 * and their elements are not constant.
 */
package com.mellarix.wubiime;

public final class R$styleable {
    /**
     * Each group's indexes start at 0 and rise by one to its array's length minus one;
     * CheckBoxListPreference has indexes 0 and 1 for its two entries.
     */
    public static final int CheckBoxListPreference_list = 0;
    public static final int CheckBoxListPreference_title = 1;
    public static final int CropImageView_aspectRatioX = 0;
    public static final int CropImageView_aspectRatioY = 1;
    public static final int CropImageView_fixAspectRatio = 2;
    public static final int CropImageView_guidelines = 3;
    public static final int CropImageView_imageResource = 4;
    // 自定义轮播图圆点
    public static final int CustomIndicator_count = 0;
    public static final int CustomIndicator_height = 1;
    public static final int CustomIndicator_margin = 2;
    public static final int CustomIndicator_normal_icon = 3;
    public static final int CustomIndicator_selected_icon = 4;
    public static final int CustomIndicator_width = 5;
    public static final int PreferenceSeekbar_CheckBoxDefaultSelect = 0;
    public static final int PreferenceSeekbar_CheckBoxKey = 1;
    public static final int PreferenceSeekbar_SeekBarDefaultProgress = 2;
    public static final int PreferenceSeekbar_SeekBarLeftText = 3;
    public static final int PreferenceSeekbar_SeekBarMax = 4;
    public static final int PreferenceSeekbar_SeekBarProgressKey = 5;
    public static final int PreferenceSeekbar_SeekBarRightText = 6;
    public static final int RadioPreference_entries = 0;
    public static final int RadioPreference_entryValues = 1;
    // 圆角矩形
    public static final int RoundedImageView_android_scaleType = 0;
    public static final int RoundedImageView_riv_border_color = 1;
    public static final int RoundedImageView_riv_border_width = 2;
    public static final int RoundedImageView_riv_corner_radius = 3;
    public static final int RoundedImageView_riv_mutate_background = 4;
    public static final int RoundedImageView_riv_oval = 5;
    public static final int RoundedImageView_riv_tile_mode = 6;
    public static final int RoundedImageView_riv_tile_mode_x = 7;
    public static final int RoundedImageView_riv_tile_mode_y = 8;

    /**
     * Across the six arrays, each value from 2130903040 to 2130903069 appears exactly once,
     * ascending within each array; reordering an array without renumbering its indexes would make
     * an index read a different entry.
     */
    public static final int[] CheckBoxListPreference = new int[]{2130903056, 2130903068};
    public static final int[] CropImageView = new int[]{2130903047, 2130903048, 2130903052, 2130903053, 2130903055};
    public static final int[] CustomIndicator = new int[]{2130903049, 2130903054, 2130903057, 2130903058, 2130903067,
            2130903069};
    public static final int[] PreferenceSeekbar = new int[]{2130903040, 2130903041, 2130903042, 2130903043,
            2130903044, 2130903045, 2130903046};
    public static final int[] RadioPreference = new int[]{2130903050, 2130903051};
    /**
     * The nine entries match indexes 0 to 8, so RoundedImageView_riv_tile_mode_y, index 8, reads
     * 2130903066.
     */
    public static final int[] RoundedImageView = new int[]{16843037, 2130903059, 2130903060, 2130903061, 2130903062,
            2130903063, 2130903064, 2130903065, 2130903066};

    private R$styleable() {
    }
}
