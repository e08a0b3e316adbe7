/*
 * Maps 45 array resource names to their int IDs, one public constant each, of the kind Android's
 * array lookups on Resources take. The numbers start at 0x7F020000 (2130837504) and rise by one
 * per field in the ASCII order of the names. No two fields share a value, and the private
 * constructor keeps the class from being instantiated.
 */
package com.mellarix.wubiime;

public final class R$array {
	public final static int auto_update_cycle = 2130837504;
	/**
	 * Names ending in _value sort directly after their base name, so auto_update_cycle and this
	 * field hold neighbouring IDs, 2130837504 and 2130837505; the other _value pairs below follow
	 * the same pattern.
	 */
	public final static int auto_update_cycle_value = 2130837505;
	public final static int chinese_predict_menu = 2130837506;
	public final static int chinese_predict_value = 2130837507;
	public final static int cloudInput_set = 2130837508;
	public final static int cloudInput_set_value = 2130837509;
	public final static int emojikind_icon_string = 2130837510;
	public final static int fuzz_list = 2130837511;
	public final static int ime_contans_menu = 2130837512;
	public final static int ime_dvanced_menu = 2130837513;
	public final static int ime_hlep_menu = 2130837514;
	public final static int ime_input_menu = 2130837515;
	public final static int ime_input_mode_menu = 2130837516;
	public final static int ime_input_mode_value = 2130837517;
	public final static int ime_keyboard_menu = 2130837518;
	public final static int ime_lexicon_menu = 2130837519;
	public final static int ime_update_menu = 2130837520;
	public final static int key_prompt = 2130837521;
	public final static int key_prompt_value = 2130837522;
	public final static int ms_menu = 2130837523;
	public final static int skb_9_path_symbol_arabic_num = 2130837524;
	public final static int skb_9_path_symbol_chinese = 2130837525;
	public final static int skb_9_path_symbol_english = 2130837526;
	public final static int skb_mode = 2130837527;
	public final static int skb_mode_value = 2130837528;
	/**
	 * Lowercase b sorts before m, so this name takes 2130837529, the slot just before symbolKinds
	 * at 2130837530.
	 */
	public final static int sybolkinds_twin = 2130837529;
	public final static int symbolKinds = 2130837530;
	public final static int symbolKinds_bushou = 2130837531;
	public final static int symbolKinds_chinese = 2130837532;
	public final static int symbolKinds_conventional = 2130837533;
	public final static int symbolKinds_english = 2130837534;
	public final static int symbolKinds_face = 2130837535;
	public final static int symbolKinds_greece = 2130837536;
	public final static int symbolKinds_japanese = 2130837537;
	public final static int symbolKinds_latin = 2130837538;
	public final static int symbolKinds_mail = 2130837539;
	public final static int symbolKinds_math = 2130837540;
	public final static int symbolKinds_net = 2130837541;
	public final static int symbolKinds_numerical_order = 2130837542;
	public final static int symbolKinds_pinyin = 2130837543;
	public final static int symbolKinds_russian = 2130837544;
	public final static int symbolKinds_special = 2130837545;
	public final static int symbolKinds_table = 2130837546;
	public final static int symbolKinds_zhuyin = 2130837547;
	/**
	 * Last of the 45 entries: 2130837504 plus 44 gives 2130837548, or 0x7F02002C.
	 */
	public final static int userFeedbackActivity_onLongClickDialog_item = 2130837548;

	private R$array() {
	}
}
