/*
 * Names the int IDs of 30 attribute resources, the numbers Android uses to identify custom XML
 * attributes when a view or preference reads its styled attributes. Values begin at 0x7F030000 and
 * rise by one per field in ASCII name order, so the capitalised names come first.
 */
package com.mellarix.wubiime;

public final class R$attr {
	public final static int CheckBoxDefaultSelect = 2130903040;
	public final static int CheckBoxKey = 2130903041;
	public final static int SeekBarDefaultProgress = 2130903042;
	public final static int SeekBarLeftText = 2130903043;
	public final static int SeekBarMax = 2130903044;
	public final static int SeekBarProgressKey = 2130903045;
	public final static int SeekBarRightText = 2130903046;
	/**
	 * This field follows SeekBarRightText because every uppercase letter sorts before lowercase a;
	 * its value 2130903047 is the base 2130903040 plus 7.
	 */
	public final static int aspectRatioX = 2130903047;
	public final static int aspectRatioY = 2130903048;
	public final static int count = 2130903049;
	public final static int entries = 2130903050;
	public final static int entryValues = 2130903051;
	public final static int fixAspectRatio = 2130903052;
	public final static int guidelines = 2130903053;
	public final static int height = 2130903054;
	public final static int imageResource = 2130903055;
	public final static int list = 2130903056;
	public final static int margin = 2130903057;
	public final static int normal_icon = 2130903058;
	public final static int riv_border_color = 2130903059;
	public final static int riv_border_width = 2130903060;
	public final static int riv_corner_radius = 2130903061;
	public final static int riv_mutate_background = 2130903062;
	public final static int riv_oval = 2130903063;
	public final static int riv_tile_mode = 2130903064;
	public final static int riv_tile_mode_x = 2130903065;
	public final static int riv_tile_mode_y = 2130903066;
	public final static int selected_icon = 2130903067;
	public final static int title = 2130903068;
	/**
	 * Final entry, index 29: 2130903040 + 29 = 2130903069, or 0x7F03001D.
	 */
	public final static int width = 2130903069;

	private R$attr() {
	}
}
