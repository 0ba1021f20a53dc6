package com.twilio.video.app;

/**
 * Holds resource id constants.
 */
public final class R2 {
  /** Index constants for the styleable attribute groups. */
  public static final class styleable {
    /**
     * Each field here is a static final int set from a literal, so javac copies the number into
     * every class that reads it. Changing a value here does not reach callers that are already
     * compiled until they are rebuilt. The same property lets these names appear in switch case
     * labels and annotation arguments.
     */
    public static final int MaterialComponentsTheme_materialButtonStyle = 3221;

    public static final int MaterialComponentsTheme_materialCardViewStyle = 3222;

    public static final int MaterialComponentsTheme_navigationViewStyle = 3223;

    public static final int MaterialComponentsTheme_scrimBackground = 3224;

    public static final int MaterialComponentsTheme_snackbarButtonStyle = 3225;

    public static final int MaterialComponentsTheme_tabStyle = 3226;

    public static final int MaterialComponentsTheme_textAppearanceBody1 = 3227;

    public static final int MaterialComponentsTheme_textAppearanceBody2 = 3228;

    public static final int MaterialComponentsTheme_textAppearanceButton = 3229;

    public static final int MaterialComponentsTheme_textAppearanceCaption = 3230;

    public static final int MaterialComponentsTheme_textAppearanceHeadline1 = 3231;

    public static final int MaterialComponentsTheme_textAppearanceHeadline2 = 3232;

    public static final int MaterialComponentsTheme_textAppearanceHeadline3 = 3233;

    public static final int MaterialComponentsTheme_textAppearanceHeadline4 = 3234;

    public static final int MaterialComponentsTheme_textAppearanceHeadline5 = 3235;

    public static final int MaterialComponentsTheme_textAppearanceHeadline6 = 3236;

    public static final int MaterialComponentsTheme_textAppearanceOverline = 3237;

    public static final int MaterialComponentsTheme_textAppearanceSubtitle1 = 3238;

    public static final int MaterialComponentsTheme_textAppearanceSubtitle2 = 3239;

    public static final int MaterialComponentsTheme_textInputStyle = 3240;

    /**
     * The MenuGroup entries span 3241 to 3246, which is six values. MenuItem then starts at 3247,
     * right after the last MenuGroup entry.
     */
    public static final int MenuGroup_android_checkableBehavior = 3241;

    public static final int MenuGroup_android_enabled = 3242;

    public static final int MenuGroup_android_id = 3243;

    public static final int MenuGroup_android_menuCategory = 3244;

    public static final int MenuGroup_android_orderInCategory = 3245;

    public static final int MenuGroup_android_visible = 3246;

    /**
     * MenuItem covers 3247 to 3269, which is 23 entries. Code that tells a MenuItem field from a
     * MenuGroup field by range must use these exact bounds.
     */
    public static final int MenuItem_actionLayout = 3247;

    public static final int MenuItem_actionProviderClass = 3248;

    public static final int MenuItem_actionViewClass = 3249;

    public static final int MenuItem_alphabeticModifiers = 3250;

    public static final int MenuItem_android_alphabeticShortcut = 3251;

    public static final int MenuItem_android_checkable = 3252;

    public static final int MenuItem_android_checked = 3253;

    public static final int MenuItem_android_enabled = 3254;

    public static final int MenuItem_android_icon = 3255;

    public static final int MenuItem_android_id = 3256;

    public static final int MenuItem_android_menuCategory = 3257;

    public static final int MenuItem_android_numericShortcut = 3258;

    public static final int MenuItem_android_onClick = 3259;

    public static final int MenuItem_android_orderInCategory = 3260;

    public static final int MenuItem_android_title = 3261;

    public static final int MenuItem_android_titleCondensed = 3262;

    public static final int MenuItem_android_visible = 3263;

    public static final int MenuItem_contentDescription = 3264;

    public static final int MenuItem_iconTint = 3265;

    public static final int MenuItem_iconTintMode = 3266;

    public static final int MenuItem_numericModifiers = 3267;

    public static final int MenuItem_showAsAction = 3268;

    public static final int MenuItem_tooltipText = 3269;

    public static final int MenuView_android_headerBackground = 3270;

    public static final int MenuView_android_horizontalDivider = 3271;

    public static final int MenuView_android_itemBackground = 3272;

    public static final int MenuView_android_itemIconDisabledAlpha = 3273;

    public static final int MenuView_android_itemTextAppearance = 3274;

    public static final int MenuView_android_verticalDivider = 3275;

    public static final int MenuView_android_windowAnimationStyle = 3276;

    public static final int MenuView_preserveIconSpacing = 3277;

    public static final int MenuView_subMenuArrow = 3278;

    public static final int MultiSelectListPreference_android_entries = 3279;

    public static final int MultiSelectListPreference_android_entryValues = 3280;

    public static final int MultiSelectListPreference_entries = 3281;

    public static final int MultiSelectListPreference_entryValues = 3282;

    public static final int NavigationView_android_background = 3283;

    public static final int NavigationView_android_fitsSystemWindows = 3284;

    public static final int NavigationView_android_maxWidth = 3285;

    public static final int NavigationView_elevation = 3286;

    public static final int NavigationView_headerLayout = 3287;

    public static final int NavigationView_itemBackground = 3288;

    public static final int NavigationView_itemHorizontalPadding = 3289;

    public static final int NavigationView_itemIconPadding = 3290;

    public static final int NavigationView_itemIconTint = 3291;

    public static final int NavigationView_itemTextAppearance = 3292;

    public static final int NavigationView_itemTextColor = 3293;

    public static final int NavigationView_menu = 3294;

    /**
     * The ParticipantView entries (3295 to 3299) follow the same Group_attribute naming as the
     * rest. They sit in the alphabetical run between NavigationView and PopupWindow.
     */
    public static final int ParticipantView_identity = 3295;

    public static final int ParticipantView_mirror = 3296;

    public static final int ParticipantView_overlaySurface = 3297;

    public static final int ParticipantView_state = 3298;

    public static final int ParticipantView_type = 3299;

    public static final int PopupWindow_android_popupAnimationStyle = 3300;

    public static final int PopupWindow_android_popupBackground = 3301;

    public static final int PopupWindow_overlapAnchor = 3302;

    public static final int PopupWindowBackgroundState_state_above_anchor = 3303;

    /**
     * An android_-prefixed name and its plain twin are separate constants with different values.
     * For example, Preference_android_icon is 3310 and Preference_icon is 3326, so the two must
     * not be used in place of each other.
     */
    public static final int Preference_allowDividerAbove = 3304;

    public static final int Preference_allowDividerBelow = 3305;

    public static final int Preference_android_defaultValue = 3306;

    public static final int Preference_android_dependency = 3307;

    public static final int Preference_android_enabled = 3308;

    public static final int Preference_android_fragment = 3309;

    public static final int Preference_android_icon = 3310;

    public static final int Preference_android_iconSpaceReserved = 3311;

    public static final int Preference_android_key = 3312;

    public static final int Preference_android_layout = 3313;

    public static final int Preference_android_order = 3314;

    public static final int Preference_android_persistent = 3315;

    public static final int Preference_android_selectable = 3316;

    public static final int Preference_android_shouldDisableView = 3317;

    public static final int Preference_android_singleLineTitle = 3318;

    public static final int Preference_android_summary = 3319;

    public static final int Preference_android_title = 3320;

    public static final int Preference_android_widgetLayout = 3321;

    /**
     * The unprefixed Preference_ names start here at 3322, 16 past Preference_android_defaultValue
     * at 3306. Most of them mirror an android_ entry but carry their own number.
     */
    public static final int Preference_defaultValue = 3322;

    public static final int Preference_dependency = 3323;

    public static final int Preference_enabled = 3324;

    public static final int Preference_fragment = 3325;

    public static final int Preference_icon = 3326;

    public static final int Preference_iconSpaceReserved = 3327;

    public static final int Preference_isPreferenceVisible = 3328;

    public static final int Preference_key = 3329;

    public static final int Preference_layout = 3330;

    public static final int Preference_order = 3331;

    public static final int Preference_persistent = 3332;

    public static final int Preference_selectable = 3333;

    public static final int Preference_shouldDisableView = 3334;

    public static final int Preference_singleLineTitle = 3335;

    public static final int Preference_summary = 3336;

    public static final int Preference_title = 3337;

    public static final int Preference_widgetLayout = 3338;

    /**
     * The PreferenceFragment group holds four entries at 3339 to 3342. PreferenceFragmentCompat
     * repeats the same four attribute names at 3343 to 3346, which is exactly 4 higher each.
     */
    public static final int PreferenceFragment_allowDividerAfterLastItem = 3339;

    public static final int PreferenceFragment_android_divider = 3340;

    public static final int PreferenceFragment_android_dividerHeight = 3341;

    public static final int PreferenceFragment_android_layout = 3342;

    /**
     * These share attribute names with the PreferenceFragment entries just above, but the numbers
     * differ. PreferenceFragmentCompat_android_layout is 3346, while
     * PreferenceFragment_android_layout is 3342.
     */
    public static final int PreferenceFragmentCompat_allowDividerAfterLastItem = 3343;

    public static final int PreferenceFragmentCompat_android_divider = 3344;

    public static final int PreferenceFragmentCompat_android_dividerHeight = 3345;

    public static final int PreferenceFragmentCompat_android_layout = 3346;

    public static final int PreferenceGroup_android_orderingFromXml = 3347;

    public static final int PreferenceGroup_initialExpandedChildrenCount = 3348;

    public static final int PreferenceGroup_orderingFromXml = 3349;

    public static final int PreferenceImageView_android_maxHeight = 3350;

    public static final int PreferenceImageView_android_maxWidth = 3351;

    public static final int PreferenceImageView_maxHeight = 3352;

    public static final int PreferenceImageView_maxWidth = 3353;

    public static final int PreferenceTheme_checkBoxPreferenceStyle = 3354;

    public static final int PreferenceTheme_dialogPreferenceStyle = 3355;

    public static final int PreferenceTheme_dropdownPreferenceStyle = 3356;

    public static final int PreferenceTheme_editTextPreferenceStyle = 3357;

    public static final int PreferenceTheme_preferenceActivityStyle = 3358;

    public static final int PreferenceTheme_preferenceCategoryStyle = 3359;

    public static final int PreferenceTheme_preferenceFragmentCompatStyle = 3360;

    public static final int PreferenceTheme_preferenceFragmentListStyle = 3361;

    public static final int PreferenceTheme_preferenceFragmentPaddingSide = 3362;

    public static final int PreferenceTheme_preferenceFragmentStyle = 3363;

    public static final int PreferenceTheme_preferenceHeaderPanelStyle = 3364;

    public static final int PreferenceTheme_preferenceInformationStyle = 3365;

    public static final int PreferenceTheme_preferenceLayoutChild = 3366;

    public static final int PreferenceTheme_preferenceListStyle = 3367;

    public static final int PreferenceTheme_preferencePanelStyle = 3368;

    public static final int PreferenceTheme_preferenceScreenStyle = 3369;

    public static final int PreferenceTheme_preferenceStyle = 3370;

    public static final int PreferenceTheme_preferenceTheme = 3371;

    public static final int PreferenceTheme_ringtonePreferenceStyle = 3372;

    public static final int PreferenceTheme_seekBarPreferenceStyle = 3373;

    public static final int PreferenceTheme_switchPreferenceCompatStyle = 3374;

    public static final int PreferenceTheme_switchPreferenceStyle = 3375;

    public static final int PreferenceTheme_yesNoPreferenceStyle = 3376;

    /**
     * The RangeBar group spans 3377 to 3396, which is 20 entries.
     */
    public static final int RangeBar_barWeight = 3377;

    public static final int RangeBar_connectingLineColor = 3378;

    public static final int RangeBar_connectingLineWeight = 3379;

    public static final int RangeBar_pinColor = 3380;

    public static final int RangeBar_pinMaxFont = 3381;

    public static final int RangeBar_pinMinFont = 3382;

    public static final int RangeBar_pinPadding = 3383;

    public static final int RangeBar_pinRadius = 3384;

    public static final int RangeBar_rangeBar = 3385;

    public static final int RangeBar_rangeBarColor = 3386;

    public static final int RangeBar_rangeBarPaddingBottom = 3387;

    public static final int RangeBar_selectorColor = 3388;

    public static final int RangeBar_selectorSize = 3389;

    public static final int RangeBar_temporaryPins = 3390;

    public static final int RangeBar_textColor = 3391;

    public static final int RangeBar_tickColor = 3392;

    public static final int RangeBar_tickEnd = 3393;

    public static final int RangeBar_tickHeight = 3394;

    public static final int RangeBar_tickInterval = 3395;

    public static final int RangeBar_tickStart = 3396;

    /**
     * RangeBarPreference has its own pinRadius at 3401, distinct from RangeBar_pinRadius at 3384.
     * The group prefix, not the attribute name, decides which number applies.
     */
    public static final int RangeBarPreference_endKey = 3397;

    public static final int RangeBarPreference_endTick = 3398;

    public static final int RangeBarPreference_entries = 3399;

    public static final int RangeBarPreference_height = 3400;

    public static final int RangeBarPreference_pinRadius = 3401;

    public static final int RangeBarPreference_startKey = 3402;

    public static final int RangeBarPreference_startTick = 3403;

    public static final int RecycleListView_paddingBottomNoButtons = 3404;

    public static final int RecycleListView_paddingTopNoTitle = 3405;

    public static final int RecyclerView_android_descendantFocusability = 3406;

    public static final int RecyclerView_android_orientation = 3407;

    public static final int RecyclerView_fastScrollEnabled = 3408;

    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3409;

    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 3410;

    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 3411;

    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 3412;

    public static final int RecyclerView_layoutManager = 3413;

    public static final int RecyclerView_reverseLayout = 3414;

    public static final int RecyclerView_spanCount = 3415;

    public static final int RecyclerView_stackFromEnd = 3416;

    public static final int ScrimInsetsFrameLayout_insetForeground = 3417;

    public static final int ScrollingViewBehavior_Layout_behavior_overlapTop = 3418;

    public static final int SearchView_android_focusable = 3419;

    public static final int SearchView_android_imeOptions = 3420;

    public static final int SearchView_android_inputType = 3421;

    public static final int SearchView_android_maxWidth = 3422;

    public static final int SearchView_closeIcon = 3423;

    public static final int SearchView_commitIcon = 3424;

    public static final int SearchView_defaultQueryHint = 3425;

    public static final int SearchView_goIcon = 3426;

    public static final int SearchView_iconifiedByDefault = 3427;

    public static final int SearchView_layout = 3428;

    public static final int SearchView_queryBackground = 3429;

    public static final int SearchView_queryHint = 3430;

    public static final int SearchView_searchHintIcon = 3431;

    public static final int SearchView_searchIcon = 3432;

    public static final int SearchView_submitBackground = 3433;

    public static final int SearchView_suggestionRowLayout = 3434;

    public static final int SearchView_voiceIcon = 3435;

    /**
     * SeekBarPreference_min (3439) has no android_ twin in this group, while android_max (3438)
     * has no plain twin. The two names are not a matched pair.
     */
    public static final int SeekBarPreference_adjustable = 3436;

    public static final int SeekBarPreference_android_layout = 3437;

    public static final int SeekBarPreference_android_max = 3438;

    public static final int SeekBarPreference_min = 3439;

    public static final int SeekBarPreference_seekBarIncrement = 3440;

    public static final int SeekBarPreference_showSeekBarValue = 3441;

    public static final int SignInButton_buttonSize = 3442;

    public static final int SignInButton_colorScheme = 3443;

    public static final int SignInButton_scopeUris = 3444;

    public static final int Snackbar_snackbarButtonStyle = 3445;

    public static final int Snackbar_snackbarStyle = 3446;

    public static final int SnackbarLayout_android_maxWidth = 3447;

    public static final int SnackbarLayout_elevation = 3448;

    public static final int SnackbarLayout_maxActionInlineWidth = 3449;

    public static final int Spinner_android_dropDownWidth = 3450;

    public static final int Spinner_android_entries = 3451;

    public static final int Spinner_android_popupBackground = 3452;

    public static final int Spinner_android_prompt = 3453;

    public static final int Spinner_popupTheme = 3454;

    public static final int StateListDrawable_android_constantSize = 3455;

    public static final int StateListDrawable_android_dither = 3456;

    public static final int StateListDrawable_android_enterFadeDuration = 3457;

    public static final int StateListDrawable_android_exitFadeDuration = 3458;

    public static final int StateListDrawable_android_variablePadding = 3459;

    public static final int StateListDrawable_android_visible = 3460;

    public static final int StateListDrawableItem_android_drawable = 3461;

    public static final int SwitchCompat_android_textOff = 3462;

    public static final int SwitchCompat_android_textOn = 3463;

    public static final int SwitchCompat_android_thumb = 3464;

    public static final int SwitchCompat_showText = 3465;

    public static final int SwitchCompat_splitTrack = 3466;

    public static final int SwitchCompat_switchMinWidth = 3467;

    public static final int SwitchCompat_switchPadding = 3468;

    public static final int SwitchCompat_switchTextAppearance = 3469;

    public static final int SwitchCompat_thumbTextPadding = 3470;

    public static final int SwitchCompat_thumbTint = 3471;

    public static final int SwitchCompat_thumbTintMode = 3472;

    public static final int SwitchCompat_track = 3473;

    public static final int SwitchCompat_trackTint = 3474;

    public static final int SwitchCompat_trackTintMode = 3475;

    /**
     * The SwitchPreference group holds ten entries, 3476 to 3485: five android_ names followed by
     * their five plain twins.
     */
    public static final int SwitchPreference_android_disableDependentsState = 3476;

    public static final int SwitchPreference_android_summaryOff = 3477;

    public static final int SwitchPreference_android_summaryOn = 3478;

    public static final int SwitchPreference_android_switchTextOff = 3479;

    public static final int SwitchPreference_android_switchTextOn = 3480;

    public static final int SwitchPreference_disableDependentsState = 3481;

    public static final int SwitchPreference_summaryOff = 3482;

    public static final int SwitchPreference_summaryOn = 3483;

    public static final int SwitchPreference_switchTextOff = 3484;

    public static final int SwitchPreference_switchTextOn = 3485;

    /**
     * SwitchPreferenceCompat repeats the SwitchPreference names with each value exactly 10 higher.
     * For example, SwitchPreference_summaryOn is 3483 and SwitchPreferenceCompat_summaryOn is
     * 3493.
     */
    public static final int SwitchPreferenceCompat_android_disableDependentsState = 3486;

    public static final int SwitchPreferenceCompat_android_summaryOff = 3487;

    public static final int SwitchPreferenceCompat_android_summaryOn = 3488;

    public static final int SwitchPreferenceCompat_android_switchTextOff = 3489;

    public static final int SwitchPreferenceCompat_android_switchTextOn = 3490;

    public static final int SwitchPreferenceCompat_disableDependentsState = 3491;

    public static final int SwitchPreferenceCompat_summaryOff = 3492;

    public static final int SwitchPreferenceCompat_summaryOn = 3493;

    public static final int SwitchPreferenceCompat_switchTextOff = 3494;

    public static final int SwitchPreferenceCompat_switchTextOn = 3495;

    public static final int TabItem_android_icon = 3496;

    public static final int TabItem_android_layout = 3497;

    public static final int TabItem_android_text = 3498;

    public static final int TabLayout_tabBackground = 3499;

    public static final int TabLayout_tabContentStart = 3500;

    public static final int TabLayout_tabGravity = 3501;

    public static final int TabLayout_tabIconTint = 3502;

    public static final int TabLayout_tabIconTintMode = 3503;

    public static final int TabLayout_tabIndicator = 3504;

    public static final int TabLayout_tabIndicatorAnimationDuration = 3505;

    public static final int TabLayout_tabIndicatorColor = 3506;

    public static final int TabLayout_tabIndicatorFullWidth = 3507;

    public static final int TabLayout_tabIndicatorGravity = 3508;

    public static final int TabLayout_tabIndicatorHeight = 3509;

    public static final int TabLayout_tabInlineLabel = 3510;

    public static final int TabLayout_tabMaxWidth = 3511;

    public static final int TabLayout_tabMinWidth = 3512;

    public static final int TabLayout_tabMode = 3513;

    public static final int TabLayout_tabPadding = 3514;

    public static final int TabLayout_tabPaddingBottom = 3515;

    public static final int TabLayout_tabPaddingEnd = 3516;

    public static final int TabLayout_tabPaddingStart = 3517;

    public static final int TabLayout_tabPaddingTop = 3518;

    public static final int TabLayout_tabRippleColor = 3519;

    public static final int TabLayout_tabSelectedTextColor = 3520;

    public static final int TabLayout_tabTextAppearance = 3521;

    public static final int TabLayout_tabTextColor = 3522;

    public static final int TabLayout_tabUnboundedRipple = 3523;

    /**
     * The android_ TextAppearance entries take 3524 to 3534. Only fontFamily also has a plain
     * twin, at 3535.
     */
    public static final int TextAppearance_android_fontFamily = 3524;

    public static final int TextAppearance_android_shadowColor = 3525;

    public static final int TextAppearance_android_shadowDx = 3526;

    public static final int TextAppearance_android_shadowDy = 3527;

    public static final int TextAppearance_android_shadowRadius = 3528;

    public static final int TextAppearance_android_textColor = 3529;

    public static final int TextAppearance_android_textColorHint = 3530;

    public static final int TextAppearance_android_textColorLink = 3531;

    public static final int TextAppearance_android_textSize = 3532;

    public static final int TextAppearance_android_textStyle = 3533;

    public static final int TextAppearance_android_typeface = 3534;

    public static final int TextAppearance_fontFamily = 3535;

    public static final int TextAppearance_textAllCaps = 3536;

    /**
     * TextInputLayout starts at 3537 and runs through the last field of the class.
     */
    public static final int TextInputLayout_android_hint = 3537;

    public static final int TextInputLayout_android_textColorHint = 3538;

    public static final int TextInputLayout_boxBackgroundColor = 3539;

    public static final int TextInputLayout_boxBackgroundMode = 3540;

    public static final int TextInputLayout_boxCollapsedPaddingTop = 3541;

    public static final int TextInputLayout_boxCornerRadiusBottomEnd = 3542;

    public static final int TextInputLayout_boxCornerRadiusBottomStart = 3543;

    public static final int TextInputLayout_boxCornerRadiusTopEnd = 3544;

    public static final int TextInputLayout_boxCornerRadiusTopStart = 3545;

    public static final int TextInputLayout_boxStrokeColor = 3546;

    public static final int TextInputLayout_boxStrokeWidth = 3547;

    public static final int TextInputLayout_counterEnabled = 3548;

    public static final int TextInputLayout_counterMaxLength = 3549;

    public static final int TextInputLayout_counterOverflowTextAppearance = 3550;

    public static final int TextInputLayout_counterTextAppearance = 3551;

    public static final int TextInputLayout_errorEnabled = 3552;

    public static final int TextInputLayout_errorTextAppearance = 3553;

    public static final int TextInputLayout_helperText = 3554;

    public static final int TextInputLayout_helperTextEnabled = 3555;

    public static final int TextInputLayout_helperTextTextAppearance = 3556;

    public static final int TextInputLayout_hintAnimationEnabled = 3557;

    public static final int TextInputLayout_hintEnabled = 3558;

    public static final int TextInputLayout_hintTextAppearance = 3559;

    /**
     * This is the highest value in the class, 3560. A new field placed after it in name order
     * would take the next number only if the gapless run is kept.
     */
    public static final int TextInputLayout_passwordToggleContentDescription = 3560;

  }
}
