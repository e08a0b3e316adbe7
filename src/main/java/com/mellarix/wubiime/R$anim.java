/*
 * Holds named int IDs for eleven animation resources, so code can refer to an animation by field
 * name; the values run consecutively from 0x7F010000 (2130771968) to 0x7F01000A.
 */
package com.mellarix.wubiime;

public final class R$anim {
	public final static int dialog_enter = 2130771968;
	public final static int dialog_exit = 2130771969;
	public final static int rotate = 2130771970;
	public final static int skb_left_in = 2130771971;
	public final static int skb_left_out = 2130771972;
	public final static int skb_right_in = 2130771973;
	public final static int skb_right_out = 2130771974;
	public final static int slide_left_in = 2130771975;
	public final static int slide_left_out = 2130771976;
	public final static int slide_right_in = 2130771977;
	public final static int slide_right_out = 2130771978;

	private R$anim() {
	}
}
