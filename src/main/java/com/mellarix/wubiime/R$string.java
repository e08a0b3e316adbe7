/*
 * Holds 405 public int constants whose values run without a gap from 2131427328 to 2131427732, one
 * step per field, with the fields listed in character-code order of their names, so uppercase-led
 * names come first. Each constant is a compile-time constant expression, so javac copies its value
 * into every class that reads it. A changed number here reaches only the classes that are
 * recompiled, and the fields can serve as switch case labels. There is no mutable state and no
 * method, and other classes cannot create instances.
 */
package com.mellarix.wubiime;

/**
 * Being final and paired with the private constructor at the end, the class can be neither
 * subclassed nor instantiated elsewhere, so its fields are only reached statically, for example as
 * R$string.cancel.
 */
public final class R$string {
    /**
     * Base of the run: a field's value is 2131427328 plus its zero-based position in the list, so
     * acceptTreaty_one, at position 7, is 2131427335.
     */
    public static final int AboutActivity_title = 2131427328;
    public static final int In_the_download = 2131427329;
    public static final int Qr_code_scanning = 2131427330;
    /**
     * Updating ends the uppercase-led names, and about_set_summary follows at 2131427332 because
     * every uppercase letter has a lower character code than any lowercase letter; the order goes
     * by code, not by letter with case ignored.
     */
    public static final int Updating = 2131427331;
    public static final int about_set_summary = 2131427332;
    public static final int about_set_title = 2131427333;
    public static final int acccounts_operation = 2131427334;
    /**
     * acccounts_operation sits one below acceptTreaty_one because their fourth characters compare
     * 'c' before 'e', while account_error comes after both because 'o' follows 'e'.
     */
    public static final int acceptTreaty_one = 2131427335;
    public static final int acceptTreaty_two = 2131427336;
    public static final int account_error = 2131427337;
    public static final int account_exist = 2131427338;
    public static final int account_format_error = 2131427339;
    public static final int account_registration_of_guangsu = 2131427340;
    public static final int accounts_exit_title = 2131427341;
    public static final int accounts_related_title = 2131427342;
    public static final int action_settings = 2131427343;
    /**
     * A name that is a prefix of another sorts first, so add_contacts_lexicon is 2131427344 and
     * add_contacts_lexicon_succeed, directly after it, is 2131427345.
     */
    public static final int add_contacts_lexicon = 2131427344;
    public static final int add_contacts_lexicon_succeed = 2131427345;
    public static final int add_skin = 2131427346;
    public static final int adjustImeHeight = 2131427347;
    public static final int advanced_set_summary = 2131427348;
    public static final int advanced_set_title = 2131427349;
    public static final int allSelect = 2131427350;
    public static final int apostrophe = 2131427351;
    public static final int app_ihanzi_text = 2131427352;
    public static final int app_ihanzi_url = 2131427353;
    public static final int app_name = 2131427354;
    public static final int app_url = 2131427355;
    public static final int app_version = 2131427356;
    public static final int auto_update_cycle_set_title = 2131427357;
    public static final int auto_update_switch_set_title = 2131427358;
    public static final int back = 2131427359;
    public static final int back_skin_kind = 2131427360;
    public static final int been_used = 2131427361;
    public static final int big = 2131427362;
    public static final int cancel = 2131427363;
    public static final int candidateExample = 2131427364;
    public static final int candidateTextSize = 2131427365;
    public static final int change_skin = 2131427366;
    /**
     * check_number_timeout precedes checked because the underscore, code 95, is lower than 'e',
     * code 101; the same rule puts clear_contacts_lexicon and clear_lexicon_conext ahead of
     * clearing further down.
     */
    public static final int check_number_timeout = 2131427367;
    public static final int checked = 2131427368;
    public static final int china_account_hint = 2131427369;
    public static final int china_phoneNum_hint = 2131427370;
    public static final int chineseChar = 2131427371;
    public static final int chioce = 2131427372;
    public static final int chioce_got = 2131427373;
    public static final int classification_thesaurus = 2131427374;
    public static final int clear = 2131427375;
    public static final int clearSuccess = 2131427376;
    public static final int clear_contacts_lexicon = 2131427377;
    public static final int clear_lexicon_conext = 2131427378;
    public static final int clearing = 2131427379;
    public static final int clickDialogCancelBtn_prompt = 2131427380;
    public static final int close = 2131427381;
    public static final int complete_synchronization = 2131427382;
    /**
     * complexSimplifiedSwitch (2131427383) comes before complex_day_night (2131427384) because
     * 'S', code 83, is below the underscore, code 95, so a camel-case continuation ranks ahead of
     * an underscore at the same position.
     */
    public static final int complexSimplifiedSwitch = 2131427383;
    public static final int complex_day_night = 2131427384;
    public static final int complex_simplified_font = 2131427385;
    public static final int confirm = 2131427386;
    public static final int contactWay = 2131427387;
    public static final int contactWay_value = 2131427388;
    public static final int copy = 2131427389;
    public static final int copySuccess = 2131427390;
    public static final int current_account = 2131427391;
    public static final int cut = 2131427392;
    public static final int date = 2131427393;
    public static final int dayModel = 2131427394;
    /**
     * defaultActivityProgressDialogPrompt (2131427395) and defualt_skin (2131427396) first differ
     * at the fourth character, where 'a' comes before 'u'.
     */
    public static final int defaultActivityProgressDialogPrompt = 2131427395;
    public static final int defualt_skin = 2131427396;
    public static final int delete = 2131427397;
    public static final int delete_contacts_lexicon = 2131427398;
    public static final int delete_self_phrase = 2131427399;
    public static final int delete_skin_selected = 2131427400;
    public static final int download = 2131427401;
    public static final int downloadFail = 2131427402;
    public static final int download_file = 2131427403;
    public static final int download_finish_title = 2131427404;
    public static final int download_lexicon = 2131427405;
    public static final int eixt_guangsu_accunt = 2131427406;
    public static final int email_been_sent = 2131427407;
    public static final int emoji_kind_emoji = 2131427408;
    public static final int enabled = 2131427409;
    public static final int english9PathSkb = 2131427410;
    public static final int englishQwertySkb = 2131427411;
    public static final int english_horizontal_skb_mode_set_title = 2131427412;
    public static final int english_vertical_skb_mode_set_title = 2131427413;
    public static final int feedbackTip1 = 2131427414;
    public static final int feedbackTip2 = 2131427415;
    public static final int finish = 2131427416;
    public static final int font_time = 2131427417;
    public static final int forget_password = 2131427418;
    /**
     * The five format_ fields occupy 2131427419 to 2131427423; format_Date precedes its longer
     * extensions by the prefix rule, and format_TIME closes the group because 'T', code 84,
     * follows 'D', code 68.
     */
    public static final int format_Date = 2131427419;
    public static final int format_DateAndTime = 2131427420;
    public static final int format_DateAndTimeNoYear = 2131427421;
    public static final int format_DateNoYear = 2131427422;
    public static final int format_TIME = 2131427423;
    public static final int function_introduce_title = 2131427424;
    public static final int fuzzSet_title = 2131427425;
    public static final int getDataFail = 2131427426;
    /**
     * getDataFail (2131427426) precedes get_validation_code (2131427427) because 'D', code 68, is
     * below the underscore.
     */
    public static final int get_validation_code = 2131427427;
    public static final int go = 2131427428;
    public static final int goToCheck = 2131427429;
    public static final int goToSwitch = 2131427430;
    public static final int guardService_running_prompt = 2131427431;
    /**
     * The four hand_symbol_ fields are adjacent, so for n from 1 to 4 hand_symbol_n equals
     * 2131427431 plus n, e.g. hand_symbol_3 is 2131427434; this holds only while no other name
     * sorts between them.
     */
    public static final int hand_symbol_1 = 2131427432;
    public static final int hand_symbol_2 = 2131427433;
    public static final int hand_symbol_3 = 2131427434;
    public static final int hand_symbol_4 = 2131427435;
    public static final int hello_world = 2131427436;

    // 帮助
    public static final int help_suggest_summary = 2131427437;
    /**
     * help_suggest_title is one above help_suggest_summary on the line before, which is
     * 2131427437, since "summary" sorts ahead of "title".
     */
    public static final int help_suggest_title = 2131427438;
    public static final int i_know = 2131427439;
    public static final int imagelost = 2131427440;
    public static final int imeSuggest = 2131427441;
    public static final int ime_update_set_title = 2131427442;
    public static final int immediate_synchronization = 2131427443;
    public static final int immediate_use = 2131427444;
    public static final int in_synchronized = 2131427445;
    /**
     * The three initLexicon_ fields, 2131427446 to 2131427448, are ordered by the word after the
     * prefix (fail, prompt, success), and init_fail_prompt comes next because 'L', code 76, is
     * below the underscore.
     */
    public static final int initLexicon_fail_prompt = 2131427446;
    public static final int initLexicon_prompt = 2131427447;
    public static final int initLexicon_success_prompt = 2131427448;
    public static final int init_fail_prompt = 2131427449;
    public static final int initing = 2131427450;
    /**
     * inputStringMaxNum_prompt (2131427451) and inputStringMaxNum_prompt_two (2131427452) follow
     * the prefix rule, and inputYourSuggest then comes ahead of input_mode_hand because 'Y', code
     * 89, is still below the underscore, code 95.
     */
    public static final int inputStringMaxNum_prompt = 2131427451;
    public static final int inputStringMaxNum_prompt_two = 2131427452;
    public static final int inputYourSuggest = 2131427453;
    public static final int input_mode_hand = 2131427454;
    public static final int input_mode_wb = 2131427455;
    public static final int input_mode_wb_and_py = 2131427456;
    public static final int input_passsword_agin = 2131427457;
    public static final int input_set_summary = 2131427458;
    public static final int input_set_title = 2131427459;
    public static final int input_sms_validation_code = 2131427460;
    public static final int input_validation_code = 2131427461;
    public static final int isEnabled = 2131427462;
    public static final int keySound = 2131427463;
    public static final int keyTone = 2131427464;
    /**
     * languageKey_English (2131427465) precedes languageKey_chinses (2131427466) because 'E', code
     * 69, is below 'c', code 99, even though c comes earlier in the alphabet.
     */
    public static final int languageKey_English = 2131427465;
    public static final int languageKey_chinses = 2131427466;
    public static final int lateUpdate = 2131427467;
    public static final int leaveMsgToUs = 2131427468;
    public static final int leaveMsg_null_prompt = 2131427469;
    /**
     * lexiconDownload, 2131427470, precedes lexicon_downloaded on the next line at 2131427471
     * because 'D' sorts below the underscore.
     */
    public static final int lexiconDownload = 2131427470;

    //词库
    public static final int lexicon_downloaded = 2131427471;
    public static final int lexicon_number = 2131427472;
    public static final int lexicon_summary = 2131427473;
    public static final int lexicon_title = 2131427474;
    public static final int lexicon_update = 2131427475;
    public static final int lexicon_used = 2131427476;
    public static final int loacl_lexicon = 2131427477;
    public static final int loading = 2131427478;
    public static final int local_skin = 2131427479;
    public static final int login = 2131427480;
    public static final int login_acccounts = 2131427481;
    public static final int login_error = 2131427482;
    public static final int login_title = 2131427483;
    public static final int logining = 2131427484;
    public static final int mixSwitch = 2131427485;
    /**
     * mobile_does_not_exis and moblieNo first differ at their fourth character, 'i' before 'l', so
     * they get 2131427486 and 2131427487 as spelled.
     */
    public static final int mobile_does_not_exis = 2131427486;
    public static final int moblieNo = 2131427487;
    public static final int moblie_registered = 2131427488;
    public static final int moreSet = 2131427489;
    public static final int more_lexicon = 2131427490;
    public static final int myConfirm = 2131427491;
    public static final int my_preference_key_lexicon = 2131427492;
    public static final int my_preference_key_lexicon_title = 2131427493;
    public static final int netUnsteadiness_prompt = 2131427494;
    public static final int next = 2131427495;
    public static final int nightModel = 2131427496;
    public static final int no = 2131427497;
    /**
     * noNet_prompt, 2131427498, falls between no and not_match_password: no is its prefix, and
     * 'N', code 78, is below 't', code 116.
     */
    public static final int noNet_prompt = 2131427498;
    public static final int not_match_password = 2131427499;
    public static final int official_statement = 2131427500;
    public static final int online_skin = 2131427501;
    public static final int open = 2131427502;
    public static final int operation_failure = 2131427503;
    public static final int password_chinese_error = 2131427504;
    public static final int password_error = 2131427505;
    public static final int password_hint = 2131427506;
    public static final int password_less_error = 2131427507;
    public static final int paste = 2131427508;
    public static final int phoneNo_format_error = 2131427509;
    public static final int photo = 2131427510;
    public static final int pinYin9PathSkb = 2131427511;
    public static final int pinYinQwertySkb = 2131427512;
    public static final int pinyin_horizontal_skb_mode_set_title = 2131427513;
    public static final int pinyin_vertical_skb_mode_set_title = 2131427514;
    public static final int pleaseAcceptTreaty = 2131427515;
    public static final int please_wait = 2131427516;
    public static final int pointRefresh = 2131427517;
    /**
     * The preference_key_ fields form one unbroken block of 52 ids, 2131427518 to 2131427569, so a
     * field here is 2131427518 plus its offset in the block; preference_key_predict, at offset 36,
     * is 2131427554.
     */
    public static final int preference_key_about = 2131427518;
    public static final int preference_key_accounts_related = 2131427519;
    public static final int preference_key_auto_update_cycle = 2131427520;
    public static final int preference_key_auto_update_switch = 2131427521;
    public static final int preference_key_candidate_text_size = 2131427522;
    public static final int preference_key_cityinfo_lexicon = 2131427523;
    public static final int preference_key_cityinfo_lexicon_title = 2131427524;
    public static final int preference_key_clear_lexicon = 2131427525;
    public static final int preference_key_clear_lexicon_summary = 2131427526;
    public static final int preference_key_clear_lexicon_title = 2131427527;
    /**
     * cloudInput_3G4G comes before cloudInput_all and cloudInput_wifi because the digit '3', code
     * 51, is below every letter, giving 2131427528, 2131427529 and 2131427530.
     */
    public static final int preference_key_cloudInput_3G4G = 2131427528;
    public static final int preference_key_cloudInput_all = 2131427529;
    public static final int preference_key_cloudInput_wifi = 2131427530;
    public static final int preference_key_complex_font = 2131427531;
    public static final int preference_key_complex_night = 2131427532;
    public static final int preference_key_contacts_lexicon = 2131427533;
    public static final int preference_key_contacts_lexicon_title = 2131427534;
    public static final int preference_key_downloadkind_lexicon = 2131427535;
    public static final int preference_key_downloadkind_lexicon_title = 2131427536;
    public static final int preference_key_english_horizontal_skb_mode = 2131427537;
    public static final int preference_key_english_vertical_skb_mode = 2131427538;
    public static final int preference_key_function_introduce = 2131427539;
    public static final int preference_key_fuzz_set = 2131427540;
    public static final int preference_key_gbkancient = 2131427541;
    public static final int preference_key_ime_update = 2131427542;
    public static final int preference_key_isopen_stepTips = 2131427543;
    public static final int preference_key_keyPrompt = 2131427544;
    /**
     * keysound is a prefix of keysound_switch and keysound_volume, so it leads those three at
     * 2131427545, and the keyvibrate trio follows from 2131427548 because 's' sorts before 'v'.
     */
    public static final int preference_key_keysound = 2131427545;
    public static final int preference_key_keysound_switch = 2131427546;
    public static final int preference_key_keysound_volume = 2131427547;
    public static final int preference_key_keyvibrate = 2131427548;
    public static final int preference_key_keyvibrate_switch = 2131427549;
    public static final int preference_key_keyvibrate_time = 2131427550;
    public static final int preference_key_only_four_yards = 2131427551;
    public static final int preference_key_pinyin_horizontal_skb_mode = 2131427552;
    public static final int preference_key_pinyin_vertical_skb_mode = 2131427553;
    public static final int preference_key_predict = 2131427554;
    public static final int preference_key_predict_mode = 2131427555;
    public static final int preference_key_punctuation = 2131427556;
    public static final int preference_key_reset = 2131427557;
    public static final int preference_key_space_select_predict = 2131427558;
    public static final int preference_key_suggest = 2131427559;
    public static final int preference_key_synchronous_lexicon = 2131427560;
    public static final int preference_key_synchronous_lexicon_summary = 2131427561;
    public static final int preference_key_synchronous_lexicon_title = 2131427562;
    public static final int preference_key_the_five_yards = 2131427563;
    public static final int preference_key_the_fouryards_canlce = 2131427564;
    public static final int preference_key_treaty = 2131427565;
    public static final int preference_key_user_plan = 2131427566;
    public static final int preference_key_wubi_pinyin_prompt = 2131427567;
    public static final int preference_key_wubi_wubiauword = 2131427568;
    /**
     * wubi_wubiauword (2131427568) precedes wubipinyinmix (2131427569) because the underscore,
     * code 95, is below 'p', code 112; wubipinyinmix closes the preference_key_ block.
     */
    public static final int preference_key_wubipinyinmix = 2131427569;
    /**
     * processing follows the whole preference_key_ block at 2131427570 because "pro" sorts after
     * "pre".
     */
    public static final int processing = 2131427570;
    public static final int qihoo_app_recommend = 2131427571;
    public static final int qihoo_app_summary = 2131427572;
    public static final int qq_num = 2131427573;
    public static final int receiving = 2131427574;
    public static final int registe_wait = 2131427575;
    public static final int register_accunt = 2131427576;
    public static final int registered = 2131427577;
    public static final int registered_successfully = 2131427578;
    public static final int resend = 2131427579;
    // 复位
    public static final int resetDefault = 2131427580;
    public static final int resetSuccess = 2131427581;
    public static final int reset_password_successed = 2131427582;
    public static final int reset_set_summary = 2131427583;
    public static final int reset_set_title = 2131427584;
    public static final int reset_set_whether = 2131427585;
    /**
     * reseting, 2131427586, comes after all the reset_ names because the underscore sorts below
     * 'i'.
     */
    public static final int reseting = 2131427586;
    public static final int retrieve_password = 2131427587;
    public static final int retrieve_validationCode_hint = 2131427588;
    // 保存
    public static final int save = 2131427589;
    public static final int save_finish_title = 2131427590;
    public static final int scanning_frame_prompt = 2131427591;
    public static final int sdcard_not_exists = 2131427592;
    /**
     * select (2131427594) leads selectAll and selectFuzz by the prefix rule, and those two are
     * ordered 'A' before 'F'.
     */
    public static final int search = 2131427593;
    public static final int select = 2131427594;
    public static final int selectAll = 2131427595;
    public static final int selectFuzz = 2131427596;
    // 自定义词条
    public static final int self_add_customphrase = 2131427597;
    public static final int self_add_phrase = 2131427598;
    public static final int self_code_null = 2131427599;
    public static final int self_delete_phrase = 2131427600;
    public static final int self_include_equal_sign = 2131427601;
    public static final int self_phrase = 2131427602;
    public static final int self_phrase_code = 2131427603;
    public static final int self_phrase_null = 2131427604;
    public static final int self_phrase_summary = 2131427605;
    public static final int self_phrase_title = 2131427606;
    public static final int self_phrase_word = 2131427607;
    public static final int self_synchronization = 2131427608;
    public static final int selfadd_contacts_lexicon = 2131427609;
    public static final int selfadd_newcontacts_lexicon = 2131427610;
    public static final int sendFail = 2131427611;
    public static final int sendSuccess = 2131427612;
    public static final int sendTo = 2131427613;
    public static final int serverConnectFail = 2131427614;
    public static final int service_running_prompt = 2131427615;
    /**
     * The set_ block covers 20 ids, 2131427616 to 2131427635: the two set_summary_ names come
     * first, then eighteen set_title_ ones, since "summary" sorts before "title".
     */
    public static final int set_summary_candidateTextSize = 2131427616;
    public static final int set_summary_chinese_predict = 2131427617;
    public static final int set_title_candidateTextSize = 2131427618;
    public static final int set_title_chinese_complex_font = 2131427619;
    public static final int set_title_chinese_gbk_ancient = 2131427620;
    public static final int set_title_chinese_predict = 2131427621;
    public static final int set_title_chinese_space_select_predict = 2131427622;
    public static final int set_title_cloudInput = 2131427623;
    public static final int set_title_input_mode = 2131427624;
    public static final int set_title_keyPrompt = 2131427625;
    public static final int set_title_keysound = 2131427626;
    public static final int set_title_keyvibrate = 2131427627;
    public static final int set_title_only_four_yards = 2131427628;
    public static final int set_title_predict_mode = 2131427629;
    public static final int set_title_punctuation = 2131427630;
    public static final int set_title_the_five_yards = 2131427631;
    public static final int set_title_the_fouryards_canlce = 2131427632;
    public static final int set_title_the_isopen_stepTips = 2131427633;
    public static final int set_title_wubi_pinyin_prompt = 2131427634;
    public static final int set_title_wubipinyin_mix = 2131427635;
    public static final int showSelectImeDialog_fail_prompt = 2131427636;
    /**
     * skbHeight (2131427637) precedes skb_mode_set_summary because 'H', code 72, is below the
     * underscore.
     */
    public static final int skbHeight = 2131427637;
    public static final int skb_mode_set_summary = 2131427638;
    public static final int skb_mode_set_title = 2131427639;
    public static final int skb_row_id_emailaddress = 2131427640;
    public static final int skb_row_id_en = 2131427641;
    public static final int skb_row_id_uri = 2131427642;
    public static final int skb_set_summary = 2131427643;
    public static final int skb_set_title = 2131427644;
    /**
     * The eleven skb_toggle_ fields run from 2131427645 to 2131427655, and the six
     * skb_toggle_enter_ names keep their suffix order, confirm through send, at 2131427648 to
     * 2131427653.
     */
    public static final int skb_toggle_comma_lower = 2131427645;
    public static final int skb_toggle_comma_upper = 2131427646;
    public static final int skb_toggle_dict_on = 2131427647;
    public static final int skb_toggle_enter_confirm = 2131427648;
    public static final int skb_toggle_enter_done = 2131427649;
    public static final int skb_toggle_enter_go = 2131427650;
    public static final int skb_toggle_enter_next = 2131427651;
    public static final int skb_toggle_enter_search = 2131427652;
    public static final int skb_toggle_enter_send = 2131427653;
    public static final int skb_toggle_lower = 2131427654;
    public static final int skb_toggle_upper = 2131427655;
    // 皮肤
    public static final int skin = 2131427656;
    public static final int skinSwitch = 2131427657;
    public static final int skin_custom_preview_bg_alpha = 2131427658;
    public static final int skin_custom_preview_key_alpha = 2131427659;
    public static final int skin_custom_preview_text_color = 2131427660;
    public static final int skin_custom_title = 2131427661;
    public static final int skin_delete = 2131427662;
    public static final int skin_download_num_format = 2131427663;
    public static final int skin_download_title = 2131427664;
    public static final int skin_downloading_title = 2131427665;
    public static final int skin_firstpage_title = 2131427666;
    /**
     * skin_immediate_use, skin_installing and skin_is_download_title are ordered by the second
     * letter of their suffix, 'm', 'n', 's', and take 2131427667 to 2131427669.
     */
    public static final int skin_immediate_use = 2131427667;
    public static final int skin_installing = 2131427668;
    public static final int skin_is_download_title = 2131427669;
    public static final int skin_longclick_delete = 2131427670;
    public static final int skin_more = 2131427671;
    public static final int skin_operate = 2131427672;
    public static final int skin_res_fail = 2131427673;
    public static final int skin_select_Camera = 2131427674;
    public static final int skin_select_Photo = 2131427675;
    public static final int skin_size_format = 2131427676;
    public static final int skin_used_succeed = 2131427677;
    public static final int slip_notify = 2131427678;
    public static final int small = 2131427679;
    public static final int sms_validation_emptyerror = 2131427680;
    public static final int sms_validation_error = 2131427681;
    public static final int softUpdate = 2131427682;
    public static final int startUsingIme = 2131427683;
    public static final int stepOne = 2131427684;
    public static final int stepTwo = 2131427685;
    public static final int strong = 2131427686;
    // 提交
    public static final int submit = 2131427687;
    public static final int suggest_set_title = 2131427688;
    public static final int switched = 2131427689;
    public static final int sxshouqun = 2131427690;
    public static final int synchronized_failure = 2131427691;
    public static final int synchronized_lastTime = 2131427692;
    /**
     * tab01_text to tab04_text are adjacent, so tabNN_text equals 2131427692 plus NN; tab03_text
     * is 2131427695.
     */
    public static final int tab01_text = 2131427693;
    public static final int tab02_text = 2131427694;
    public static final int tab03_text = 2131427695;
    public static final int tab04_text = 2131427696;
    public static final int take_photos = 2131427697;
    public static final int time = 2131427698;
    public static final int tips = 2131427699;
    public static final int to_obtain = 2131427700;
    public static final int to_obtain_email = 2131427701;
    /**
     * treatyActivity_title (2131427702) precedes treaty_set_title because 'A', code 65, is below
     * the underscore.
     */
    public static final int treatyActivity_title = 2131427702;
    public static final int treaty_set_title = 2131427703;
    public static final int try_new_skin = 2131427704;
    // 更新
    public static final int update = 2131427705;
    public static final int update_prompt = 2131427706;
    public static final int update_set_summary = 2131427707;
    public static final int update_set_title = 2131427708;
    /**
     * use3gNet_prompt, 2131427709, precedes use_download_skin because the digit '3' sorts below
     * the underscore, and used_this_skin comes after use_skin because the underscore is below 'd'.
     */
    public static final int use3gNet_prompt = 2131427709;
    public static final int use_download_skin = 2131427710;
    public static final int use_skin = 2131427711;
    public static final int used_this_skin = 2131427712;
    public static final int user_plan_set_summary = 2131427713;
    public static final int user_plan_set_title = 2131427714;
    public static final int using = 2131427715;
    public static final int validationCode_error = 2131427716;
    public static final int validationCode_isEmpty_error = 2131427717;
    public static final int versionNewest_prompt = 2131427718;
    public static final int vibrate = 2131427719;
    public static final int weak = 2131427720;
    public static final int website_scan_skin = 2131427721;
    public static final int whether_to_download = 2131427722;
    public static final int will_open = 2131427723;
    /**
     * wubiSkb (2131427724) precedes wubiSwitch because 'k', code 107, is below 'w', code 119.
     */
    public static final int wubiSkb = 2131427724;
    public static final int wubiSwitch = 2131427725;
    /**
     * The six xlistview_ fields fill 2131427726 to 2131427731, with footer names before header
     * names, which leaves yes as the last id.
     */
    public static final int xlistview_footer_hint_normal = 2131427726;
    public static final int xlistview_footer_hint_ready = 2131427727;
    public static final int xlistview_header_hint_loading = 2131427728;
    public static final int xlistview_header_hint_normal = 2131427729;
    public static final int xlistview_header_hint_ready = 2131427730;
    public static final int xlistview_header_last_time = 2131427731;
    // 是
    public static final int yes = 2131427732;

    /**
     * The empty private constructor stops other classes from creating instances, so the class only
     * holds static constants.
     */
    private R$string() {
    }
}
