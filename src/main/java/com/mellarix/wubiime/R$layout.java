/*
 * Holds the integer IDs of the app's layout resources as compile-time constants, one per layout,
 * for code to pass wherever Android expects a layout ID, such as setContentView or
 * LayoutInflater.inflate. Each value packs the package byte 0x7f, the type byte 0x09 and a 16-bit
 * entry index. The entries run in name order, with indices counting up by one from zero, so no two
 * fields share a value.
 */
package com.mellarix.wubiime;

/**
 * Final with a private constructor, so it serves only as a namespace of static int fields; because
 * they are compile-time constants, their values are inlined into any class that reads them.
 */
public final class R$layout {
    /**
     * How the ID is built: 0x7f090000 splits into 0x7f (package), 0x09 (layout type) and 0x0000
     * (entry index 0), so this is the first layout entry.
     */
    public static final int activity_about = 0x7f090000;
    public static final int activity_account_login = 0x7f090001;
    public static final int activity_account_register = 0x7f090002;
    public static final int activity_account_resetpwd = 0x7f090003;
    public static final int activity_capture_barcode = 0x7f090004;
    public static final int activity_custom_word = 0x7f090005;
    public static final int activity_entry = 0x7f090006;
    public static final int activity_guide_select_ime = 0x7f090007;
    public static final int activity_lexicon_citity = 0x7f090008;
    public static final int activity_lexicon_citylist = 0x7f090009;
    public static final int activity_lexicon_common = 0x7f09000a;
    public static final int activity_lexicon_contacts = 0x7f09000b;
    public static final int activity_lexicon_more = 0x7f09000c;
    public static final int activity_lexicon_secondary = 0x7f09000d;
    public static final int activity_lexicon_synchronous = 0x7f09000e;
    /**
     * 0x7f09000f has entry index 0x0f, i.e. 15, making this the sixteenth layout; each later field
     * adds one to the index.
     */
    public static final int activity_main = 0x7f09000f;
    public static final int activity_resetpassword = 0x7f090010;
    public static final int activity_resetpwd_verificationcode = 0x7f090011;
    public static final int activity_skin_cropimage = 0x7f090012;
    public static final int activity_skin_custom = 0x7f090013;
    public static final int activity_skin_home = 0x7f090014;
    public static final int activity_skin_more = 0x7f090015;
    public static final int activity_skin_res = 0x7f090016;
    public static final int activity_skin_store = 0x7f090017;
    public static final int activity_skin_tab_widget = 0x7f090018;
    public static final int activity_start_animation = 0x7f090019;
    public static final int activity_suggest = 0x7f09001a;
    public static final int activity_template = 0x7f09001b;
    public static final int activity_tmp = 0x7f09001c;
    public static final int activity_treaty = 0x7f09001d;
    /**
     * Names sort character by character, so every comm_ entry follows every activity_ entry; 0x1e
     * is index 30, directly after activity_treaty at 0x1d (29).
     */
    public static final int comm_listact = 0x7f09001e;
    public static final int comm_setting_item = 0x7f09001f;
    public static final int comm_setting_item_titleheader = 0x7f090020;
    public static final int comm_setting_item_ub = 0x7f090021;
    public static final int full_screen_loading = 0x7f090022;
    public static final int item_buttom_skin = 0x7f090023;
    public static final int item_city = 0x7f090024;
    public static final int item_city_lexicon = 0x7f090025;
    public static final int item_classify_lexicon = 0x7f090026;
    public static final int item_custom_liexcon = 0x7f090027;
    public static final int item_grid_down_skin = 0x7f090028;
    public static final int item_lexicon_list = 0x7f090029;
    public static final int item_more_download_skin = 0x7f09002a;
    public static final int item_multi_choice_list = 0x7f09002b;
    public static final int item_setting_pop_gridview = 0x7f09002c;
    public static final int item_single_choice_list = 0x7f09002d;
    public static final int item_skin_custom = 0x7f09002e;
    public static final int item_symbol_kind_list = 0x7f09002f;
    public static final int item_text_list = 0x7f090030;
    /**
     * Index 0x31 (49); the popup_window_ entries that follow keep the same +1 spacing and end at
     * 0x41 (65).
     */
    public static final int layout_input_method = 0x7f090031;
    public static final int popup_window_adjust_ime_size = 0x7f090032;
    public static final int popup_window_candidate = 0x7f090033;
    public static final int popup_window_candidate_delete = 0x7f090034;
    public static final int popup_window_candidate_size_change = 0x7f090035;
    public static final int popup_window_cloud_input = 0x7f090036;
    public static final int popup_window_emoji = 0x7f090037;
    public static final int popup_window_hand_symbol = 0x7f090038;
    public static final int popup_window_ime_select = 0x7f090039;
    public static final int popup_window_input_chars = 0x7f09003a;
    public static final int popup_window_key_tone = 0x7f09003b;
    public static final int popup_window_new_setting = 0x7f09003c;
    public static final int popup_window_setting = 0x7f09003d;
    public static final int popup_window_slip_swich_imemask = 0x7f09003e;
    public static final int popup_window_symbol = 0x7f09003f;
    public static final int popup_window_text_operate = 0x7f090040;
    public static final int popup_window_top_view = 0x7f090041;
    /**
     * The preference_ entries come after popup_window_ because "pr" sorts after "po"; this one
     * starts them at index 0x42 (66).
     */
    public static final int preference_checkbox_list = 0x7f090042;
    public static final int preference_checkbox_list_item = 0x7f090043;
    public static final int preference_radio = 0x7f090044;
    public static final int preference_radio_item = 0x7f090045;
    public static final int preference_seekbar = 0x7f090046;
    /**
     * The six start_anim_page entries hold consecutive indices 0x47 through 0x4c (71 to 76)
     * because their names sort in page-number order.
     */
    public static final int start_anim_page01 = 0x7f090047;
    public static final int start_anim_page02 = 0x7f090048;
    public static final int start_anim_page03 = 0x7f090049;
    public static final int start_anim_page04 = 0x7f09004a;
    public static final int start_anim_page05 = 0x7f09004b;
    public static final int start_anim_page06 = 0x7f09004c;
    public static final int view_candidate_view_container = 0x7f09004d;
    public static final int view_input_view = 0x7f09004e;
    public static final int view_input_view_container = 0x7f09004f;
    public static final int view_line_vertical_one = 0x7f090050;
    public static final int view_skb_view_container = 0x7f090051;
    public static final int widget_ask_about_dialog = 0x7f090052;
    public static final int widget_crop_image_view = 0x7f090053;
    public static final int widget_install_skin_dialog = 0x7f090054;
    public static final int widget_list_dialog = 0x7f090055;
    public static final int widget_point_refresh = 0x7f090056;
    public static final int widget_prompt_msg_dialog = 0x7f090057;
    public static final int widget_rotate_anim = 0x7f090058;
    public static final int widget_skinuse_succeed_dialog = 0x7f090059;
    /**
     * widget_tab_01 to widget_tab_04 likewise occupy adjacent indices 0x5a to 0x5d (90 to 93).
     */
    public static final int widget_tab_01 = 0x7f09005a;
    public static final int widget_tab_02 = 0x7f09005b;
    public static final int widget_tab_03 = 0x7f09005c;
    public static final int widget_tab_04 = 0x7f09005d;
    public static final int widget_title_bar = 0x7f09005e;
    public static final int widget_toast = 0x7f09005f;
    public static final int widget_unread_icon = 0x7f090060;
    public static final int widget_use_skin_dialog = 0x7f090061;
    public static final int widget_vertical_icon_list_multi_column_scroll_view = 0x7f090062;
    public static final int widget_vertical_text_list_multi_column_scroll_view = 0x7f090063;
    public static final int widget_vertical_text_list_scroll_view = 0x7f090064;
    public static final int widget_xlistview_footer = 0x7f090065;
    public static final int widget_xlistview_header = 0x7f090066;
    /**
     * This is the last entry, at index 0x67 (103), which gives 104 layout IDs in total; it takes
     * the top index because its name sorts after every widget_ name.
     */
    public static final int wiget_custom_lexicon_dialog = 0x7f090067;

    /**
     * Private, so no other class can create an instance; only the static fields are meant to be
     * read.
     */
    private R$layout() {
    }
}
