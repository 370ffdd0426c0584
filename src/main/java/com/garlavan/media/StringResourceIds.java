/*
 * Gathers 360 public static final int identifiers under readable names, so other code can refer to
 * a value by name instead of by number. Values rise strictly in declaration order from 2131820544
 * to 2131820913, so no two names share a value. Most fields get their value inline and are
 * compile-time constants. Six notification fields are blank finals filled in by the static block
 * at the end, which changes how the compiler treats them. There is no mutable state and no call
 * order to respect beyond ordinary class initialization.
 */
package com.garlavan.media;

/**
 * Final, so it cannot be subclassed. It declares only int fields and one static initializer, so
 * every use goes through the class name, as in StringResourceIds.cancel.
 */
public final class StringResourceIds {
  /**
   * Smallest value in the class. Every later field, including those assigned in the static block,
   * holds a larger number than the field declared before it.
   */
  public static final int _00_00 = 2131820544;

  /**
   * A leading underscore makes this a legal Java identifier even though the rest starts with a
   * digit. Use the name exactly as written when referring to it.
   */
  public static final int _1_0_x = 2131820545;

  /**
   * From here to abc_toolbar_collapse_description the values step by exactly one: 2131820546,
   * 2131820547 and so on up to 2131820572, with no skipped number inside this run.
   */
  public static final int abc_action_bar_home_description = 2131820546;

  public static final int abc_action_bar_up_description = 2131820547;

  public static final int abc_action_menu_overflow_description = 2131820548;

  public static final int abc_action_mode_done = 2131820549;

  public static final int abc_activity_chooser_view_see_all = 2131820550;

  public static final int abc_activitychooserview_choose_application = 2131820551;

  public static final int abc_capital_off = 2131820552;

  public static final int abc_capital_on = 2131820553;

  public static final int abc_menu_alt_shortcut_label = 2131820554;

  public static final int abc_menu_ctrl_shortcut_label = 2131820555;

  public static final int abc_menu_delete_shortcut_label = 2131820556;

  public static final int abc_menu_enter_shortcut_label = 2131820557;

  public static final int abc_menu_function_shortcut_label = 2131820558;

  public static final int abc_menu_meta_shortcut_label = 2131820559;

  public static final int abc_menu_shift_shortcut_label = 2131820560;

  public static final int abc_menu_space_shortcut_label = 2131820561;

  public static final int abc_menu_sym_shortcut_label = 2131820562;

  public static final int abc_prepend_shortcut_label = 2131820563;

  public static final int abc_search_hint = 2131820564;

  public static final int abc_searchview_description_clear = 2131820565;

  public static final int abc_searchview_description_query = 2131820566;

  public static final int abc_searchview_description_search = 2131820567;

  public static final int abc_searchview_description_submit = 2131820568;

  public static final int abc_searchview_description_voice = 2131820569;

  public static final int abc_shareactionprovider_share_with = 2131820570;

  public static final int abc_shareactionprovider_share_with_application = 2131820571;

  public static final int abc_toolbar_collapse_description = 2131820572;

  /**
   * Continues directly from the previous field: 2131820572 + 1 = 2131820573, so the names after
   * the abc_ run keep the same unbroken sequence.
   */
  public static final int about_garlavan = 2131820573;

  public static final int accept_term = 2131820574;

  public static final int activation = 2131820575;

  public static final int add = 2131820576;

  public static final int add_to_playlist = 2131820577;

  public static final int ads_description = 2131820578;

  public static final int agree = 2131820579;

  public static final int allowed_caller_log = 2131820580;

  public static final int app_name = 2131820581;

  public static final int app_version = 2131820582;

  public static final int appbar_scrolling_view_behavior = 2131820583;

  public static final int apply = 2131820584;

  public static final int assets = 2131820585;

  public static final int audio_book = 2131820586;

  public static final int bio = 2131820587;

  public static final int born_at = 2131820588;

  public static final int bottom_sheet_behavior = 2131820589;

  public static final int buy_a_subscription = 2131820590;

  public static final int cancel = 2131820591;

  public static final int card_content_descriptor = 2131820592;

  public static final int category_audio_book = 2131820593;

  public static final int change_language = 2131820594;

  public static final int change_password = 2131820595;

  public static final int character_counter_content_description = 2131820596;

  public static final int character_counter_overflowed_content_description = 2131820597;

  public static final int character_counter_pattern = 2131820598;

  public static final int check_your_internet = 2131820599;

  public static final int chip_text = 2131820600;

  public static final int clear_text_end_icon_content_description = 2131820601;

  public static final int close = 2131820602;

  public static final int close_app = 2131820603;

  /**
   * The next field, coming_soon, holds 2131820606, not 2131820605. No field here holds 2131820605,
   * so an id cannot be worked out as the previous value plus one across this pair.
   */
  public static final int code_is_incorrect = 2131820604;

  public static final int coming_soon = 2131820606;

  public static final int comments = 2131820607;

  /**
   * The common_ group runs from 2131820608 to 2131820625 with no gaps, giving 18 constants in one
   * unbroken block.
   */
  public static final int common_google_play_services_enable_button = 2131820608;

  public static final int common_google_play_services_enable_text = 2131820609;

  public static final int common_google_play_services_enable_title = 2131820610;

  public static final int common_google_play_services_install_button = 2131820611;

  public static final int common_google_play_services_install_text = 2131820612;

  public static final int common_google_play_services_install_title = 2131820613;

  public static final int common_google_play_services_notification_channel_name = 2131820614;

  public static final int common_google_play_services_notification_ticker = 2131820615;

  public static final int common_google_play_services_unknown_issue = 2131820616;

  public static final int common_google_play_services_unsupported_text = 2131820617;

  public static final int common_google_play_services_update_button = 2131820618;

  public static final int common_google_play_services_update_text = 2131820619;

  public static final int common_google_play_services_update_title = 2131820620;

  public static final int common_google_play_services_updating_text = 2131820621;

  public static final int common_google_play_services_wear_update_text = 2131820622;

  public static final int common_open_on_phone = 2131820623;

  public static final int common_signin_button_text = 2131820624;

  public static final int common_signin_button_text_long = 2131820625;

  public static final int completed = 2131820626;

  public static final int confirm_password = 2131820627;

  public static final int content_ads_one = 2131820628;

  public static final int content_ads_two = 2131820629;

  public static final int copy_toast_msg = 2131820630;

  public static final int credit_balance = 2131820631;

  /**
   * The crop_image_ fields take 2131820632 through 2131820639, eight consecutive values in
   * declaration order.
   */
  public static final int crop_image_activity_no_permissions = 2131820632;

  public static final int crop_image_activity_title = 2131820633;

  public static final int crop_image_menu_crop = 2131820634;

  public static final int crop_image_menu_flip = 2131820635;

  public static final int crop_image_menu_flip_horizontally = 2131820636;

  public static final int crop_image_menu_flip_vertically = 2131820637;

  public static final int crop_image_menu_rotate_left = 2131820638;

  public static final int crop_image_menu_rotate_right = 2131820639;

  public static final int daily = 2131820640;

  /**
   * Last value before a skip: delete takes 2131820643, so 2131820642 belongs to no field in this
   * class.
   */
  public static final int daily_500_toman = 2131820641;

  public static final int delete = 2131820643;

  public static final int delete_from_playlist = 2131820644;

  public static final int delete_title = 2131820645;

  public static final int done = 2131820646;

  public static final int download = 2131820647;

  public static final int download_empty_state = 2131820648;

  public static final int download_title = 2131820649;

  public static final int downloading = 2131820650;

  public static final int downloads = 2131820651;

  public static final int enter_playlist_title = 2131820652;

  public static final int enter_your_comment = 2131820653;

  public static final int enter_your_gift_code = 2131820654;

  public static final int enter_your_new_password = 2131820655;

  public static final int enter_your_password = 2131820656;

  public static final int error_icon_content_description = 2131820657;

  public static final int error_media_not_found = 2131820658;

  /**
   * The exo_ group is the longest prefixed run here. It spans 2131820659 to 2131820701, which is
   * 701 - 659 + 1 = 43 consecutive values.
   */
  public static final int exo_controls_fastforward_description = 2131820659;

  public static final int exo_controls_fullscreen_description = 2131820660;

  public static final int exo_controls_hide = 2131820661;

  public static final int exo_controls_next_description = 2131820662;

  public static final int exo_controls_pause_description = 2131820663;

  public static final int exo_controls_play_description = 2131820664;

  public static final int exo_controls_previous_description = 2131820665;

  public static final int exo_controls_repeat_all_description = 2131820666;

  public static final int exo_controls_repeat_off_description = 2131820667;

  public static final int exo_controls_repeat_one_description = 2131820668;

  public static final int exo_controls_rewind_description = 2131820669;

  public static final int exo_controls_show = 2131820670;

  public static final int exo_controls_shuffle_off_description = 2131820671;

  public static final int exo_controls_shuffle_on_description = 2131820672;

  public static final int exo_controls_stop_description = 2131820673;

  public static final int exo_controls_vr_description = 2131820674;

  public static final int exo_download_completed = 2131820675;

  public static final int exo_download_description = 2131820676;

  public static final int exo_download_downloading = 2131820677;

  public static final int exo_download_failed = 2131820678;

  public static final int exo_download_notification_channel_name = 2131820679;

  public static final int exo_download_removing = 2131820680;

  public static final int exo_item_list = 2131820681;

  public static final int exo_media_action_repeat_all_description = 2131820682;

  public static final int exo_media_action_repeat_off_description = 2131820683;

  public static final int exo_media_action_repeat_one_description = 2131820684;

  public static final int exo_track_bitrate = 2131820685;

  public static final int exo_track_mono = 2131820686;

  public static final int exo_track_resolution = 2131820687;

  public static final int exo_track_role_alternate = 2131820688;

  public static final int exo_track_role_closed_captions = 2131820689;

  public static final int exo_track_role_commentary = 2131820690;

  public static final int exo_track_role_supplementary = 2131820691;

  public static final int exo_track_selection_auto = 2131820692;

  public static final int exo_track_selection_none = 2131820693;

  public static final int exo_track_selection_title_audio = 2131820694;

  public static final int exo_track_selection_title_text = 2131820695;

  public static final int exo_track_selection_title_video = 2131820696;

  public static final int exo_track_stereo = 2131820697;

  public static final int exo_track_surround = 2131820698;

  public static final int exo_track_surround_5_point_1 = 2131820699;

  public static final int exo_track_surround_7_point_1 = 2131820700;

  public static final int exo_track_unknown = 2131820701;

  public static final int exposed_dropdown_menu_content_description = 2131820702;

  public static final int fab_transformation_scrim_behavior = 2131820703;

  public static final int fab_transformation_sheet_behavior = 2131820704;

  public static final int failed = 2131820705;

  public static final int fallback_menu_item_copy_link = 2131820706;

  public static final int fallback_menu_item_open_in_browser = 2131820707;

  public static final int fallback_menu_item_share_link = 2131820708;

  /**
   * The fetch_notification_ fields run from 2131820709 through 2131820723 without a gap, together
   * with this label field.
   */
  public static final int fcm_fallback_notification_channel_label = 2131820709;

  /**
   * Despite the _id in its name, this is an int like every other field here. It is not a text
   * value, and code that compares it with a string will not compile.
   */
  public static final int fetch_notification_default_channel_id = 2131820710;

  public static final int fetch_notification_default_channel_name = 2131820711;

  public static final int fetch_notification_download_cancel = 2131820712;

  public static final int fetch_notification_download_complete = 2131820713;

  public static final int fetch_notification_download_downloading = 2131820714;

  public static final int fetch_notification_download_eta_hrs = 2131820715;

  public static final int fetch_notification_download_eta_min = 2131820716;

  public static final int fetch_notification_download_eta_sec = 2131820717;

  public static final int fetch_notification_download_failed = 2131820718;

  public static final int fetch_notification_download_pause = 2131820719;

  public static final int fetch_notification_download_paused = 2131820720;

  public static final int fetch_notification_download_resume = 2131820721;

  public static final int fetch_notification_download_retry = 2131820722;

  /**
   * Last of its run. The next field, follower, is 2131820725, so 2131820724 is unused in this
   * class.
   */
  public static final int fetch_notification_download_starting = 2131820723;

  public static final int follower = 2131820725;

  public static final int following = 2131820726;

  public static final int font = 2131820727;

  public static final int font_bold = 2131820728;

  public static final int font_light = 2131820729;

  public static final int for_registered_user = 2131820730;

  public static final int forget_your_password = 2131820731;

  /**
   * Another one-number skip follows: gender is 2131820734, so 2131820733 has no name here.
   */
  public static final int fullname = 2131820732;

  public static final int gender = 2131820734;

  public static final int giftcode_giftcard = 2131820735;

  /**
   * The widest skip in the class comes next. guest is 2131820741, so the four values 2131820737 to
   * 2131820740 belong to no field, and 741 - 736 = 5.
   */
  public static final int go_to_plus = 2131820736;

  public static final int guest = 2131820741;

  public static final int hide_bottom_view_on_scroll_behavior = 2131820742;

  public static final int hint_bio = 2131820743;

  public static final int hint_fullname = 2131820744;

  public static final int hint_mobile = 2131820745;

  public static final int hint_username = 2131820746;

  public static final int history = 2131820747;

  public static final int i_am_garlavan_user = 2131820748;

  public static final int icon_content_description = 2131820749;

  public static final int important = 2131820750;

  public static final int intro_content_one = 2131820751;

  public static final int intro_content_three = 2131820752;

  public static final int intro_title_three = 2131820753;

  public static final int intro_title_two = 2131820754;

  public static final int intro_two = 2131820755;

  public static final int introducing_friends = 2131820756;

  public static final int item_view_role_description = 2131820757;

  public static final int likes = 2131820758;

  public static final int login = 2131820759;

  public static final int login_by_google = 2131820760;

  public static final int login_to_garlavan_plus = 2131820761;

  public static final int logout_dialog_description = 2131820762;

  public static final int material_slider_range_end = 2131820763;

  public static final int material_slider_range_start = 2131820764;

  public static final int maybe_next_time = 2131820765;

  public static final int mobile = 2131820766;

  public static final int mobile_ex = 2131820767;

  public static final int mobile_or_email = 2131820768;

  public static final int mobile_or_email_error = 2131820769;

  public static final int modal_content_descriptor = 2131820770;

  public static final int modal_inner_content_descriptor = 2131820771;

  /**
   * The mtrl_ group fills 2131820772 through 2131820806, 35 consecutive values with no skipped
   * number.
   */
  public static final int mtrl_badge_numberless_content_description = 2131820772;

  public static final int mtrl_chip_close_icon_content_description = 2131820773;

  public static final int mtrl_exceed_max_badge_number_content_description = 2131820774;

  public static final int mtrl_exceed_max_badge_number_suffix = 2131820775;

  public static final int mtrl_picker_a11y_next_month = 2131820776;

  public static final int mtrl_picker_a11y_prev_month = 2131820777;

  public static final int mtrl_picker_announce_current_selection = 2131820778;

  public static final int mtrl_picker_cancel = 2131820779;

  public static final int mtrl_picker_confirm = 2131820780;

  public static final int mtrl_picker_date_header_selected = 2131820781;

  public static final int mtrl_picker_date_header_title = 2131820782;

  public static final int mtrl_picker_date_header_unselected = 2131820783;

  public static final int mtrl_picker_day_of_week_column_header = 2131820784;

  public static final int mtrl_picker_invalid_format = 2131820785;

  public static final int mtrl_picker_invalid_format_example = 2131820786;

  public static final int mtrl_picker_invalid_format_use = 2131820787;

  public static final int mtrl_picker_invalid_range = 2131820788;

  public static final int mtrl_picker_navigate_to_year_description = 2131820789;

  public static final int mtrl_picker_out_of_range = 2131820790;

  public static final int mtrl_picker_range_header_only_end_selected = 2131820791;

  public static final int mtrl_picker_range_header_only_start_selected = 2131820792;

  public static final int mtrl_picker_range_header_selected = 2131820793;

  public static final int mtrl_picker_range_header_title = 2131820794;

  public static final int mtrl_picker_range_header_unselected = 2131820795;

  public static final int mtrl_picker_save = 2131820796;

  public static final int mtrl_picker_text_input_date_hint = 2131820797;

  public static final int mtrl_picker_text_input_date_range_end_hint = 2131820798;

  public static final int mtrl_picker_text_input_date_range_start_hint = 2131820799;

  public static final int mtrl_picker_text_input_day_abbr = 2131820800;

  public static final int mtrl_picker_text_input_month_abbr = 2131820801;

  public static final int mtrl_picker_text_input_year_abbr = 2131820802;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820803;

  public static final int mtrl_picker_toggle_to_day_selection = 2131820804;

  public static final int mtrl_picker_toggle_to_text_input_mode = 2131820805;

  public static final int mtrl_picker_toggle_to_year_selection = 2131820806;

  public static final int music_category = 2131820807;

  public static final int need_access_to_local_storage = 2131820808;

  public static final int new_password = 2131820809;

  public static final int new_playlist = 2131820810;

  public static final int new_user = 2131820811;

  public static final int no = 2131820812;

  public static final int no_title = 2131820813;

  /**
   * Last inline-initialized value before the blank finals. The static block continues the sequence
   * at 2131820815.
   */
  public static final int none = 2131820814;

  /**
   * Declared without a value. The static block assigns it 2131820815, so it is not a compile-time
   * constant. Other classes read it when they run instead of copying the number in, and it cannot
   * be used as a switch case label.
   */
  public static final int notification_channel;

  /**
   * Also a blank final, set to 2131820816 in the static block. As with the field above, the Java
   * compiler requires exactly one assignment before class initialization ends.
   */
  public static final int notification_channel_description;

  /**
   * Assigned 2131820818 in the static block. No field in this class holds 2131820817, so this pair
   * is not consecutive the way its neighbours are.
   */
  public static final int notification_pause;

  public static final int notification_play;

  /**
   * Blank final set to 2131820820. The last blank final, notification_skip_to_previous, gets
   * 2131820821, so the ascending order still holds across the block.
   */
  public static final int notification_skip_to_next;

  public static final int notification_skip_to_previous;

  /**
   * Inline values resume here at 2131820822, one above the 2131820821 the static block gives the
   * last blank final. Values follow declaration order even though six of them are assigned far
   * below.
   */
  public static final int offline_player = 2131820822;

  public static final int old_password = 2131820823;

  public static final int one_day_free = 2131820824;

  public static final int package_price = 2131820825;

  public static final int packages = 2131820826;

  public static final int pass_min_lenght = 2131820827;

  public static final int password = 2131820828;

  public static final int password_favorite = 2131820829;

  public static final int password_toggle_content_description = 2131820830;

  public static final int path_password_eye = 2131820831;

  public static final int path_password_eye_mask_strike_through = 2131820832;

  public static final int path_password_eye_mask_visible = 2131820833;

  public static final int path_password_strike_through = 2131820834;

  public static final int paused = 2131820835;

  public static final int pay = 2131820836;

  public static final int payment_from_the_second_day = 2131820837;

  public static final int pick_image_intent_chooser_title = 2131820838;

  public static final int play = 2131820839;

  public static final int play_list = 2131820840;

  public static final int playlist_empty_stat = 2131820841;

  public static final int playlist_is_empty = 2131820842;

  public static final int playlist_title_is_empty = 2131820843;

  public static final int podcast_category = 2131820844;

  public static final int podcaster = 2131820845;

  public static final int podcaster_page = 2131820846;

  public static final int podcaster_share = 2131820847;

  public static final int podcasters = 2131820848;

  /**
   * Followed by a one-number skip: queued is 2131820851, so 2131820850 has no name in this class.
   */
  public static final int privacy_roll = 2131820849;

  public static final int queued = 2131820851;

  public static final int received_code = 2131820852;

  public static final int register = 2131820853;

  public static final int remember_password = 2131820854;

  public static final int removed = 2131820855;

  public static final int resend = 2131820856;

  public static final int resend_code = 2131820857;

  public static final int retry = 2131820858;

  public static final int rsa_cafebazar = 2131820859;

  public static final int s1 = 2131820860;

  public static final int s2 = 2131820861;

  public static final int s3 = 2131820862;

  public static final int s4 = 2131820863;

  public static final int s5 = 2131820864;

  public static final int s6 = 2131820865;

  public static final int s7 = 2131820866;

  public static final int score = 2131820867;

  public static final int search_history = 2131820868;

  public static final int search_menu_title = 2131820869;

  public static final int search_podcast_podcaster = 2131820870;

  public static final int search_result = 2131820871;

  public static final int search_result_not_found = 2131820872;

  public static final int select_language = 2131820873;

  public static final int select_the_language = 2131820874;

  public static final int send = 2131820875;

  public static final int share_album = 2131820876;

  public static final int share_app_title = 2131820877;

  public static final int shared_app = 2131820878;

  public static final int shared_item = 2131820879;

  /**
   * Values follow declaration order, not the alphabetical order of the names. This field sits
   * after shared_item and takes 2131820880, one above shared_item's 2131820879.
   */
  public static final int garlavan_plus = 2131820880;

  public static final int garlavan_plus_user = 2131820881;

  public static final int garlavan_user = 2131820882;

  /**
   * Java names are case-sensitive, so signUp and signup are two separate fields with different
   * values, 2131820883 and 2131820884. Picking the wrong spelling compiles but yields the other
   * number.
   */
  public static final int signUp = 2131820883;

  public static final int signup = 2131820884;

  public static final int status_bar_notification_info_overflow = 2131820885;

  public static final int submit = 2131820886;

  public static final int subscribing = 2131820887;

  public static final int tab_album = 2131820888;

  public static final int tab_all = 2131820889;

  public static final int tab_podcaster = 2131820890;

  public static final int timer = 2131820891;

  public static final int title = 2131820892;

  public static final int title_ads_one = 2131820893;

  public static final int title_ads_two = 2131820894;

  public static final int today = 2131820895;

  public static final int track = 2131820896;

  public static final int try_again = 2131820897;

  public static final int try_later = 2131820898;

  public static final int try_now = 2131820899;

  public static final int unknown = 2131820900;

  public static final int unsubscribing = 2131820901;

  public static final int update = 2131820902;

  public static final int user_information = 2131820903;

  public static final int user_not_valid = 2131820904;

  public static final int username = 2131820905;

  /**
   * The three vas_package_ fields hold 2131820906, 2131820907 and 2131820908, consecutive like
   * their neighbours.
   */
  public static final int vas_package_hamrah_aval_daily = 2131820906;

  public static final int vas_package_irancell_daily = 2131820907;

  public static final int vas_package_rightel_daily = 2131820908;

  public static final int verify_code = 2131820909;

  public static final int verifying = 2131820910;

  public static final int yes = 2131820911;

  public static final int you_plus_user = 2131820912;

  /**
   * Largest value in the class. It stays below Integer.MAX_VALUE by 2147483647 - 2131820913 =
   * 15662734, so every value fits a signed int. The span 2131820544 to 2131820913 covers 370
   * numbers, and ten of them have no field, which leaves 360 fields.
   */
  public static final int your_passwords_didnt_match = 2131820913;

  static {
    // The order of assignments here matches the declaration order above, although Java would
    // accept any order. Each blank final must be assigned exactly once, so deleting a line or
    // repeating one is a compile error.
    notification_channel = 2131820815;
    notification_channel_description = 2131820816;
    // Skips 2131820817 and continues with 2131820818. Changing any number in this block changes
    // what other classes see at run time without recompiling them, because these fields are not
    // inlined as constants.
    notification_pause = 2131820818;
    notification_play = 2131820819;
    notification_skip_to_next = 2131820820;
    // The final assignment, 2131820821, sits one below offline_player's 2131820822. That keeps
    // every value in the class unique and in ascending declaration order.
    notification_skip_to_previous = 2131820821;
  }
}
