/*
 * Gives each of the 141 color resources a named int constant that Android's color lookups accept
 * in place of the raw number. The IDs form one contiguous block starting at 0x7F050000
 * (2131034112), with each field one above the previous in ASCII order of the names, so the
 * HScrollTextListView_ entries come before the lowercase ones. Every value stays positive in a
 * signed int because the top byte, 0x7F, is below 0x80. The class is final with a private
 * constructor and only carries static constants, which are read without any instance.
 */
package com.mellarix.wubiime;

public final class R$color {
	/**
	 * First entry and base of the block: 2131034112 is 0x7F050000, and every later value is this
	 * base plus the field's zero-based position. These are static final ints set from literals, so
	 * code that reads them takes the number in as a constant when it is compiled; a changed value
	 * only reaches classes compiled after the change.
	 */
	public final static int HScrollTextListView_normalText_color = 2131034112;
	public final static int HScrollTextListView_selectedText_color = 2131034113;
	public final static int accountBgColor = 2131034114;
	public final static int activityBgColor = 2131034115;
	public final static int activityBgColor_two = 2131034116;
	public final static int activityBgGrayColor = 2131034117;
	public final static int balloon_bgColor = 2131034118;
	public final static int balloon_textColor = 2131034119;
	public final static int bg_profit_statistics = 2131034120;
	/**
	 * At index 9: 2131034112 + 9 = 2131034121.
	 */
	public final static int black = 2131034121;
	public final static int blue = 2131034122;
	public final static int candidata_size_change_bgcolor = 2131034123;
	public final static int candidateTextSizeChangePop_outside_bgcolor = 2131034124;
	public final static int candidate_balloon_text_color = 2131034125;
	public final static int candidate_hl_bg_color = 2131034126;
	public final static int candidate_text_color = 2131034127;
	public final static int candidate_text_hl_color = 2131034128;
	public final static int capturecolor = 2131034129;
	public final static int cityActivity_bg = 2131034130;
	public final static int cloudInputPop_TextClick_bgcolor = 2131034131;
	public final static int cloud_text_color = 2131034132;
	public final static int comm_custom_dialog_bg = 2131034133;
	public final static int comm_default_bg = 2131034134;
	public final static int comm_default_blue = 2131034135;
	public final static int comm_default_cuecolor = 2131034136;
	public final static int comm_default_dialog_bg = 2131034137;
	public final static int comm_default_fontcolor = 2131034138;
	public final static int comm_default_selcolor = 2131034139;
	public final static int comm_default_settingcolor = 2131034140;
	public final static int comm_default_titlebg = 2131034141;
	public final static int contents_text = 2131034142;
	public final static int custom_skin_poupwindow_BgColor = 2131034143;
	public final static int emojiKindList_bg_color = 2131034144;
	public final static int emojiKindList_selected_bgcolor = 2131034145;
	public final static int emoji_popup_list_bg_color = 2131034146;
	public final static int emoji_popup_selected_hightbg_color = 2131034147;
	public final static int enabled_bg = 2131034148;
	public final static int encode_view = 2131034149;
	public final static int gift_bg = 2131034150;
	public final static int hand_write_bg_color = 2131034151;
	public final static int help_button_view = 2131034152;
	public final static int help_view = 2131034153;
	public final static int ime_input_mode_text_color = 2131034154;
	public final static int ime_input_mode_text_select_color = 2131034155;
	public final static int lexicon_size = 2131034156;
	/**
	 * The next names show the ASCII ordering at work: line (2131034157) and line2 come first, then
	 * the lineTwoColor_ names, then line_divider_. Digit 2 (0x32) sorts before uppercase T (0x54),
	 * which sorts before underscore (0x5F).
	 */
	public final static int line = 2131034157;
	public final static int line2 = 2131034158;
	/**
	 * Each lineTwoColor_ name ends in _oneColor or _twoColor. Since o sorts before t, the
	 * one-color ID always sits one below its two-color partner, as with 2131034159 and 2131034160
	 * here, for all nine pairs.
	 */
	public final static int lineTwoColor_9PathSkbVerticalTextListDivider_oneColor = 2131034159;
	public final static int lineTwoColor_9PathSkbVerticalTextListDivider_twoColor = 2131034160;
	public final static int lineTwoColor_CandidateViewContainerDivider_oneColor = 2131034161;
	public final static int lineTwoColor_CandidateViewContainerDivider_twoColor = 2131034162;
	public final static int lineTwoColor_EmojiPopVerticalDivider_oneColor = 2131034163;
	public final static int lineTwoColor_EmojiPopVerticalDivider_twoColor = 2131034164;
	public final static int lineTwoColor_ImeSelectPopHorizontalDivider_oneColor = 2131034165;
	public final static int lineTwoColor_ImeSelectPopHorizontalDivider_twoColor = 2131034166;
	public final static int lineTwoColor_SymbolPopButtonDivider_oneColor = 2131034167;
	public final static int lineTwoColor_SymbolPopButtonDivider_twoColor = 2131034168;
	public final static int lineTwoColor_SymbolPopTextListHorizontalDivider_oneColor = 2131034169;
	public final static int lineTwoColor_SymbolPopTextListHorizontalDivider_twoColor = 2131034170;
	public final static int lineTwoColor_SymbolPopTextListVerticalDivider_oneColor = 2131034171;
	public final static int lineTwoColor_SymbolPopTextListVerticalDivider_twoColor = 2131034172;
	public final static int lineTwoColor_TextOpPopHorizontalDivider_oneColor = 2131034173;
	public final static int lineTwoColor_TextOpPopHorizontalDivider_twoColor = 2131034174;
	public final static int lineTwoColor_TextOpPopVerticalDivider_oneColor = 2131034175;
	public final static int lineTwoColor_TextOpPopVerticalDivider_twoColor = 2131034176;
	/**
	 * This is the first name starting with line_, and it takes 2131034177, right after the last
	 * lineTwoColor_ entry at 2131034176.
	 */
	public final static int line_divider_bottom = 2131034177;
	public final static int line_divider_hand_pop = 2131034178;
	public final static int line_divider_top = 2131034179;
	public final static int listDialgItemPressBgColor = 2131034180;
	public final static int listItemPressBgColor = 2131034181;
	public final static int option_popup_bg_color = 2131034182;
	public final static int pop_hand_symbol_text_color = 2131034183;
	public final static int pop_hand_symbol_text_select_color = 2131034184;
	public final static int possible_result_points = 2131034185;
	public final static int red = 2131034186;
	public final static int result_image_border = 2131034187;
	public final static int result_minor_text = 2131034188;
	public final static int result_points = 2131034189;
	public final static int result_text = 2131034190;
	public final static int result_view = 2131034191;
	public final static int sbc_header_text = 2131034192;
	public final static int sbc_header_view = 2131034193;
	public final static int sbc_layout_view = 2131034194;
	public final static int sbc_list_item = 2131034195;
	public final static int sbc_page_number_text = 2131034196;
	public final static int sbc_snippet_text = 2131034197;
	public final static int setting_select_ng = 2131034198;
	public final static int share_text = 2131034199;
	public final static int share_view = 2131034200;
	/**
	 * Digit 9 sorts before b, so this name precedes skb_bg_color; the two hold 2131034201 and
	 * 2131034202.
	 */
	public final static int skb_9path_textlist_textColor = 2131034201;
	public final static int skb_bg_color = 2131034202;
	public final static int skb_custom_textColor_black = 2131034203;
	public final static int skb_custom_textColor_blue = 2131034204;
	public final static int skb_custom_textColor_green = 2131034205;
	public final static int skb_custom_textColor_purple = 2131034206;
	public final static int skb_custom_textColor_red = 2131034207;
	public final static int skb_custom_textColor_white = 2131034208;
	public final static int skb_custom_textColor_yellow = 2131034209;
	public final static int skb_label_color = 2131034210;
	public final static int skb_label_color_02 = 2131034211;
	public final static int skb_label_color_03 = 2131034212;
	public final static int skb_label_color_hl0 = 2131034213;
	public final static int skb_label_color_hl0_02 = 2131034214;
	public final static int skb_label_color_hl0_03 = 2131034215;
	/**
	 * Uppercase L in languageKey sorts after lowercase label only when the prefix differs earlier:
	 * skb_l is shared, then a (0x61) in label beats a in language only through later letters, b
	 * before n, which places these two after the skb_label_color_ group.
	 */
	public final static int skb_languageKeyBigLabel_color = 2131034216;
	public final static int skb_languageKeySmallLabel_color = 2131034217;
	public final static int skb_topLabel_color = 2131034218;
	public final static int skb_topLabel_hightColor = 2131034219;
	public final static int skin_custom_preview_bg_down_color = 2131034220;
	public final static int skin_custom_preview_bg_up_color = 2131034221;
	public final static int skin_custom_text_color = 2131034222;
	public final static int skin_item_bottom = 2131034223;
	public final static int skin_item_headr = 2131034224;
	public final static int skin_size_color = 2131034225;
	public final static int slip_notify_bgColor = 2131034226;
	public final static int status_text = 2131034227;
	public final static int status_view = 2131034228;
	public final static int symbolKindList_bg_color = 2131034229;
	public final static int symbolKindList_selectedTextBg_color = 2131034230;
	public final static int symbol_popup_bg_color = 2131034231;
	public final static int symbol_popup_btn_selected_color = 2131034232;
	public final static int symbol_popup_list_bg_color = 2131034233;
	public final static int synchronousBgColor = 2131034234;
	public final static int tabTextColor_normal = 2131034235;
	public final static int tabTextColor_press = 2131034236;
	public final static int tab_bottom = 2131034237;
	public final static int tab_top = 2131034238;
	public final static int textColorOne = 2131034239;
	public final static int textColorTwo = 2131034240;
	public final static int textPop_btnPress_color = 2131034241;
	public final static int textPop_middleBtn_textColor = 2131034242;
	public final static int title_bar_bg = 2131034243;
	public final static int translucence = 2131034244;
	public final static int transparent = 2131034245;
	public final static int verticalTextListMultiColumn_select_hightBgColor = 2131034246;
	public final static int verticalTextListMultiColumn_textNormalColor = 2131034247;
	public final static int verticalTextListMultiColumn_textSelectedColor = 2131034248;
	public final static int viewfinder_frame = 2131034249;
	public final static int viewfinder_laser = 2131034250;
	public final static int viewfinder_mask = 2131034251;
	/**
	 * Last of the 141 entries: index 140 gives 2131034112 + 140 = 2131034252, or 0x7F05008C.
	 */
	public final static int white = 2131034252;

	/**
	 * Private so that no instance of this constant-only class can be created from outside.
	 */
	private R$color() {
	}
}
