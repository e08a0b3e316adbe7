/*
 * Names the int IDs of 86 dimension resources, the values that Android dimension lookups such as
 * Resources.getDimensionPixelSize take to return a size. The block starts at 0x7F060000
 * (2131099648) and climbs by one per field in ASCII name order, ending at 0x7F060055. No two
 * fields share a value. As in the sibling resource classes, each constant is a literal static
 * final int, so a change here only reaches code compiled after it.
 */
package com.mellarix.wubiime;

public final class R$dimen {
	/**
	 * First entry, index 0: 2131099648 is 0x7F060000, the start of this block; capitalised names
	 * such as this one sort ahead of all lowercase ones.
	 */
	public final static int HScrollTextListView_textPadding = 2131099648;
	/**
	 * This name and activityTopBottmPadding come before activity_horizontal_margin because
	 * uppercase L and T sort before the underscore.
	 */
	public final static int activityLeftRightPadding = 2131099649;
	public final static int activityTopBottmPadding = 2131099650;
	public final static int activity_horizontal_margin = 2131099651;
	public final static int activity_vertical_margin = 2131099652;
	public final static int adjustTopView_betweenBtns_spacing = 2131099653;
	public final static int adjustTopView_btnLeftRight_padding = 2131099654;
	public final static int adjustTopView_btnTextSize = 2131099655;
	public final static int adjustTopView_btnTopBottom_padding = 2131099656;
	/**
	 * At index 9: 2131099648 + 9 = 2131099657.
	 */
	public final static int btnHeight = 2131099657;
	public final static int btnTextSize = 2131099658;
	public final static int btnTextSizeTwo = 2131099659;
	public final static int candidate_inputchar_textPaddingLeft = 2131099660;
	public final static int candidate_verticalTextlist_textBottomPadding = 2131099661;
	public final static int candidate_verticalTextlist_textLeftPadding = 2131099662;
	public final static int candidate_verticalTextlist_textRightPadding = 2131099663;
	public final static int candidate_verticalTextlist_textSize = 2131099664;
	public final static int candidate_verticalTextlist_textTopPadding = 2131099665;
	public final static int comm_checkbox_width = 2131099666;
	public final static int comm_girl_header = 2131099667;
	public final static int comm_icon_size = 2131099668;
	public final static int comm_item_head_height = 2131099669;
	public final static int comm_padding = 2131099670;
	public final static int comm_user_head_size = 2131099671;
	public final static int composing_textSize = 2131099672;
	public final static int defaultScrollBar_width = 2131099673;
	public final static int emojiPopup_emojiKindItem_width = 2131099674;
	public final static int emojiPopup_emojiKindList_height = 2131099675;
	public final static int emojiPopup_emojiKind_textSize = 2131099676;
	public final static int form_height = 2131099677;
	public final static int imeSelectPop_select_textSize = 2131099678;
	public final static int imeSelectPop_textSize = 2131099679;
	public final static int ime_adjustMinHeight = 2131099680;
	public final static int ime_input_mode_padding = 2131099681;
	public final static int ime_input_mode_text_size = 2131099682;
	public final static int img_gridview_height = 2131099683;
	public final static int img_gridview_spacing = 2131099684;
	public final static int img_gridview_width = 2131099685;
	public final static int img_skinpreview_height = 2131099686;
	public final static int img_skinpreview_width = 2131099687;
	public final static int listTextSize = 2131099688;
	public final static int listbtnTextSize = 2131099689;
	/**
	 * At index 42: 2131099648 + 42 = 2131099690, or 0x7F06002A.
	 */
	public final static int oneDip = 2131099690;
	public final static int scrollCandidate_textSize = 2131099691;
	public final static int scrollCandidate_textSpace = 2131099692;
	public final static int settingPopup_textSize_one = 2131099693;
	public final static int settingPopup_textSize_three = 2131099694;
	public final static int settingPopup_textSize_two = 2131099695;
	public final static int setting_citylist_textSize = 2131099696;
	public final static int setting_lexicon_textSize = 2131099697;
	public final static int shouxie_leftrightBtn_width = 2131099698;
	/**
	 * Digits sort by code point, so 26 comes before 9, and this name holds 2131099699, one below
	 * the first skb_9path_ entry at 2131099700.
	 */
	public final static int skb_26keyLabel_textSize = 2131099699;
	public final static int skb_9path_textlist_dividerPadding = 2131099700;
	public final static int skb_9path_textlist_scrollPadding_bottom = 2131099701;
	public final static int skb_9path_textlist_scrollPadding_left = 2131099702;
	public final static int skb_9path_textlist_scrollPadding_right = 2131099703;
	public final static int skb_9path_textlist_scrollPadding_top = 2131099704;
	public final static int skb_9path_textlist_textBottomPadding = 2131099705;
	public final static int skb_9path_textlist_textSize = 2131099706;
	public final static int skb_9path_textlist_textTopPadding = 2131099707;
	public final static int skb_BallonToKeyGap = 2131099708;
	public final static int skb_keyLabelAndTopLabel_space = 2131099709;
	public final static int skb_keyLabel_textSize = 2131099710;
	public final static int skb_keyTopLabel_textSize = 2131099711;
	public final static int skb_languageKeyBigLabel_textSize = 2131099712;
	public final static int skb_languageKeySmallLabel_textSize = 2131099713;
	public final static int skb_topLabelAndTop_space = 2131099714;
	public final static int symbolPopup_rightBtn_height = 2131099715;
	public final static int symbolPopup_rightBtn_width = 2131099716;
	public final static int symbolPopup_symbolKindList_btn_height = 2131099717;
	public final static int symbolPopup_symbolKindList_height = 2131099718;
	public final static int symbolPopup_symbolKindList_padding = 2131099719;
	public final static int symbolPopup_symbolKindList_textSize = 2131099720;
	public final static int symbolPopup_symbolKindList_width = 2131099721;
	public final static int textOpPop_middleBtnBg_height = 2131099722;
	public final static int textOpPop_middleBtnBg_width = 2131099723;
	/**
	 * The textSize names follow letter order, not the numbers they spell: Five, One, Three and Two
	 * take 2131099724 through 2131099727.
	 */
	public final static int textSizeFive = 2131099724;
	public final static int textSizeOne = 2131099725;
	public final static int textSizeThree = 2131099726;
	public final static int textSizeTwo = 2131099727;
	public final static int title_right_btn_textSize = 2131099728;
	public final static int title_textSize = 2131099729;
	public final static int verticalIconListMultiColumn_defaultHorizontalPadding = 2131099730;
	public final static int verticalIconListMultiColumn_defaultIconHeight = 2131099731;
	public final static int verticalIconListMultiColumn_defaultIconWidth = 2131099732;
	/**
	 * Last of the 86 entries: index 85 gives 2131099648 + 85 = 2131099733, or 0x7F060055.
	 */
	public final static int verticalIconListMultiColumn_defaultVerticalPadding = 2131099733;

	/**
	 * Private so the class, which only carries static constants, cannot be instantiated from
	 * outside.
	 */
	private R$dimen() {
	}
}
