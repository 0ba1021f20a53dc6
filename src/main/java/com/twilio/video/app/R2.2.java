package com.twilio.video.app;

/**
 * Every member here is a static final int set to a literal, so each one is a compile-time
 * constant. Java copies the value into every class that reads it, so after any value changes,
 * those classes must be recompiled or they keep the old number. Being constant expressions, the
 * values may also appear in annotation arguments and in switch case labels.
 */
public final class R2 {
    /**
     * The values run from 3561 to 3612 with no gaps and no repeats, which makes 3612 - 3561 + 1 =
     * 52 entries. This range does not overlap the 2034 to 2266 range in style, so no value here
     * equals a value there. Inserting a name in the middle while keeping the run gapless shifts
     * every later value by one. For example, an entry placed before Toolbar_logo moves it from
     * 3579 to 3580, and every reader has to be recompiled.
     */
    public static final class styleable {
        /**
         * Each name is an owner prefix, an underscore, then the attribute part. The same attribute
         * part under a different owner is a separate constant with its own value.
         */
        public static final int TextInputLayout_passwordToggleDrawable = 3561;
        public static final int TextInputLayout_passwordToggleEnabled = 3562;
        public static final int TextInputLayout_passwordToggleTint = 3563;
        public static final int TextInputLayout_passwordToggleTintMode = 3564;
        /**
         * Within the ThemeEnforcement group, ThemeEnforcement_android_textAppearance and
         * ThemeEnforcement_enforceTextAppearance are separate constants, 3565 and 3567. Code that
         * reads one cannot substitute the other.
         */
        public static final int ThemeEnforcement_android_textAppearance = 3565;
        public static final int ThemeEnforcement_enforceMaterialTheme = 3566;
        public static final int ThemeEnforcement_enforceTextAppearance = 3567;
        public static final int Toolbar_android_gravity = 3568;
        public static final int Toolbar_android_minHeight = 3569;
        public static final int Toolbar_buttonGravity = 3570;
        public static final int Toolbar_collapseContentDescription = 3571;
        public static final int Toolbar_collapseIcon = 3572;
        public static final int Toolbar_contentInsetEnd = 3573;
        public static final int Toolbar_contentInsetEndWithActions = 3574;
        public static final int Toolbar_contentInsetLeft = 3575;
        public static final int Toolbar_contentInsetRight = 3576;
        public static final int Toolbar_contentInsetStart = 3577;
        public static final int Toolbar_contentInsetStartWithNavigation = 3578;
        public static final int Toolbar_logo = 3579;
        public static final int Toolbar_logoDescription = 3580;
        public static final int Toolbar_maxButtonHeight = 3581;
        public static final int Toolbar_navigationContentDescription = 3582;
        public static final int Toolbar_navigationIcon = 3583;
        public static final int Toolbar_popupTheme = 3584;
        public static final int Toolbar_subtitle = 3585;
        public static final int Toolbar_subtitleTextAppearance = 3586;
        public static final int Toolbar_subtitleTextColor = 3587;
        public static final int Toolbar_title = 3588;
        /**
         * Toolbar_titleMargin (3589) and Toolbar_titleMargins (3594) differ only by a trailing "s"
         * but hold different values. A lookup that picks the wrong one gets a different number
         * with no compile error.
         */
        public static final int Toolbar_titleMargin = 3589;
        public static final int Toolbar_titleMarginBottom = 3590;
        public static final int Toolbar_titleMarginEnd = 3591;
        public static final int Toolbar_titleMarginStart = 3592;
        public static final int Toolbar_titleMarginTop = 3593;
        /**
         * This is the plural counterpart of Toolbar_titleMargin. Keep the two distinct when
         * renaming or sorting.
         */
        public static final int Toolbar_titleMargins = 3594;
        public static final int Toolbar_titleTextAppearance = 3595;
        public static final int Toolbar_titleTextColor = 3596;
        /**
         * VideoTextureView_tviMirror (3597) and VideoView_tviMirror (3599) share the attribute
         * part but not the value. The same holds for the two tviScaleType entries, 3598 and 3601,
         * so the prefix must match the owner being read.
         */
        public static final int VideoTextureView_tviMirror = 3597;
        public static final int VideoTextureView_tviScaleType = 3598;
        public static final int VideoView_tviMirror = 3599;
        /**
         * VideoView has a tviOverlaySurface entry with no VideoTextureView counterpart, so the two
         * groups are not the same size. Code must not assume one VideoView entry for each
         * VideoTextureView entry.
         */
        public static final int VideoView_tviOverlaySurface = 3600;
        public static final int VideoView_tviScaleType = 3601;
        /**
         * The View group keeps both android_theme (3603) and plain theme (3606). They are
         * different constants even though both end in "theme".
         */
        public static final int View_android_focusable = 3602;
        public static final int View_android_theme = 3603;
        public static final int View_paddingEnd = 3604;
        public static final int View_paddingStart = 3605;
        public static final int View_theme = 3606;
        /**
         * ViewBackgroundHelper and ViewStubCompat are owners of their own, not sub-entries of
         * View. View's group ends at View_theme (3606).
         */
        public static final int ViewBackgroundHelper_android_background = 3607;
        public static final int ViewBackgroundHelper_backgroundTint = 3608;
        public static final int ViewBackgroundHelper_backgroundTintMode = 3609;
        public static final int ViewStubCompat_android_id = 3610;
        public static final int ViewStubCompat_android_inflatedId = 3611;
        public static final int ViewStubCompat_android_layout = 3612;
    }

    /**
     * The values run from 2034 to 2266 with no gaps and no repeats, which makes 2266 - 2034 + 1 =
     * 233 entries. As in styleable, the numbers are fixed at compile time in every reader, so
     * renumbering forces a rebuild of all of them.
     */
    public static final class style {
        /**
         * AlertDialogTheme (2034) and AlertDialog_AppCompat (2035) are unrelated constants that
         * only share a leading word. Underscores separate name segments, so AlertDialogTheme is
         * not part of the AlertDialog_ group.
         */
        public static final int AlertDialogTheme = 2034;
        public static final int AlertDialog_AppCompat = 2035;
        public static final int AlertDialog_AppCompat_Light = 2036;
        public static final int Animation_AppCompat_Dialog = 2037;
        public static final int Animation_AppCompat_DropDownUp = 2038;
        public static final int Animation_AppCompat_Tooltip = 2039;
        public static final int Animation_Design_BottomSheetDialog = 2040;
        public static final int AppBaseTheme = 2041;
        /**
         * AppTheme (2042) and AppTheme1 (2043) are distinct. Each starts its own underscore
         * family: AppTheme_Lobby and the others under AppTheme, and AppTheme1_NoActionBar and the
         * others under AppTheme1. Dropping or adding the "1" changes which value is read.
         */
        public static final int AppTheme = 2042;
        public static final int AppTheme1 = 2043;
        public static final int AppTheme1_NoActionBar = 2044;
        public static final int AppTheme1_Preference = 2045;
        public static final int AppTheme1_Preference_DialogPreference = 2046;
        public static final int AppTheme_AppBarOverlay = 2047;
        public static final int AppTheme_Dialog = 2048;
        /**
         * AppTheme_Lobby (2049) and its four longer names (2050 to 2053) are separate values. The
         * longer names get no number from the shorter one.
         */
        public static final int AppTheme_Lobby = 2049;
        public static final int AppTheme_Lobby_BorderlessButton = 2050;
        public static final int AppTheme_Lobby_ClearableEditText = 2051;
        public static final int AppTheme_Lobby_Drawer = 2052;
        public static final int AppTheme_Lobby_PopupMenu = 2053;
        public static final int AppTheme_LoginScreen = 2054;
        public static final int AppTheme_PopupOverlay = 2055;
        public static final int AppTheme_Settings = 2056;
        public static final int AppTheme_SplashScreen = 2057;
        public static final int Authenticating = 2058;
        public static final int Base_AlertDialog_AppCompat = 2059;
        public static final int Base_AlertDialog_AppCompat_Light = 2060;
        public static final int Base_Animation_AppCompat_Dialog = 2061;
        public static final int Base_Animation_AppCompat_DropDownUp = 2062;
        public static final int Base_Animation_AppCompat_Tooltip = 2063;
        /**
         * Base_CardView (2064) and CardView (2252) are separate entries, as are CardView_Dark
         * (2253) and CardView_Light (2254). The Base_ prefix makes a different constant, not an
         * alias.
         */
        public static final int Base_CardView = 2064;
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2065;
        public static final int Base_DialogWindowTitle_AppCompat = 2066;
        public static final int Base_TextAppearance_AppCompat = 2067;
        public static final int Base_TextAppearance_AppCompat_Body1 = 2068;
        public static final int Base_TextAppearance_AppCompat_Body2 = 2069;
        public static final int Base_TextAppearance_AppCompat_Button = 2070;
        public static final int Base_TextAppearance_AppCompat_Caption = 2071;
        public static final int Base_TextAppearance_AppCompat_Display1 = 2072;
        public static final int Base_TextAppearance_AppCompat_Display2 = 2073;
        public static final int Base_TextAppearance_AppCompat_Display3 = 2074;
        public static final int Base_TextAppearance_AppCompat_Display4 = 2075;
        public static final int Base_TextAppearance_AppCompat_Headline = 2076;
        public static final int Base_TextAppearance_AppCompat_Inverse = 2077;
        public static final int Base_TextAppearance_AppCompat_Large = 2078;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2079;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2080;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2081;
        public static final int Base_TextAppearance_AppCompat_Medium = 2082;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2083;
        public static final int Base_TextAppearance_AppCompat_Menu = 2084;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 2085;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2086;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2087;
        public static final int Base_TextAppearance_AppCompat_Small = 2088;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2089;
        public static final int Base_TextAppearance_AppCompat_Subhead = 2090;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2091;
        public static final int Base_TextAppearance_AppCompat_Title = 2092;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2093;
        public static final int Base_TextAppearance_AppCompat_Tooltip = 2094;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2095;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2096;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2097;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2098;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2099;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2100;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2101;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2102;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2103;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2104;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2105;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2106;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2107;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2108;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2109;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2110;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2111;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2112;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2113;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2114;
        public static final int Base_ThemeOverlay_AppCompat = 2115;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2116;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 2117;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2118;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2119;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2120;
        public static final int Base_ThemeOverlay_AppCompat_Light = 2121;
        public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 2122;
        public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 2123;
        public static final int Base_Theme_AppCompat = 2124;
        public static final int Base_Theme_AppCompat_CompactMenu = 2125;
        public static final int Base_Theme_AppCompat_Dialog = 2126;
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2127;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 2128;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2129;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2130;
        public static final int Base_Theme_AppCompat_Light = 2131;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2132;
        public static final int Base_Theme_AppCompat_Light_Dialog = 2133;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2134;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2135;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2136;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2137;
        public static final int Base_Theme_MaterialComponents = 2138;
        public static final int Base_Theme_MaterialComponents_Bridge = 2139;
        public static final int Base_Theme_MaterialComponents_CompactMenu = 2140;
        public static final int Base_Theme_MaterialComponents_Dialog = 2141;
        public static final int Base_Theme_MaterialComponents_DialogWhenLarge = 2142;
        public static final int Base_Theme_MaterialComponents_Dialog_Alert = 2143;
        public static final int Base_Theme_MaterialComponents_Dialog_FixedSize = 2144;
        public static final int Base_Theme_MaterialComponents_Dialog_MinWidth = 2145;
        public static final int Base_Theme_MaterialComponents_Light = 2146;
        public static final int Base_Theme_MaterialComponents_Light_Bridge = 2147;
        public static final int Base_Theme_MaterialComponents_Light_DarkActionBar = 2148;
        public static final int Base_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2149;
        public static final int Base_Theme_MaterialComponents_Light_Dialog = 2150;
        public static final int Base_Theme_MaterialComponents_Light_DialogWhenLarge = 2151;
        public static final int Base_Theme_MaterialComponents_Light_Dialog_Alert = 2152;
        public static final int Base_Theme_MaterialComponents_Light_Dialog_FixedSize = 2153;
        public static final int Base_Theme_MaterialComponents_Light_Dialog_MinWidth = 2154;
        /**
         * Names that differ only in the segment after Base_, such as
         * Base_V11_Theme_AppCompat_Dialog (2156) and Base_V21_Theme_AppCompat_Dialog (2171), each
         * hold their own value. Removing one leaves the others' numbers unchanged only if no later
         * entry is renumbered.
         */
        public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 2155;
        public static final int Base_V11_Theme_AppCompat_Dialog = 2156;
        public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2157;
        public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2158;
        public static final int Base_V12_Widget_AppCompat_EditText = 2159;
        public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog = 2160;
        public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog_Alert = 2161;
        public static final int Base_V14_Theme_MaterialComponents = 2162;
        public static final int Base_V14_Theme_MaterialComponents_Bridge = 2163;
        public static final int Base_V14_Theme_MaterialComponents_Dialog = 2164;
        public static final int Base_V14_Theme_MaterialComponents_Light = 2165;
        public static final int Base_V14_Theme_MaterialComponents_Light_Bridge = 2166;
        public static final int Base_V14_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2167;
        public static final int Base_V14_Theme_MaterialComponents_Light_Dialog = 2168;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2169;
        public static final int Base_V21_Theme_AppCompat = 2170;
        public static final int Base_V21_Theme_AppCompat_Dialog = 2171;
        public static final int Base_V21_Theme_AppCompat_Light = 2172;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2173;
        public static final int Base_V22_Theme_AppCompat = 2174;
        public static final int Base_V22_Theme_AppCompat_Light = 2175;
        public static final int Base_V23_Theme_AppCompat = 2176;
        public static final int Base_V23_Theme_AppCompat_Light = 2177;
        public static final int Base_V26_Theme_AppCompat = 2178;
        public static final int Base_V26_Theme_AppCompat_Light = 2179;
        public static final int Base_V26_Widget_AppCompat_Toolbar = 2180;
        public static final int Base_V28_Theme_AppCompat = 2181;
        public static final int Base_V28_Theme_AppCompat_Light = 2182;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2183;
        public static final int Base_V7_Theme_AppCompat = 2184;
        public static final int Base_V7_Theme_AppCompat_Dialog = 2185;
        public static final int Base_V7_Theme_AppCompat_Light = 2186;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2187;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2188;
        public static final int Base_V7_Widget_AppCompat_EditText = 2189;
        public static final int Base_V7_Widget_AppCompat_Toolbar = 2190;
        public static final int Base_Widget_AppCompat_ActionBar = 2191;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2192;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2193;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2194;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2195;
        public static final int Base_Widget_AppCompat_ActionButton = 2196;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2197;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2198;
        public static final int Base_Widget_AppCompat_ActionMode = 2199;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 2200;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2201;
        public static final int Base_Widget_AppCompat_Button = 2202;
        public static final int Base_Widget_AppCompat_ButtonBar = 2203;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2204;
        public static final int Base_Widget_AppCompat_Button_Borderless = 2205;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2206;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2207;
        public static final int Base_Widget_AppCompat_Button_Colored = 2208;
        public static final int Base_Widget_AppCompat_Button_Small = 2209;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2210;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2211;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2212;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2213;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2214;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2215;
        public static final int Base_Widget_AppCompat_EditText = 2216;
        public static final int Base_Widget_AppCompat_ImageButton = 2217;
        public static final int Base_Widget_AppCompat_Light_ActionBar = 2218;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2219;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2220;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2221;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2222;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2223;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = 2224;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2225;
        public static final int Base_Widget_AppCompat_ListMenuView = 2226;
        public static final int Base_Widget_AppCompat_ListPopupWindow = 2227;
        public static final int Base_Widget_AppCompat_ListView = 2228;
        public static final int Base_Widget_AppCompat_ListView_DropDown = 2229;
        public static final int Base_Widget_AppCompat_ListView_Menu = 2230;
        public static final int Base_Widget_AppCompat_PopupMenu = 2231;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2232;
        public static final int Base_Widget_AppCompat_PopupWindow = 2233;
        public static final int Base_Widget_AppCompat_ProgressBar = 2234;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2235;
        public static final int Base_Widget_AppCompat_RatingBar = 2236;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2237;
        public static final int Base_Widget_AppCompat_RatingBar_Small = 2238;
        public static final int Base_Widget_AppCompat_SearchView = 2239;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2240;
        public static final int Base_Widget_AppCompat_SeekBar = 2241;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2242;
        public static final int Base_Widget_AppCompat_Spinner = 2243;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = 2244;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2245;
        public static final int Base_Widget_AppCompat_Toolbar = 2246;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2247;
        public static final int Base_Widget_Design_TabLayout = 2248;
        public static final int Base_Widget_MaterialComponents_Chip = 2249;
        public static final int Base_Widget_MaterialComponents_TextInputEditText = 2250;
        public static final int Base_Widget_MaterialComponents_TextInputLayout = 2251;
        public static final int CardView = 2252;
        public static final int CardView_Dark = 2253;
        public static final int CardView_Light = 2254;
        public static final int ErrorTextAppearance = 2255;
        /**
         * Platform_AppCompat (2256) through Platform_V11_AppCompat_Light (2266) close this class.
         * The highest value here is 2266, well below the lowest styleable value of 3561.
         */
        public static final int Platform_AppCompat = 2256;
        public static final int Platform_AppCompat_Light = 2257;
        public static final int Platform_MaterialComponents = 2258;
        public static final int Platform_MaterialComponents_Dialog = 2259;
        public static final int Platform_MaterialComponents_Light = 2260;
        public static final int Platform_MaterialComponents_Light_Dialog = 2261;
        public static final int Platform_ThemeOverlay_AppCompat = 2262;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = 2263;
        public static final int Platform_ThemeOverlay_AppCompat_Light = 2264;
        public static final int Platform_V11_AppCompat = 2265;
        public static final int Platform_V11_AppCompat_Light = 2266;
    }
}
