/*
 * Maps view names to fixed int identifiers, held as static final int fields with no methods.
 * Inline values and values assigned in the static block together form one ascending sequence
 * ordered by name, with gaps. The ssolib_ names are split between the two groups. The split
 * decides which names are compile-time constants and which are read at run time.
 */
package app.sso.auth;

/**
 * Nothing here changes after class initialization, and each name has its own value.
 */
public final class ViewIds {
    /**
     * The action entries are unbroken from 2131230734 to 2131230753: twenty names, twenty values.
     */
    public static final int action0 = 2131230734;
    public static final int action_bar = 2131230735;
    public static final int action_bar_activity_content = 2131230736;
    public static final int action_bar_container = 2131230737;
    public static final int action_bar_root = 2131230738;
    public static final int action_bar_spinner = 2131230739;
    public static final int action_bar_subtitle = 2131230740;
    public static final int action_bar_title = 2131230741;
    public static final int action_container = 2131230742;
    public static final int action_context_bar = 2131230743;
    public static final int action_divider = 2131230744;
    public static final int action_image = 2131230745;
    public static final int action_menu_divider = 2131230746;
    public static final int action_menu_presenter = 2131230747;
    public static final int action_mode_bar = 2131230748;
    public static final int action_mode_bar_stub = 2131230749;
    public static final int action_mode_close_button = 2131230750;
    public static final int action_text = 2131230751;
    public static final int actions = 2131230752;
    public static final int activity_chooser_view_content = 2131230753;
    /**
     * After that run the values skip: add is 2131230755, not 2131230754, and alertTitle jumps to
     * 2131230759. Neighbouring identifiers cannot be found by adding one.
     */
    public static final int add = 2131230755;
    public static final int alertTitle = 2131230759;
    public static final int async = 2131230769;
    public static final int blocking = 2131230778;
    public static final int buttonPanel = 2131230831;
    public static final int button_ok_cancel_layout = 2131230836;
    public static final int cancel_action = 2131230837;
    public static final int checkbox = 2131230865;
    public static final int chronometer = 2131230870;
    public static final int contentPanel = 2131230900;
    public static final int custom = 2131230913;
    public static final int customPanel = 2131230914;
    public static final int decor_content_parent = 2131230919;
    public static final int default_activity_button = 2131230920;
    public static final int edit_query = 2131230949;
    public static final int end_padder = 2131230957;
    public static final int expand_activities_button = 2131230974;
    public static final int expanded_menu = 2131230975;
    public static final int forever = 2131231036;
    public static final int home = 2131231054;
    public static final int icon = 2131231059;
    public static final int icon_group = 2131231060;
    public static final int image = 2131231064;
    public static final int info = 2131231069;
    public static final int italic = 2131231078;
    /**
     * layout_loading_popup, line1 and line3 hold 2131231176, 2131231180 and 2131231181, so even
     * names listed side by side can leave gaps.
     */
    public static final int layout_loading_popup = 2131231176;
    public static final int line1 = 2131231180;
    public static final int line3 = 2131231181;
    public static final int listMode = 2131231183;
    public static final int list_item = 2131231185;
    public static final int media_actions = 2131231246;
    public static final int message = 2131231247;
    public static final int multiply = 2131231264;
    public static final int none = 2131231272;
    public static final int normal = 2131231273;
    public static final int notification_background = 2131231274;
    public static final int notification_main_column = 2131231275;
    public static final int notification_main_column_container = 2131231276;
    public static final int parentPanel = 2131231285;
    public static final int progressBar1 = 2131231306;
    public static final int progress_circular = 2131231307;
    public static final int progress_horizontal = 2131231308;
    public static final int radio = 2131231312;
    public static final int right_icon = 2131231325;
    public static final int right_side = 2131231327;
    public static final int screen = 2131231338;
    public static final int scrollIndicatorDown = 2131231340;
    public static final int scrollIndicatorUp = 2131231341;
    /**
     * scrollView at 2131231342 and ssolib_scrollview at 2131231473 are separate values, so a
     * lookup by one will not find a view registered under the other.
     */
    public static final int scrollView = 2131231342;
    public static final int search_badge = 2131231347;
    public static final int search_bar = 2131231348;
    public static final int search_button = 2131231349;
    public static final int search_close_btn = 2131231350;
    public static final int search_edit_frame = 2131231351;
    public static final int search_go_btn = 2131231352;
    public static final int search_mag_icon = 2131231353;
    public static final int search_plate = 2131231354;
    public static final int search_src_text = 2131231355;
    public static final int search_voice_btn = 2131231356;
    public static final int select_dialog_listview = 2131231358;
    public static final int shortcut = 2131231365;
    public static final int spacer = 2131231437;
    public static final int split_action_bar = 2131231438;
    public static final int src_atop = 2131231441;
    public static final int src_in = 2131231442;
    public static final int src_over = 2131231443;
    /**
     * The listed ssolib entries interleave with those in the static block. dialog_popup_layout is
     * 2131231446 and imageview_login is 2131231447, while the block gives imageview_login_guide
     * 2131231448 and imageview_navi 2131231449.
     */
    public static final int ssolib_dialog_popup_layout = 2131231446;
    public static final int ssolib_imageview_login = 2131231447;
    public static final int ssolib_layout_account_list = 2131231450;
    /**
     * ssolib_layout_sso_login_main at 2131231460 sits between two values the static block assigns:
     * layout_sso_login at 2131231459 and layout_top_desc_account_manage at 2131231461.
     */
    public static final int ssolib_layout_sso_login_main = 2131231460;
    public static final int ssolib_textview_login = 2131231478;
    /**
     * The login description views alternate between groups. Descriptions 1, 5, 6 and 7 are listed
     * here; descriptions 2, 3, 4 and 8 take the values in between from the static block.
     */
    public static final int ssolib_textview_login_description_1 = 2131231479;
    public static final int ssolib_textview_login_description_5 = 2131231483;
    public static final int ssolib_textview_login_description_6 = 2131231484;
    public static final int ssolib_textview_login_description_7 = 2131231485;
    public static final int ssolib_textview_other_id = 2131231487;
    /**
     * status_bar_latest_event_content at 2131231495 comes after the last block value,
     * ssolib_webview_sub at 2131231492.
     */
    public static final int status_bar_latest_event_content = 2131231495;
    public static final int sub_webview_headerLayout = 2131231506;
    public static final int submenuarrow = 2131231507;
    public static final int submit_area = 2131231508;
    public static final int tabMode = 2131231513;
    public static final int text = 2131231528;
    public static final int text2 = 2131231529;
    public static final int textSpacerNoButtons = 2131231532;
    public static final int textSpacerNoTitle = 2131231533;
    public static final int time = 2131231545;
    public static final int title = 2131231548;
    public static final int titleDividerNoCustom = 2131231549;
    public static final int title_template = 2131231551;
    public static final int topPanel = 2131231557;
    public static final int uniform = 2131231769;
    public static final int up = 2131231771;
    public static final int wrap_content = 2131231815;

    /**
     * These fields are assigned only in the static block, so they are not constant variables.
     * Classes that read them fetch the value at run time, which triggers this class's
     * initialization, and they cannot serve as switch case labels. The inline fields above have
     * their values copied into readers at compile time.
     */
    public static final int ssolib_btn_channel_id_login;
    public static final int ssolib_imageview_login_guide;
    public static final int ssolib_imageview_navi;
    public static final int ssolib_layout_account_list_body;
    public static final int ssolib_layout_bottom_desc_1;
    public static final int ssolib_layout_bottom_desc_2;
    public static final int ssolib_layout_cancel_next;
    public static final int ssolib_layout_channel_id_login;
    public static final int ssolib_layout_channel_info_login;
    public static final int ssolib_layout_login;
    public static final int ssolib_layout_other_id_login;
    public static final int ssolib_layout_sso_login;
    public static final int ssolib_layout_top_desc_account_manage;
    public static final int ssolib_layout_top_desc_merge;
    public static final int ssolib_layout_top_desc_non_real_name_service;
    public static final int ssolib_layout_top_desc_real_name_service;
    public static final int ssolib_layout_webview_main;
    public static final int ssolib_layout_webview_sub;
    public static final int ssolib_popup_btn_left;
    public static final int ssolib_popup_btn_right;
    public static final int ssolib_popup_icon;
    public static final int ssolib_popup_textview_body;
    public static final int ssolib_popup_textview_title;
    public static final int ssolib_popup_top_close;
    public static final int ssolib_scrollview;
    public static final int ssolib_sso_login_btn_cancel;
    public static final int ssolib_sso_login_btn_next;
    public static final int ssolib_sub_webview_title;
    public static final int ssolib_textview_link_channel_name;
    public static final int ssolib_textview_login_description_2;
    public static final int ssolib_textview_login_description_3;
    public static final int ssolib_textview_login_description_4;
    public static final int ssolib_textview_login_description_8;
    public static final int ssolib_textview_other_id_login;
    public static final int ssolib_webview_close;
    public static final int ssolib_webview_main;
    public static final int ssolib_webview_main_progressbar;
    public static final int ssolib_webview_sub;

    static {
        // ssolib_btn_channel_id_login takes 2131231445, one below ssolib_dialog_popup_layout at
        // 2131231446, so it begins the ssolib view run.
        ssolib_btn_channel_id_login = 2131231445;
        ssolib_imageview_login_guide = 2131231448;
        ssolib_imageview_navi = 2131231449;
        ssolib_layout_account_list_body = 2131231451;
        ssolib_layout_bottom_desc_1 = 2131231452;
        ssolib_layout_bottom_desc_2 = 2131231453;
        ssolib_layout_cancel_next = 2131231454;
        ssolib_layout_channel_id_login = 2131231455;
        ssolib_layout_channel_info_login = 2131231456;
        ssolib_layout_login = 2131231457;
        ssolib_layout_other_id_login = 2131231458;
        ssolib_layout_sso_login = 2131231459;
        ssolib_layout_top_desc_account_manage = 2131231461;
        ssolib_layout_top_desc_merge = 2131231462;
        ssolib_layout_top_desc_non_real_name_service = 2131231463;
        ssolib_layout_top_desc_real_name_service = 2131231464;
        ssolib_layout_webview_main = 2131231465;
        ssolib_layout_webview_sub = 2131231466;
        // The six popup entries run without gaps from 2131231467 to 2131231472.
        ssolib_popup_btn_left = 2131231467;
        ssolib_popup_btn_right = 2131231468;
        ssolib_popup_icon = 2131231469;
        ssolib_popup_textview_body = 2131231470;
        ssolib_popup_textview_title = 2131231471;
        ssolib_popup_top_close = 2131231472;
        // ssolib_scrollview at 2131231473 comes right after the popup run and before the two
        // sso_login buttons at 2131231474 and 2131231475.
        ssolib_scrollview = 2131231473;
        ssolib_sso_login_btn_cancel = 2131231474;
        ssolib_sso_login_btn_next = 2131231475;
        ssolib_sub_webview_title = 2131231476;
        ssolib_textview_link_channel_name = 2131231477;
        ssolib_textview_login_description_2 = 2131231480;
        ssolib_textview_login_description_3 = 2131231481;
        ssolib_textview_login_description_4 = 2131231482;
        ssolib_textview_login_description_8 = 2131231486;
        ssolib_textview_other_id_login = 2131231488;
        // The four webview values, 2131231489 to 2131231492, close the ssolib run, which spans
        // 2131231445 to 2131231492 across both groups.
        ssolib_webview_close = 2131231489;
        ssolib_webview_main = 2131231490;
        ssolib_webview_main_progressbar = 2131231491;
        ssolib_webview_sub = 2131231492;
    }
}
