/*
 * Maps string names to fixed int identifiers, held as static final int fields with no methods.
 * Most values are written inline. The rest are declared without initializers and assigned in the
 * static block, and they fill the gaps between the inline values. Within each run of names the
 * values rise in the same order as the names sort, so the two groups interleave into one ascending
 * sequence.
 */
package app.sso.auth;

/**
 * Readers only take values from this class; nothing in it changes after class initialization, and
 * each name has its own value.
 */
public final class StringIds {
    /**
     * The abc_ entries run from 2131623936 to 2131623955 with no gaps: twenty names, twenty
     * values.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    /**
     * The twelve font family names take the last twelve values of that run, 2131623944 through
     * 2131623955.
     */
    public static final int abc_font_family_body_1_material = 2131623944;
    public static final int abc_font_family_body_2_material = 2131623945;
    public static final int abc_font_family_button_material = 2131623946;
    public static final int abc_font_family_caption_material = 2131623947;
    public static final int abc_font_family_display_1_material = 2131623948;
    public static final int abc_font_family_display_2_material = 2131623949;
    public static final int abc_font_family_display_3_material = 2131623950;
    public static final int abc_font_family_display_4_material = 2131623951;
    public static final int abc_font_family_headline_material = 2131623952;
    public static final int abc_font_family_menu_material = 2131623953;
    public static final int abc_font_family_subhead_material = 2131623954;
    public static final int abc_font_family_title_material = 2131623955;
    /**
     * Values are not contiguous across runs. abc_font_family_title_material is 2131623955, but the
     * next listed name, abc_search_hint, is 2131623966, so a neighbouring identifier cannot be
     * found by adding one.
     */
    public static final int abc_search_hint = 2131623966;
    public static final int abc_searchview_description_clear = 2131623967;
    public static final int abc_searchview_description_query = 2131623968;
    public static final int abc_searchview_description_search = 2131623969;
    public static final int abc_searchview_description_submit = 2131623970;
    public static final int abc_searchview_description_voice = 2131623971;
    public static final int abc_shareactionprovider_share_with = 2131623972;
    public static final int abc_shareactionprovider_share_with_application = 2131623973;
    public static final int abc_toolbar_collapse_description = 2131623974;
    /**
     * These single entries sit far apart from one another: app_name is 2131623981 and
     * contentDescription is 2131624226.
     */
    public static final int app_name = 2131623981;
    public static final int backgroundImage = 2131623983;
    public static final int contentDescription = 2131624226;
    public static final int forwardImage = 2131624511;
    public static final int search_menu_title = 2131624883;
    /**
     * The twelve ssolib_pki entries hold the unbroken values 2131625079 through 2131625090, in
     * name order.
     */
    public static final int ssolib_pki_cert_type_corporation = 2131625079;
    public static final int ssolib_pki_cert_type_none = 2131625080;
    public static final int ssolib_pki_cert_type_personal = 2131625081;
    public static final int ssolib_pki_expire_date = 2131625082;
    public static final int ssolib_pki_need_reg_cert = 2131625083;
    public static final int ssolib_pki_need_universal_cert = 2131625084;
    public static final int ssolib_pki_no_cert = 2131625085;
    public static final int ssolib_pki_password_title = 2131625086;
    public static final int ssolib_pki_popup_error_signing = 2131625087;
    public static final int ssolib_pki_popup_guide_retry = 2131625088;
    public static final int ssolib_pki_popup_max_retry = 2131625089;
    public static final int ssolib_pki_select_cert_title = 2131625090;
    /**
     * The two sms filter entries come right after the pki run, at 2131625091 and 2131625092.
     */
    public static final int ssolib_sms_auth_filter_01 = 2131625091;
    public static final int ssolib_sms_auth_filter_02 = 2131625092;
    /**
     * The button entries are split across both groups. cancel, login and next hold 2131625093 to
     * 2131625095 here, and the static block gives no, ok and yes 2131625096 to 2131625098, so
     * channel_id_login follows at 2131625099.
     */
    public static final int ssolib_string_button_cancel = 2131625093;
    public static final int ssolib_string_button_login = 2131625094;
    public static final int ssolib_string_button_next = 2131625095;
    public static final int ssolib_string_channel_id_login = 2131625099;
    public static final int ssolib_string_linked_channel_login = 2131625100;
    public static final int ssolib_string_login = 2131625101;
    /**
     * Each login description has its own value, and the listed ones rise by one from 2131625102 to
     * 2131625108 in the order shown.
     */
    public static final int ssolib_string_login_description_1 = 2131625102;
    public static final int ssolib_string_login_description_2 = 2131625103;
    public static final int ssolib_string_login_description_3 = 2131625104;
    public static final int ssolib_string_login_description_4 = 2131625105;
    public static final int ssolib_string_login_description_5 = 2131625106;
    public static final int ssolib_string_login_description_7 = 2131625107;
    public static final int ssolib_string_login_description_8 = 2131625108;
    public static final int ssolib_string_login_no_real_name_message = 2131625109;
    public static final int ssolib_string_login_other_id = 2131625110;
    public static final int ssolib_string_login_other_id_login = 2131625111;
    public static final int ssolib_string_logout = 2131625112;
    public static final int ssolib_string_or = 2131625114;
    /**
     * popup_description_2 is 2131625116; the static block assigns popup_description_1 the value
     * just below it, 2131625115.
     */
    public static final int ssolib_string_popup_description_2 = 2131625116;
    public static final int ssolib_string_popup_description_3 = 2131625117;
    public static final int ssolib_string_popup_logout = 2131625118;
    public static final int ssolib_string_popup_title_2 = 2131625120;
    public static final int ssolib_string_popup_title_3 = 2131625121;
    public static final int ssolib_string_prev = 2131625122;
    /**
     * realid_y_sub_change_color at 2131625126 comes after the three realid values that the static
     * block assigns, 2131625123 to 2131625125.
     */
    public static final int ssolib_string_realid_y_sub_change_color = 2131625126;
    public static final int ssolib_string_t_id_login = 2131625127;
    public static final int ssolib_voice_close_popup = 2131625130;
    public static final int ssolib_voice_login = 2131625131;
    public static final int ssolib_voice_login_guide = 2131625132;
    public static final int ssolib_voice_notice = 2131625133;
    public static final int ssolib_voice_prev_page = 2131625134;
    public static final int status_bar_notification_info_overflow = 2131625135;
    public static final int title_activity_sso = 2131625214;
    /**
     * The two regular expression message entries sit directly before the keypad voice entries.
     */
    public static final int ykeypad_message_regular_expression = 2131625400;
    public static final int ykeypad_message_regular_expression_ex = 2131625401;
    /**
     * The digit voices hold 2131625402 to 2131625411. Uppercase A starts at 2131625412 and Z ends
     * at 2131625437, so digits come before uppercase letters, just as they do in character order.
     */
    public static final int ykeypad_voice_0 = 2131625402;
    public static final int ykeypad_voice_1 = 2131625403;
    public static final int ykeypad_voice_2 = 2131625404;
    public static final int ykeypad_voice_3 = 2131625405;
    public static final int ykeypad_voice_4 = 2131625406;
    public static final int ykeypad_voice_5 = 2131625407;
    public static final int ykeypad_voice_6 = 2131625408;
    public static final int ykeypad_voice_7 = 2131625409;
    public static final int ykeypad_voice_8 = 2131625410;
    public static final int ykeypad_voice_9 = 2131625411;
    public static final int ykeypad_voice_A = 2131625412;
    public static final int ykeypad_voice_B = 2131625413;
    public static final int ykeypad_voice_C = 2131625414;
    public static final int ykeypad_voice_D = 2131625415;
    public static final int ykeypad_voice_E = 2131625416;
    public static final int ykeypad_voice_F = 2131625417;
    public static final int ykeypad_voice_G = 2131625418;
    public static final int ykeypad_voice_H = 2131625419;
    public static final int ykeypad_voice_I = 2131625420;
    public static final int ykeypad_voice_J = 2131625421;
    public static final int ykeypad_voice_K = 2131625422;
    public static final int ykeypad_voice_L = 2131625423;
    public static final int ykeypad_voice_M = 2131625424;
    public static final int ykeypad_voice_N = 2131625425;
    public static final int ykeypad_voice_O = 2131625426;
    public static final int ykeypad_voice_P = 2131625427;
    public static final int ykeypad_voice_Q = 2131625428;
    public static final int ykeypad_voice_R = 2131625429;
    public static final int ykeypad_voice_S = 2131625430;
    public static final int ykeypad_voice_T = 2131625431;
    public static final int ykeypad_voice_U = 2131625432;
    public static final int ykeypad_voice_V = 2131625433;
    public static final int ykeypad_voice_W = 2131625434;
    public static final int ykeypad_voice_X = 2131625435;
    public static final int ykeypad_voice_Y = 2131625436;
    public static final int ykeypad_voice_Z = 2131625437;
    /**
     * Lowercase letters interleave with the symbol names by plain string order. ykeypad_voice_a is
     * 2131625438 and ampersand, which sorts after a, is 2131625439; z is last, at 2131625502.
     */
    public static final int ykeypad_voice_a = 2131625438;
    public static final int ykeypad_voice_ampersand = 2131625439;
    public static final int ykeypad_voice_apostrophe = 2131625440;
    public static final int ykeypad_voice_asterisk = 2131625441;
    public static final int ykeypad_voice_at_sign = 2131625442;
    public static final int ykeypad_voice_b = 2131625443;
    public static final int ykeypad_voice_backslash = 2131625444;
    public static final int ykeypad_voice_c = 2131625445;
    public static final int ykeypad_voice_circumflex = 2131625446;
    public static final int ykeypad_voice_colon = 2131625447;
    public static final int ykeypad_voice_comma = 2131625448;
    public static final int ykeypad_voice_crosshatch = 2131625449;
    public static final int ykeypad_voice_d = 2131625450;
    public static final int ykeypad_voice_default = 2131625451;
    public static final int ykeypad_voice_delete = 2131625452;
    public static final int ykeypad_voice_dollar = 2131625453;
    public static final int ykeypad_voice_done = 2131625454;
    public static final int ykeypad_voice_e = 2131625455;
    public static final int ykeypad_voice_equal = 2131625456;
    public static final int ykeypad_voice_exclamation_point = 2131625457;
    public static final int ykeypad_voice_f = 2131625458;
    public static final int ykeypad_voice_g = 2131625459;
    public static final int ykeypad_voice_grave = 2131625460;
    public static final int ykeypad_voice_greater_than = 2131625461;
    public static final int ykeypad_voice_h = 2131625462;
    public static final int ykeypad_voice_i = 2131625463;
    public static final int ykeypad_voice_j = 2131625464;
    public static final int ykeypad_voice_k = 2131625465;
    public static final int ykeypad_voice_l = 2131625466;
    public static final int ykeypad_voice_left_brace = 2131625467;
    public static final int ykeypad_voice_left_bracket = 2131625468;
    public static final int ykeypad_voice_left_parenthesis = 2131625469;
    public static final int ykeypad_voice_less_than = 2131625470;
    public static final int ykeypad_voice_m = 2131625471;
    public static final int ykeypad_voice_minus = 2131625472;
    public static final int ykeypad_voice_n = 2131625473;
    public static final int ykeypad_voice_o = 2131625474;
    public static final int ykeypad_voice_p = 2131625475;
    public static final int ykeypad_voice_percent = 2131625476;
    public static final int ykeypad_voice_period = 2131625477;
    public static final int ykeypad_voice_plus = 2131625478;
    public static final int ykeypad_voice_q = 2131625479;
    public static final int ykeypad_voice_question = 2131625480;
    public static final int ykeypad_voice_quotation = 2131625481;
    public static final int ykeypad_voice_r = 2131625482;
    public static final int ykeypad_voice_right_brace = 2131625483;
    public static final int ykeypad_voice_right_bracket = 2131625484;
    public static final int ykeypad_voice_right_parenthesis = 2131625485;
    public static final int ykeypad_voice_s = 2131625486;
    public static final int ykeypad_voice_semicolon = 2131625487;
    public static final int ykeypad_voice_shift = 2131625488;
    public static final int ykeypad_voice_shuffle = 2131625489;
    public static final int ykeypad_voice_slash = 2131625490;
    public static final int ykeypad_voice_space = 2131625491;
    public static final int ykeypad_voice_special = 2131625492;
    public static final int ykeypad_voice_t = 2131625493;
    public static final int ykeypad_voice_tilde = 2131625494;
    public static final int ykeypad_voice_u = 2131625495;
    public static final int ykeypad_voice_underline = 2131625496;
    public static final int ykeypad_voice_v = 2131625497;
    public static final int ykeypad_voice_vertical_bar = 2131625498;
    public static final int ykeypad_voice_w = 2131625499;
    public static final int ykeypad_voice_x = 2131625500;
    public static final int ykeypad_voice_y = 2131625501;
    public static final int ykeypad_voice_z = 2131625502;

    /**
     * These fields have no initializer, so they are not constant variables in the Java sense.
     * Other classes read them at run time, which triggers this class's initialization, and they
     * cannot be used as switch case labels. The inline fields above are constant variables whose
     * values are copied into the classes that read them, so changing one requires recompiling
     * those readers.
     */
    public static final int ssolib_alternative_channel_name;
    public static final int ssolib_string_button_no;
    public static final int ssolib_string_button_ok;
    public static final int ssolib_string_button_yes;
    public static final int ssolib_string_logout_message;
    public static final int ssolib_string_popup_description_1;
    public static final int ssolib_string_popup_title_1;
    public static final int ssolib_string_realid_n;
    public static final int ssolib_string_realid_n_sub_change_color;
    public static final int ssolib_string_realid_y;
    public static final int ssolib_string_tmapid;
    public static final int ssolib_string_tmapid_sub_change_color;

    static {
        // ssolib_alternative_channel_name takes 2131625078, one below the first pki entry at
        // 2131625079, so it heads the ssolib string run.
        ssolib_alternative_channel_name = 2131625078;
        ssolib_string_button_no = 2131625096;
        ssolib_string_button_ok = 2131625097;
        ssolib_string_button_yes = 2131625098;
        // logout_message takes 2131625113, the value between ssolib_string_logout at 2131625112
        // and ssolib_string_or at 2131625114.
        ssolib_string_logout_message = 2131625113;
        ssolib_string_popup_description_1 = 2131625115;
        ssolib_string_popup_title_1 = 2131625119;
        ssolib_string_realid_n = 2131625123;
        ssolib_string_realid_n_sub_change_color = 2131625124;
        ssolib_string_realid_y = 2131625125;
        // The two tmapid values, 2131625128 and 2131625129, fall between t_id_login at 2131625127
        // and voice_close_popup at 2131625130.
        ssolib_string_tmapid = 2131625128;
        ssolib_string_tmapid_sub_change_color = 2131625129;
    }
}
