package com.twilio.video.app;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

/** Generated resource identifier constants. */
public final class R2 {
  /**
   * Every field below is a compile-time constant, so it can appear in a switch case label or an
   * annotation argument. javac copies its value into every class that reads it, so if a value here
   * changes, code compiled earlier keeps the old number until it is rebuilt as well.
   */
  public static final class style {
    public static final @StyleRes int Widget_AppCompat_PopupWindow = 2548;

    public static final @StyleRes int Widget_AppCompat_ProgressBar = 2549;

    public static final @StyleRes int Widget_AppCompat_ProgressBar_Horizontal = 2550;

    public static final @StyleRes int Widget_AppCompat_RatingBar = 2551;

    public static final @StyleRes int Widget_AppCompat_RatingBar_Indicator = 2552;

    public static final @StyleRes int Widget_AppCompat_RatingBar_Small = 2553;

    public static final @StyleRes int Widget_AppCompat_SearchView = 2554;

    public static final @StyleRes int Widget_AppCompat_SearchView_ActionBar = 2555;

    public static final @StyleRes int Widget_AppCompat_SeekBar = 2556;

    public static final @StyleRes int Widget_AppCompat_SeekBar_Discrete = 2557;

    public static final @StyleRes int Widget_AppCompat_Spinner = 2558;

    public static final @StyleRes int Widget_AppCompat_Spinner_DropDown = 2559;

    public static final @StyleRes int Widget_AppCompat_Spinner_DropDown_ActionBar = 2560;

    public static final @StyleRes int Widget_AppCompat_Spinner_Underlined = 2561;

    public static final @StyleRes int Widget_AppCompat_TextView_SpinnerItem = 2562;

    public static final @StyleRes int Widget_AppCompat_Toolbar = 2563;

    public static final @StyleRes int Widget_AppCompat_Toolbar_Button_Navigation = 2564;

    public static final @StyleRes int Widget_Compat_NotificationActionContainer = 2565;

    public static final @StyleRes int Widget_Compat_NotificationActionText = 2566;

    public static final @StyleRes int Widget_Design_AppBarLayout = 2567;

    public static final @StyleRes int Widget_Design_BottomNavigationView = 2568;

    public static final @StyleRes int Widget_Design_BottomSheet_Modal = 2569;

    public static final @StyleRes int Widget_Design_CollapsingToolbar = 2570;

    public static final @StyleRes int Widget_Design_FloatingActionButton = 2571;

    public static final @StyleRes int Widget_Design_NavigationView = 2572;

    public static final @StyleRes int Widget_Design_ScrimInsetsFrameLayout = 2573;

    public static final @StyleRes int Widget_Design_Snackbar = 2574;

    public static final @StyleRes int Widget_Design_TabLayout = 2575;

    public static final @StyleRes int Widget_Design_TextInputLayout = 2576;

    public static final @StyleRes int Widget_MaterialComponents_BottomAppBar = 2577;

    public static final @StyleRes int Widget_MaterialComponents_BottomAppBar_Colored = 2578;

    public static final @StyleRes int Widget_MaterialComponents_BottomNavigationView = 2579;

    public static final @StyleRes int Widget_MaterialComponents_BottomNavigationView_Colored = 2580;

    public static final @StyleRes int Widget_MaterialComponents_BottomSheet_Modal = 2581;

    public static final @StyleRes int Widget_MaterialComponents_Button = 2582;

    public static final @StyleRes int Widget_MaterialComponents_Button_Icon = 2583;

    public static final @StyleRes int Widget_MaterialComponents_Button_OutlinedButton = 2584;

    public static final @StyleRes int Widget_MaterialComponents_Button_OutlinedButton_Icon = 2585;

    public static final @StyleRes int Widget_MaterialComponents_Button_TextButton = 2586;

    public static final @StyleRes int Widget_MaterialComponents_Button_TextButton_Dialog = 2587;

    public static final @StyleRes int Widget_MaterialComponents_Button_TextButton_Dialog_Icon = 2588;

    public static final @StyleRes int Widget_MaterialComponents_Button_TextButton_Icon = 2589;

    public static final @StyleRes int Widget_MaterialComponents_Button_UnelevatedButton = 2590;

    public static final @StyleRes int Widget_MaterialComponents_Button_UnelevatedButton_Icon = 2591;

    public static final @StyleRes int Widget_MaterialComponents_CardView = 2592;

    /**
     * Fields are ordered by character code, not dictionary order. ChipGroup (2593) comes before
     * Chip_Action (2594) because 'G' has a lower code than '_'. A value therefore cannot be
     * predicted from a name's alphabetical position alone.
     */
    public static final @StyleRes int Widget_MaterialComponents_ChipGroup = 2593;

    public static final @StyleRes int Widget_MaterialComponents_Chip_Action = 2594;

    public static final @StyleRes int Widget_MaterialComponents_Chip_Choice = 2595;

    public static final @StyleRes int Widget_MaterialComponents_Chip_Entry = 2596;

    public static final @StyleRes int Widget_MaterialComponents_Chip_Filter = 2597;

    public static final @StyleRes int Widget_MaterialComponents_FloatingActionButton = 2598;

    public static final @StyleRes int Widget_MaterialComponents_NavigationView = 2599;

    public static final @StyleRes int Widget_MaterialComponents_Snackbar = 2600;

    public static final @StyleRes int Widget_MaterialComponents_Snackbar_FullWidth = 2601;

    public static final @StyleRes int Widget_MaterialComponents_TabLayout = 2602;

    public static final @StyleRes int Widget_MaterialComponents_TabLayout_Colored = 2603;

    public static final @StyleRes int Widget_MaterialComponents_TextInputEditText_FilledBox = 2604;

    /**
     * The value sits on a wrapped line but follows the same one-step sequence: 2604 above, 2605
     * here, 2606 below.
     */
    public static final @StyleRes int Widget_MaterialComponents_TextInputEditText_FilledBox_Dense =
        2605;

    public static final @StyleRes int Widget_MaterialComponents_TextInputEditText_OutlinedBox = 2606;

    public static final @StyleRes int Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense =
        2607;

    public static final @StyleRes int Widget_MaterialComponents_TextInputLayout_FilledBox = 2608;

    public static final @StyleRes int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense =
        2609;

    public static final @StyleRes int Widget_MaterialComponents_TextInputLayout_OutlinedBox = 2610;

    public static final @StyleRes int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense =
        2611;

    public static final @StyleRes int Widget_MaterialComponents_Toolbar = 2612;

    public static final @StyleRes int Widget_Support_CoordinatorLayout = 2613;

    /**
     * Names that start with a lowercase letter sort after every uppercase one. That is why these
     * two follow all the Widget_ entries and take the last style values, 2614 and 2615.
     */
    public static final @StyleRes int twilioSupportTextStyle = 2614;

    public static final @StyleRes int twilioSupportTitleTextStyle = 2615;
  }

  public static final class string {
    public static final @StringRes int abc_action_bar_home_description = 1791;

    public static final @StringRes int abc_action_bar_home_description_format = 1792;

    public static final @StringRes int abc_action_bar_home_subtitle_description_format = 1793;

    public static final @StringRes int abc_action_bar_up_description = 1794;

    public static final @StringRes int abc_action_menu_overflow_description = 1795;

    public static final @StringRes int abc_action_mode_done = 1796;

    public static final @StringRes int abc_activity_chooser_view_see_all = 1797;

    public static final @StringRes int abc_activitychooserview_choose_application = 1798;

    public static final @StringRes int abc_capital_off = 1799;

    public static final @StringRes int abc_capital_on = 1800;

    public static final @StringRes int abc_font_family_body_1_material = 1801;

    public static final @StringRes int abc_font_family_body_2_material = 1802;

    public static final @StringRes int abc_font_family_button_material = 1803;

    public static final @StringRes int abc_font_family_caption_material = 1804;

    public static final @StringRes int abc_font_family_display_1_material = 1805;

    public static final @StringRes int abc_font_family_display_2_material = 1806;

    public static final @StringRes int abc_font_family_display_3_material = 1807;

    public static final @StringRes int abc_font_family_display_4_material = 1808;

    public static final @StringRes int abc_font_family_headline_material = 1809;

    public static final @StringRes int abc_font_family_menu_material = 1810;

    public static final @StringRes int abc_font_family_subhead_material = 1811;

    public static final @StringRes int abc_font_family_title_material = 1812;

    public static final @StringRes int abc_menu_alt_shortcut_label = 1813;

    public static final @StringRes int abc_menu_ctrl_shortcut_label = 1814;

    public static final @StringRes int abc_menu_delete_shortcut_label = 1815;

    public static final @StringRes int abc_menu_enter_shortcut_label = 1816;

    public static final @StringRes int abc_menu_function_shortcut_label = 1817;

    public static final @StringRes int abc_menu_meta_shortcut_label = 1818;

    public static final @StringRes int abc_menu_shift_shortcut_label = 1819;

    public static final @StringRes int abc_menu_space_shortcut_label = 1820;

    public static final @StringRes int abc_menu_sym_shortcut_label = 1821;

    public static final @StringRes int abc_prepend_shortcut_label = 1822;

    public static final @StringRes int abc_search_hint = 1823;

    public static final @StringRes int abc_searchview_description_clear = 1824;

    public static final @StringRes int abc_searchview_description_query = 1825;

    public static final @StringRes int abc_searchview_description_search = 1826;

    public static final @StringRes int abc_searchview_description_submit = 1827;

    public static final @StringRes int abc_searchview_description_voice = 1828;

    public static final @StringRes int abc_shareactionprovider_share_with = 1829;

    public static final @StringRes int abc_shareactionprovider_share_with_application = 1830;

    public static final @StringRes int abc_toolbar_collapse_description = 1831;

    public static final @StringRes int add_server = 1832;

    /**
     * The name android is an ordinary Java identifier, not a keyword, so it compiles as written.
     * It sits between add_server (1832) and app_name (1834) because "ad" sorts before "an" and
     * "and" before "app".
     */
    public static final @StringRes int android = 1833;

    public static final @StringRes int app_name = 1834;

    public static final @StringRes int appbar_scrolling_view_behavior = 1835;

    public static final @StringRes int audio_list_shown = 1836;

    public static final @StringRes int audio_muted = 1837;

    public static final @StringRes int audio_paused = 1838;

    public static final @StringRes int audio_resumed = 1839;

    public static final @StringRes int audio_toggle = 1840;

    public static final @StringRes int audio_track = 1841;

    public static final @StringRes int auto_accept = 1842;

    public static final @StringRes int auto_register = 1843;

    public static final @StringRes int back_to_main = 1844;

    public static final @StringRes int bitrate = 1845;

    public static final @StringRes int bottom_sheet_behavior = 1846;

    public static final @StringRes int camera_switched = 1847;

    public static final @StringRes int camera_video_track = 1848;

    public static final @StringRes int cancel = 1849;

    public static final @StringRes int character_counter_content_description = 1850;

    public static final @StringRes int character_counter_pattern = 1851;

    public static final @StringRes int client_name = 1852;

    public static final @StringRes int common_google_play_services_enable_button = 1853;

    public static final @StringRes int common_google_play_services_enable_text = 1854;

    public static final @StringRes int common_google_play_services_enable_title = 1855;

    public static final @StringRes int common_google_play_services_install_button = 1856;

    public static final @StringRes int common_google_play_services_install_text = 1857;

    public static final @StringRes int common_google_play_services_install_title = 1858;

    public static final @StringRes int common_google_play_services_notification_channel_name = 1859;

    public static final @StringRes int common_google_play_services_notification_ticker = 1860;

    public static final @StringRes int common_google_play_services_unknown_issue = 1861;

    public static final @StringRes int common_google_play_services_unsupported_text = 1862;

    public static final @StringRes int common_google_play_services_update_button = 1863;

    public static final @StringRes int common_google_play_services_update_text = 1864;

    public static final @StringRes int common_google_play_services_update_title = 1865;

    public static final @StringRes int common_google_play_services_updating_text = 1866;

    public static final @StringRes int common_google_play_services_wear_update_text = 1867;

    public static final @StringRes int common_open_on_phone = 1868;

    public static final @StringRes int common_signin_button_text = 1869;

    public static final @StringRes int common_signin_button_text_long = 1870;

    public static final @StringRes int default_web_client_id = 1871;

    public static final @StringRes int developer = 1872;

    public static final @StringRes int developer_tool = 1873;

    public static final @StringRes int email = 1874;

    public static final @StringRes int enable_ice = 1875;

    public static final @StringRes int error = 1876;

    public static final @StringRes int error_initializing_conversations = 1877;

    public static final @StringRes int expand_button_title = 1878;

    public static final @StringRes int fab_transformation_scrim_behavior = 1879;

    public static final @StringRes int fab_transformation_sheet_behavior = 1880;

    public static final @StringRes int failed_to_add_camera_video_track = 1881;

    public static final @StringRes int failed_to_add_screen_video_track = 1882;

    public static final @StringRes int general = 1883;

    public static final @StringRes int hide_bottom_view_on_scroll_behavior = 1884;

    public static final @StringRes int ice_options = 1885;

    public static final @StringRes int ice_options_button = 1886;

    public static final @StringRes int insights = 1887;

    public static final @StringRes int insights_disabled = 1888;

    public static final @StringRes int insights_enabled = 1889;

    public static final @StringRes int invite_guest = 1890;

    public static final @StringRes int join = 1891;

    public static final @StringRes int join_room = 1892;

    public static final @StringRes int lbl_audio_type = 1893;

    public static final @StringRes int lbl_camera_off = 1894;

    public static final @StringRes int lbl_support = 1895;

    public static final @StringRes int local = 1896;

    public static final @StringRes int local_audio_track = 1897;

    public static final @StringRes int local_video_track = 1898;

    public static final @StringRes int login = 1899;

    public static final @StringRes int login_screen_auth_error_desc = 1900;

    public static final @StringRes int login_screen_auth_error_title = 1901;

    public static final @StringRes int login_screen_error_title = 1902;

    public static final @StringRes int login_screen_expired_passcode_error = 1903;

    public static final @StringRes int login_screen_invalid_passcode_error = 1904;

    public static final @StringRes int login_screen_name = 1905;

    public static final @StringRes int login_screen_passcode = 1906;

    public static final @StringRes int logout_when_conv_ends = 1907;

    public static final @StringRes int meeting_connected = 1908;

    public static final @StringRes int meeting_disconnected = 1909;

    public static final @StringRes int meeting_joined = 1910;

    public static final @StringRes int more = 1911;

    public static final @StringRes int mtrl_chip_close_icon_content_description = 1912;

    public static final @StringRes int network_level_disabled = 1913;

    public static final @StringRes int network_level_enabled = 1914;

    public static final @StringRes int number = 1915;

    public static final @StringRes int ok = 1916;

    public static final @StringRes int password = 1917;

    public static final @StringRes int password_toggle_content_description = 1918;

    public static final @StringRes int path_password_eye = 1919;

    public static final @StringRes int path_password_eye_mask_strike_through = 1920;

    public static final @StringRes int path_password_eye_mask_visible = 1921;

    public static final @StringRes int path_password_strike_through = 1922;

    public static final @StringRes int pause_audio = 1923;

    public static final @StringRes int pause_video = 1924;

    public static final @StringRes int permissions_denied_permanently = 1925;

    public static final @StringRes int permissions_required = 1926;

    public static final @StringRes int permissions_required_title = 1927;

    public static final @StringRes int prefer_h264 = 1928;

    public static final @StringRes int profile_picture = 1929;

    public static final @StringRes int recording_notice = 1930;

    public static final @StringRes int registering = 1931;

    public static final @StringRes int remote = 1932;

    public static final @StringRes int resume_audio = 1933;

    public static final @StringRes int resume_video = 1934;

    public static final @StringRes int room = 1935;

    public static final @StringRes int room_name = 1936;

    public static final @StringRes int room_notification_channel_title = 1937;

    public static final @StringRes int room_notification_message = 1938;

    public static final @StringRes int room_notification_title = 1939;

    public static final @StringRes int room_screen_connection_failure_message = 1940;

    public static final @StringRes int room_screen_connection_failure_title = 1941;

    public static final @StringRes int room_screen_pin_icon_description = 1942;

    public static final @StringRes int room_screen_select_device = 1943;

    public static final @StringRes int room_screen_token_expired_message = 1944;

    public static final @StringRes int room_screen_token_retrieval_failure_message = 1945;

    public static final @StringRes int room_status = 1946;

    public static final @StringRes int screen_capture_error = 1947;

    public static final @StringRes int screen_capture_permission_not_granted = 1948;

    public static final @StringRes int screen_video_track = 1949;

    public static final @StringRes int sdk_log_level = 1950;

    public static final @StringRes int search_menu_title = 1951;

    public static final @StringRes int select_audio_device = 1952;

    /**
     * serverDefault keeps its mixed-case name as it stands. It falls after select_audio_device
     * because "sel" sorts before "ser", and before settings because 'r' precedes 't'.
     */
    public static final @StringRes int serverDefault = 1953;

    public static final @StringRes int settings = 1954;

    public static final @StringRes int settings_opened = 1955;

    public static final @StringRes int settings_screen_about = 1956;

    public static final @StringRes int settings_screen_advanced = 1957;

    public static final @StringRes int settings_screen_aspect_ratio = 1958;

    public static final @StringRes int settings_screen_audio_codecs = 1959;

    public static final @StringRes int settings_screen_bandwidth_profile = 1960;

    public static final @StringRes int settings_screen_bandwidth_profile_dominant_speaker_priority =
        1961;

    public static final @StringRes int settings_screen_bandwidth_profile_high_track_priority = 1962;

    public static final @StringRes int settings_screen_bandwidth_profile_low_track_priority = 1963;

    public static final @StringRes int settings_screen_bandwidth_profile_mode = 1964;

    public static final @StringRes int settings_screen_bandwidth_profile_standard_track_priority =
        1965;

    public static final @StringRes int settings_screen_bandwidth_profile_track_switch_mode = 1966;

    public static final @StringRes int settings_screen_enable_automatic_track_subscription = 1967;

    public static final @StringRes int settings_screen_enable_dominant_speaker = 1968;

    public static final @StringRes int settings_screen_enable_insights = 1969;

    public static final @StringRes int settings_screen_enable_network_quality_level = 1970;

    public static final @StringRes int settings_screen_enable_network_quality_level_description =
        1971;

    public static final @StringRes int settings_screen_enable_stats = 1972;

    public static final @StringRes int settings_screen_environment_string = 1973;

    public static final @StringRes int settings_screen_fps = 1974;

    public static final @StringRes int settings_screen_identity = 1975;

    public static final @StringRes int settings_screen_logout = 1976;

    public static final @StringRes int settings_screen_max_audio_bitrate = 1977;

    public static final @StringRes int settings_screen_max_subscription_bitrate = 1978;

    public static final @StringRes int settings_screen_max_video_bitrate = 1979;

    public static final @StringRes int settings_screen_max_video_tracks = 1980;

    public static final @StringRes int settings_screen_media = 1981;

    public static final @StringRes int settings_screen_network_quality_level = 1982;

    public static final @StringRes int settings_screen_record_participants_on_connect = 1983;

    public static final @StringRes int settings_screen_render_dimensions = 1984;

    public static final @StringRes int settings_screen_topology = 1985;

    public static final @StringRes int settings_screen_version = 1986;

    public static final @StringRes int settings_screen_version_code = 1987;

    public static final @StringRes int settings_screen_video_codecs = 1988;

    public static final @StringRes int settings_screen_video_dimensions = 1989;

    public static final @StringRes int settings_screen_video_library_version = 1990;

    public static final @StringRes int settings_screen_vp8_simulcast = 1991;

    public static final @StringRes int share_screen = 1992;

    public static final @StringRes int sign_in_with_existing_account = 1993;

    public static final @StringRes int statistics = 1994;

    public static final @StringRes int stats_audio_level = 1995;

    public static final @StringRes int stats_bytes_received = 1996;

    public static final @StringRes int stats_bytes_sent = 1997;

    public static final @StringRes int stats_codec = 1998;

    public static final @StringRes int stats_description_join_room = 1999;

    public static final @StringRes int stats_description_media_not_shared = 2000;

    public static final @StringRes int stats_dimensions = 2001;

    public static final @StringRes int stats_disabled = 2002;

    public static final @StringRes int stats_enable_in_settings = 2003;

    public static final @StringRes int stats_enabled = 2004;

    public static final @StringRes int stats_framerate = 2005;

    public static final @StringRes int stats_gathering_disabled = 2006;

    public static final @StringRes int stats_jitter = 2007;

    public static final @StringRes int stats_packets = 2008;

    public static final @StringRes int stats_reports = 2009;

    public static final @StringRes int stats_rtt = 2010;

    public static final @StringRes int stats_track_sid = 2011;

    public static final @StringRes int stats_unavailable = 2012;

    public static final @StringRes int status_bar_notification_info_overflow = 2013;

    public static final @StringRes int stop_screen_share = 2014;

    public static final @StringRes int stun_turn = 2015;

    public static final @StringRes int summary_collapsed_preference_list = 2016;

    public static final @StringRes int support_menu_closed = 2017;

    public static final @StringRes int switch_camera = 2018;

    public static final @StringRes int turn_media_relay = 2019;

    public static final @StringRes int use_headset = 2020;

    public static final @StringRes int username = 2021;

    /**
     * Names beginning with a digit after a letter, like v7_, sort by the letter first. 'v' falls
     * after 'u' (username, 2021) and before "vi" (video_client_status, 2024).
     */
    public static final @StringRes int v7_preference_off = 2022;

    public static final @StringRes int v7_preference_on = 2023;

    public static final @StringRes int video_client_status = 2024;

    public static final @StringRes int video_constraints = 2025;

    public static final @StringRes int video_logo = 2026;

    public static final @StringRes int video_paused = 2027;

    public static final @StringRes int video_resumed = 2028;

    public static final @StringRes int video_sheet_closed = 2029;

    public static final @StringRes int video_sheet_opened = 2030;

    public static final @StringRes int video_track = 2031;

    public static final @StringRes int web_app_domain = 2032;

    public static final @StringRes int you = 2033;
  }
}
