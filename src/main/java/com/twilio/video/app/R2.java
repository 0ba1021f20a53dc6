/*
 * Supplies named int constants, split by resource kind into the nested classes styleable, style,
 * string, anim, array and attr, with no methods and no mutable state. Every field is a static
 * final int set from a literal, so Java treats each as a constant expression: it may serve as a
 * switch case label or an annotation value, and a class that reads one keeps the literal itself,
 * seeing a new value only once that class is recompiled. Values rise by one per declaration within
 * each nested class, with a single jump inside style. The classes use ranges that do not overlap:
 * anim 1–25, array 26–38, attr 303–672, string 1791–2033, style 2034–2266 and 2548–2615, styleable
 * 3221–3612.
 */
package com.twilio.video.app;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

/**
 * Holds resource id constants.
 */
public final class R2 {
  /** Index constants for the styleable attribute groups. */
  public static final class styleable {
    /**
     * The styleable constants carry no resource-type annotation, so the compiler and lint see them
     * as plain ints. Their values climb by one per declaration, from 3221 at this first entry to
     * 3612 at the last entry of the class. The MaterialComponentsTheme names take 3221 to 3240.
     * Matching attr names have unrelated values, for example attr.materialButtonStyle is 424 while
     * this constant is 3221, so the two cannot stand in for each other.
     */
    public static final int MaterialComponentsTheme_materialButtonStyle = 3221;

    public static final int MaterialComponentsTheme_materialCardViewStyle = 3222;

    public static final int MaterialComponentsTheme_navigationViewStyle = 3223;

    public static final int MaterialComponentsTheme_scrimBackground = 3224;

    public static final int MaterialComponentsTheme_snackbarButtonStyle = 3225;

    public static final int MaterialComponentsTheme_tabStyle = 3226;

    /**
     * The textAppearance run spans 3227 (Body1) to 3239 (Subtitle2). The attr constants with the
     * same suffixes span 591 to 611, and the Headline and Overline entries sit between the Caption
     * and Subtitle entries in both classes.
     */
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
     * MenuGroup names occupy six consecutive values, 3241 to 3246. MenuGroup_android_id is 3243,
     * while MenuItem_android_id is 3256 and ViewStubCompat_android_id is 3610, so the group prefix
     * decides the number even when the suffix is the same.
     */
    public static final int MenuGroup_android_checkableBehavior = 3241;

    public static final int MenuGroup_android_enabled = 3242;

    public static final int MenuGroup_android_id = 3243;

    public static final int MenuGroup_android_menuCategory = 3244;

    public static final int MenuGroup_android_orderInCategory = 3245;

    public static final int MenuGroup_android_visible = 3246;

    /**
     * MenuItem names span 23 values, 3247 to 3269. The android_-prefixed entries, 3251 to 3263,
     * are placed between alphabeticModifiers at 3250 and contentDescription at 3264 rather than
     * grouped at one end.
     */
    public static final int MenuItem_actionLayout = 3247;

    public static final int MenuItem_actionProviderClass = 3248;

    public static final int MenuItem_actionViewClass = 3249;

    public static final int MenuItem_alphabeticModifiers = 3250;

    /**
     * MenuItem_android_alphabeticShortcut and MenuItem_alphabeticModifiers are separate constants,
     * 3251 and 3250. A lookup keyed on one never matches the other.
     */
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

    /**
     * MenuItem_iconTint is 3265, but attr.iconTint is 317, so an attr id cannot be used in place
     * of this styleable id or the reverse.
     */
    public static final int MenuItem_iconTint = 3265;

    public static final int MenuItem_iconTintMode = 3266;

    public static final int MenuItem_numericModifiers = 3267;

    public static final int MenuItem_showAsAction = 3268;

    public static final int MenuItem_tooltipText = 3269;

    /**
     * MenuView names run 3270 to 3278. The seven android_ entries come first, and
     * preserveIconSpacing and subMenuArrow follow at 3277 and 3278.
     */
    public static final int MenuView_android_headerBackground = 3270;

    public static final int MenuView_android_horizontalDivider = 3271;

    public static final int MenuView_android_itemBackground = 3272;

    public static final int MenuView_android_itemIconDisabledAlpha = 3273;

    public static final int MenuView_android_itemTextAppearance = 3274;

    public static final int MenuView_android_verticalDivider = 3275;

    public static final int MenuView_android_windowAnimationStyle = 3276;

    public static final int MenuView_preserveIconSpacing = 3277;

    public static final int MenuView_subMenuArrow = 3278;

    /**
     * MultiSelectListPreference has both prefixed and plain forms of the same two names:
     * android_entries 3279 and android_entryValues 3280, then entries 3281 and entryValues 3282.
     * Each form has its own value, two apart from its twin.
     */
    public static final int MultiSelectListPreference_android_entries = 3279;

    public static final int MultiSelectListPreference_android_entryValues = 3280;

    public static final int MultiSelectListPreference_entries = 3281;

    public static final int MultiSelectListPreference_entryValues = 3282;

    /**
     * NavigationView names run 3283 to 3294, twelve values. NavigationView_android_maxWidth is
     * 3285, while PreferenceImageView_android_maxWidth is 3351, SearchView_android_maxWidth is
     * 3422 and attr.maxWidth is 430.
     */
    public static final int NavigationView_android_background = 3283;

    public static final int NavigationView_android_fitsSystemWindows = 3284;

    public static final int NavigationView_android_maxWidth = 3285;

    public static final int NavigationView_elevation = 3286;

    public static final int NavigationView_headerLayout = 3287;

    /**
     * NavigationView_itemBackground is 3288 and MenuView_android_itemBackground is 3272, while
     * attr.itemBackground is 330; all three are distinct ints.
     */
    public static final int NavigationView_itemBackground = 3288;

    public static final int NavigationView_itemHorizontalPadding = 3289;

    public static final int NavigationView_itemIconPadding = 3290;

    public static final int NavigationView_itemIconTint = 3291;

    public static final int NavigationView_itemTextAppearance = 3292;

    public static final int NavigationView_itemTextColor = 3293;

    public static final int NavigationView_menu = 3294;

    /**
     * The ParticipantView names take 3295 to 3299. Their attr counterparts have unrelated numbers:
     * identity 320, mirror 434, overlaySurface 445, state 535, type 657.
     */
    public static final int ParticipantView_identity = 3295;

    public static final int ParticipantView_mirror = 3296;

    public static final int ParticipantView_overlaySurface = 3297;

    public static final int ParticipantView_state = 3298;

    public static final int ParticipantView_type = 3299;

    /**
     * PopupWindow takes 3300 to 3302. PopupWindowBackgroundState follows at 3303, its only entry
     * here, so names that share a leading prefix still form separate groups with separate values.
     */
    public static final int PopupWindow_android_popupAnimationStyle = 3300;

    public static final int PopupWindow_android_popupBackground = 3301;

    public static final int PopupWindow_overlapAnchor = 3302;

    public static final int PopupWindowBackgroundState_state_above_anchor = 3303;

    /**
     * Preference names span 35 values, 3304 to 3338. allowDividerAbove and allowDividerBelow lead
     * at 3304 and 3305, the android_ forms follow at 3306 to 3321, and the plain forms take 3322
     * to 3338.
     */
    public static final int Preference_allowDividerAbove = 3304;

    public static final int Preference_allowDividerBelow = 3305;

    /**
     * There is no fixed offset between a prefixed name and its plain twin.
     * Preference_android_defaultValue is 3306 and Preference_defaultValue is 3322, a gap of 16.
     * Preference_android_key is 3312 and Preference_key is 3329, a gap of 17, because the plain
     * list also holds isPreferenceVisible at 3328, which has no android_ twin.
     */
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

    public static final int Preference_defaultValue = 3322;

    public static final int Preference_dependency = 3323;

    public static final int Preference_enabled = 3324;

    public static final int Preference_fragment = 3325;

    public static final int Preference_icon = 3326;

    public static final int Preference_iconSpaceReserved = 3327;

    /**
     * isPreferenceVisible, 3328, is the one plain Preference name with no prefixed twin in this
     * group. Every plain name after it is therefore 17 above its twin rather than 16.
     */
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
     * PreferenceFragment takes 3339 to 3342 and PreferenceFragmentCompat 3343 to 3346. The two
     * groups list the same four suffixes in the same order, so each Compat entry is four above its
     * counterpart, for example android_divider 3340 and 3344.
     */
    public static final int PreferenceFragment_allowDividerAfterLastItem = 3339;

    public static final int PreferenceFragment_android_divider = 3340;

    public static final int PreferenceFragment_android_dividerHeight = 3341;

    public static final int PreferenceFragment_android_layout = 3342;

    public static final int PreferenceFragmentCompat_allowDividerAfterLastItem = 3343;

    public static final int PreferenceFragmentCompat_android_divider = 3344;

    public static final int PreferenceFragmentCompat_android_dividerHeight = 3345;

    public static final int PreferenceFragmentCompat_android_layout = 3346;

    /**
     * PreferenceGroup takes 3347 to 3349. The prefixed android_orderingFromXml at 3347 and the
     * plain orderingFromXml at 3349 are separated by initialExpandedChildrenCount at 3348.
     */
    public static final int PreferenceGroup_android_orderingFromXml = 3347;

    public static final int PreferenceGroup_initialExpandedChildrenCount = 3348;

    public static final int PreferenceGroup_orderingFromXml = 3349;

    /**
     * PreferenceImageView takes 3350 to 3353: android_maxHeight and android_maxWidth first, then
     * the plain maxHeight and maxWidth. attr.maxHeight is 428 and attr.maxWidth is 430, neither
     * near these.
     */
    public static final int PreferenceImageView_android_maxHeight = 3350;

    public static final int PreferenceImageView_android_maxWidth = 3351;

    public static final int PreferenceImageView_maxHeight = 3352;

    public static final int PreferenceImageView_maxWidth = 3353;

    /**
     * PreferenceTheme spans 23 values, 3354 to 3376. Each suffix also exists as an attr constant
     * in the 468 to 506 range, and some lie outside that range, such as checkBoxPreferenceStyle.
     * For example attr.preferenceStyle is 480 while PreferenceTheme_preferenceStyle is 3370.
     */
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
     * RangeBar names span 20 values, 3377 to 3396. The pin entries are 3380 to 3384 and the tick
     * entries 3392 to 3396, matching the attr runs pinColor 459 to pinRadius 463 and tickColor 623
     * to tickStart 630 in name only.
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
     * RangeBarPreference takes 3397 to 3403. Its pinRadius at 3401 is a different int from
     * RangeBar_pinRadius at 3384 and attr.pinRadius at 463.
     */
    public static final int RangeBarPreference_endKey = 3397;

    public static final int RangeBarPreference_endTick = 3398;

    public static final int RangeBarPreference_entries = 3399;

    public static final int RangeBarPreference_height = 3400;

    public static final int RangeBarPreference_pinRadius = 3401;

    public static final int RangeBarPreference_startKey = 3402;

    public static final int RangeBarPreference_startTick = 3403;

    /**
     * RecycleListView takes 3404 and 3405, just before RecyclerView, which starts at 3406.
     */
    public static final int RecycleListView_paddingBottomNoButtons = 3404;

    public static final int RecycleListView_paddingTopNoTitle = 3405;

    /**
     * RecyclerView spans eleven values, 3406 to 3416. The four fastScroll drawables are 3409 to
     * 3412, listed horizontal before vertical and thumb before track.
     */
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

    /**
     * ScrimInsetsFrameLayout and ScrollingViewBehavior_Layout each contribute a single entry, 3417
     * and 3418.
     */
    public static final int ScrimInsetsFrameLayout_insetForeground = 3417;

    public static final int ScrollingViewBehavior_Layout_behavior_overlapTop = 3418;

    /**
     * SearchView spans 17 values, 3419 to 3435. The four android_ entries take 3419 to 3422, and
     * the plain names follow from closeIcon at 3423 to voiceIcon at 3435.
     */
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
     * SeekBarPreference takes 3436 to 3441. SeekBarPreference_android_max is 3438 and
     * SeekBarPreference_min is 3439, while attr.min is 433.
     */
    public static final int SeekBarPreference_adjustable = 3436;

    public static final int SeekBarPreference_android_layout = 3437;

    public static final int SeekBarPreference_android_max = 3438;

    public static final int SeekBarPreference_min = 3439;

    public static final int SeekBarPreference_seekBarIncrement = 3440;

    public static final int SeekBarPreference_showSeekBarValue = 3441;

    /**
     * SignInButton takes 3442 to 3444. attr.scopeUris, 498, has the same suffix as the 3444 entry
     * but a different value.
     */
    public static final int SignInButton_buttonSize = 3442;

    public static final int SignInButton_colorScheme = 3443;

    public static final int SignInButton_scopeUris = 3444;

    /**
     * Snackbar takes 3445 and 3446 and SnackbarLayout 3447 to 3449. Snackbar_snackbarButtonStyle
     * at 3445 and MaterialComponentsTheme_snackbarButtonStyle at 3225 are distinct, and
     * attr.snackbarButtonStyle is 524.
     */
    public static final int Snackbar_snackbarButtonStyle = 3445;

    public static final int Snackbar_snackbarStyle = 3446;

    public static final int SnackbarLayout_android_maxWidth = 3447;

    public static final int SnackbarLayout_elevation = 3448;

    public static final int SnackbarLayout_maxActionInlineWidth = 3449;

    /**
     * Spinner takes 3450 to 3454, four android_ entries followed by popupTheme. Toolbar_popupTheme
     * is 3584 and attr.popupTheme is 465.
     */
    public static final int Spinner_android_dropDownWidth = 3450;

    public static final int Spinner_android_entries = 3451;

    public static final int Spinner_android_popupBackground = 3452;

    public static final int Spinner_android_prompt = 3453;

    public static final int Spinner_popupTheme = 3454;

    /**
     * StateListDrawable takes 3455 to 3460, all prefixed. StateListDrawableItem follows with one
     * entry at 3461.
     */
    public static final int StateListDrawable_android_constantSize = 3455;

    public static final int StateListDrawable_android_dither = 3456;

    public static final int StateListDrawable_android_enterFadeDuration = 3457;

    public static final int StateListDrawable_android_exitFadeDuration = 3458;

    public static final int StateListDrawable_android_variablePadding = 3459;

    public static final int StateListDrawable_android_visible = 3460;

    public static final int StateListDrawableItem_android_drawable = 3461;

    /**
     * SwitchCompat spans 14 values, 3462 to 3475. Its three android_ entries come first, and the
     * plain names run from showText at 3465 to trackTintMode at 3475.
     */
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
     * SwitchPreference takes 3476 to 3485: five android_ entries, then the same five suffixes
     * unprefixed. That gives a constant gap of 5, for example android_summaryOn 3478 and summaryOn
     * 3483.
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
     * SwitchPreferenceCompat repeats SwitchPreference's ten suffixes at 3486 to 3495, so each is
     * exactly 10 above its SwitchPreference counterpart: SwitchPreference_summaryOn is 3483 and
     * SwitchPreferenceCompat_summaryOn is 3493.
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

    /**
     * TabItem takes 3496 to 3498. TabLayout follows with 25 values, 3499 to 3523, from
     * tabBackground to tabUnboundedRipple.
     */
    public static final int TabItem_android_icon = 3496;

    public static final int TabItem_android_layout = 3497;

    public static final int TabItem_android_text = 3498;

    /**
     * TabLayout_tabBackground is 3499 while attr.tabBackground is 563. The tab names keep the same
     * relative order in both classes, but the two numberings are unrelated.
     */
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
     * TextAppearance spans 13 values, 3524 to 3536: eleven android_ entries, then fontFamily at
     * 3535 and textAllCaps at 3536. TextAppearance_android_fontFamily is 3524 and
     * TextAppearance_fontFamily is 3535, eleven apart.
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
     * TextInputLayout spans 28 values, 3537 to 3564, and continues past the blank gap below. Its
     * box entries take 3539 to 3547 and its hint entries 3557 to 3559. attr.hintEnabled is 305,
     * unrelated to TextInputLayout_hintEnabled at 3558.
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

    public static final int TextInputLayout_passwordToggleContentDescription = 3560;

    

        /**
         * The TextInputLayout run resumes at 3561 right after 3560; the change in indentation has
         * no effect on the values. The passwordToggle entries span 3560 to 3564, while
         * attr.passwordToggleContentDescription through passwordToggleTintMode span 453 to 457.
         */
        public static final int TextInputLayout_passwordToggleDrawable = 3561;
        public static final int TextInputLayout_passwordToggleEnabled = 3562;
        public static final int TextInputLayout_passwordToggleTint = 3563;
        public static final int TextInputLayout_passwordToggleTintMode = 3564;
        /**
         * ThemeEnforcement takes 3565 to 3567. Its android_textAppearance at 3565 is separate from
         * the TextAppearance group, which starts at 3524.
         */
        public static final int ThemeEnforcement_android_textAppearance = 3565;
        public static final int ThemeEnforcement_enforceMaterialTheme = 3566;
        public static final int ThemeEnforcement_enforceTextAppearance = 3567;
        /**
         * Toolbar spans 29 values, 3568 to 3596. The titleMargin family runs 3589 to 3594, with
         * titleMargins, the plural, last at 3594. attr.titleMargin through attr.titleMargins take
         * 635 to 640.
         */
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
        /**
         * Toolbar_title is 3588, while Preference_title is 3337, Preference_android_title is 3320,
         * MenuItem_android_title is 3261 and attr.title is 633. Code that reads a title must use
         * the constant of the matching group.
         */
        public static final int Toolbar_title = 3588;
        public static final int Toolbar_titleMargin = 3589;
        public static final int Toolbar_titleMarginBottom = 3590;
        public static final int Toolbar_titleMarginEnd = 3591;
        public static final int Toolbar_titleMarginStart = 3592;
        public static final int Toolbar_titleMarginTop = 3593;
        public static final int Toolbar_titleMargins = 3594;
        public static final int Toolbar_titleTextAppearance = 3595;
        public static final int Toolbar_titleTextColor = 3596;
        /**
         * VideoTextureView takes 3597 and 3598 and VideoView 3599 to 3601. The same tvi suffix
         * gets a different value per group: VideoTextureView_tviMirror is 3597,
         * VideoView_tviMirror is 3599 and attr.tviMirror is 654.
         */
        public static final int VideoTextureView_tviMirror = 3597;
        public static final int VideoTextureView_tviScaleType = 3598;
        public static final int VideoView_tviMirror = 3599;
        public static final int VideoView_tviOverlaySurface = 3600;
        public static final int VideoView_tviScaleType = 3601;
        /**
         * View takes 3602 to 3606. View_android_theme at 3603 and View_theme at 3606 are separate
         * ints, as is attr.theme at 618.
         */
        public static final int View_android_focusable = 3602;
        public static final int View_android_theme = 3603;
        public static final int View_paddingEnd = 3604;
        public static final int View_paddingStart = 3605;
        public static final int View_theme = 3606;
        /**
         * ViewBackgroundHelper takes 3607 to 3609 and ViewStubCompat 3610 to 3612. Groups whose
         * names begin with View follow View itself, and ViewStubCompat_android_layout at 3612 is
         * the largest value in R2.
         */
        public static final int ViewBackgroundHelper_android_background = 3607;
        public static final int ViewBackgroundHelper_backgroundTint = 3608;
        public static final int ViewBackgroundHelper_backgroundTintMode = 3609;
        public static final int ViewStubCompat_android_id = 3610;
        public static final int ViewStubCompat_android_inflatedId = 3611;
        public static final int ViewStubCompat_android_layout = 3612;
  }


  public static final class style {
        public static final int AlertDialogTheme = 2034;
        public static final int AlertDialog_AppCompat = 2035;
        public static final int AlertDialog_AppCompat_Light = 2036;
        public static final int Animation_AppCompat_Dialog = 2037;
        public static final int Animation_AppCompat_DropDownUp = 2038;
        public static final int Animation_AppCompat_Tooltip = 2039;
        public static final int Animation_Design_BottomSheetDialog = 2040;
        /**
         * AppBaseTheme is 2041 and AppTheme is 2042, while AppTheme1 is a separate name at 2043.
         * The AppTheme1 names take 2043 to 2046 and come before the AppTheme_ names at 2047 to
         * 2057, so the two families do not interleave.
         */
        public static final int AppBaseTheme = 2041;
        public static final int AppTheme = 2042;
        public static final int AppTheme1 = 2043;
        public static final int AppTheme1_NoActionBar = 2044;
        public static final int AppTheme1_Preference = 2045;
        public static final int AppTheme1_Preference_DialogPreference = 2046;
        public static final int AppTheme_AppBarOverlay = 2047;
        public static final int AppTheme_Dialog = 2048;
        /**
         * AppTheme_Lobby is 2049 and its four sub-styles follow at 2050 to 2053. Each has its own
         * id, so passing the parent id does not select a sub-style.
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
        /**
         * The Base_ names take 2059 to 2251, the largest family in this class. The
         * Base_TextAppearance entries span 2067 to 2114, the Base_ThemeOverlay entries 2115 to
         * 2123 and the Base_Theme entries 2124 to 2154.
         */
        public static final int Base_AlertDialog_AppCompat = 2059;
        public static final int Base_AlertDialog_AppCompat_Light = 2060;
        public static final int Base_Animation_AppCompat_Dialog = 2061;
        public static final int Base_Animation_AppCompat_DropDownUp = 2062;
        public static final int Base_Animation_AppCompat_Tooltip = 2063;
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
         * The Base_V names follow text order, not numeric order: V11 takes 2155 to 2157, V12 2158
         * to 2159, V14 2160 to 2168, V21 2169 to 2173, V22 to V28 2174 to 2182, and V7 comes last
         * at 2183 to 2190. Do not assume a larger version suffix means a larger id.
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
        /**
         * The Base_Widget names span 2191 to 2251: the AppCompat widgets take 2191 to 2247,
         * Base_Widget_Design_TabLayout is 2248, and the three MaterialComponents entries take 2249
         * to 2251.
         */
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
        /**
         * CardView and its Dark and Light variants take 2252 to 2254. Base_CardView, at 2064, is a
         * different constant.
         */
        public static final int CardView = 2252;
        public static final int CardView_Dark = 2253;
        public static final int CardView_Light = 2254;
        public static final int ErrorTextAppearance = 2255;
        /**
         * The Platform_ names take 2256 to 2266. Platform_V11_AppCompat_Light, at 2266, is the
         * highest unannotated style value.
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

    /**
     * The Widget_Compat entries take 2565 and 2566 and the Widget_Design entries 2567 to 2576.
     * Widget_Design_TabLayout, at 2575, is separate from Base_Widget_Design_TabLayout at 2248.
     */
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

    /**
     * The Widget_MaterialComponents names span 2577 to 2612. The Button variants take 2582 to 2591
     * and the Chip entries 2593 to 2597, with ChipGroup at 2593 placed ahead of Chip_Action at
     * 2594.
     */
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

    /**
     * Each Dense variant is one above its plain form: FilledBox 2604 and FilledBox_Dense 2605,
     * OutlinedBox 2606 and OutlinedBox_Dense 2607. The TextInputLayout forms repeat this pattern
     * at 2608 to 2611.
     */
    public static final @StyleRes int Widget_MaterialComponents_TextInputEditText_FilledBox = 2604;

    /**
     * The declaration wraps onto the next line only to keep the line short; the value is 2605.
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

    /**
     * Widget_Support_CoordinatorLayout, at 2613, is the last capitalised name. The two
     * lowercase-initial names after it take 2614 and 2615, the highest style values.
     */
    public static final @StyleRes int Widget_Support_CoordinatorLayout = 2613;

    public static final @StyleRes int twilioSupportTextStyle = 2614;

    public static final @StyleRes int twilioSupportTitleTextStyle = 2615;
  }


  public static final class string {
    /**
     * The abc_ names take 1791 to 1831. Within them, the font family entries span 1801 to 1812,
     * the menu shortcut labels 1813 to 1822 and the search entries 1823 to 1828.
     */
    public static final @StringRes int abc_action_bar_home_description = 1791;

    public static final @StringRes int abc_action_bar_home_description_format = 1792;

    public static final @StringRes int abc_action_bar_home_subtitle_description_format = 1793;

    public static final @StringRes int abc_action_bar_up_description = 1794;

    public static final @StringRes int abc_action_menu_overflow_description = 1795;

    public static final @StringRes int abc_action_mode_done = 1796;

    public static final @StringRes int abc_activity_chooser_view_see_all = 1797;

    public static final @StringRes int abc_activitychooserview_choose_application = 1798;

    /**
     * abc_capital_off is 1799 and abc_capital_on is 1800, one apart; this is not a rule for other
     * off and on pairs in this class.
     */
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

    /**
     * The first name without the abc_ prefix, add_server, is 1832. The names after it run in one
     * sequence up to 2033.
     */
    public static final @StringRes int add_server = 1832;

    public static final @StringRes int android = 1833;

    public static final @StringRes int app_name = 1834;

    public static final @StringRes int appbar_scrolling_view_behavior = 1835;

    /**
     * The audio_ names take 1836 to 1841. audio_paused is 1838 and audio_resumed 1839, but
     * pause_audio is 1923 and resume_audio 1933, so each id has to be named explicitly rather than
     * computed from its partner.
     */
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

    /**
     * The common_ names take 1853 to 1870, a contiguous block of eighteen.
     */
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

    /**
     * enable_ice, at 1875, and ice_options, at 1885, are unrelated values even though both concern
     * the same setting name.
     */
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

    /**
     * insights is 1887, insights_disabled 1888 and insights_enabled 1889. Compare stats_disabled
     * at 2002 and stats_enabled at 2004, which are two apart, so "enabled is disabled plus one"
     * does not hold throughout.
     */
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

    /**
     * The login_screen_ names take 1900 to 1906, right after login at 1899.
     */
    public static final @StringRes int login = 1899;

    public static final @StringRes int login_screen_auth_error_desc = 1900;

    public static final @StringRes int login_screen_auth_error_title = 1901;

    public static final @StringRes int login_screen_error_title = 1902;

    public static final @StringRes int login_screen_expired_passcode_error = 1903;

    public static final @StringRes int login_screen_invalid_passcode_error = 1904;

    public static final @StringRes int login_screen_name = 1905;

    public static final @StringRes int login_screen_passcode = 1906;

    public static final @StringRes int logout_when_conv_ends = 1907;

    /**
     * The meeting_ names take 1908 to 1910: connected, disconnected, joined.
     */
    public static final @StringRes int meeting_connected = 1908;

    public static final @StringRes int meeting_disconnected = 1909;

    public static final @StringRes int meeting_joined = 1910;

    public static final @StringRes int more = 1911;

    public static final @StringRes int mtrl_chip_close_icon_content_description = 1912;

    /**
     * network_level_disabled is 1913 and network_level_enabled 1914, adjacent because no other
     * name sorts between them.
     */
    public static final @StringRes int network_level_disabled = 1913;

    public static final @StringRes int network_level_enabled = 1914;

    public static final @StringRes int number = 1915;

    public static final @StringRes int ok = 1916;

    public static final @StringRes int password = 1917;

    public static final @StringRes int password_toggle_content_description = 1918;

    /**
     * The path_password_ names take 1919 to 1922, right after password_toggle_content_description
     * at 1918.
     */
    public static final @StringRes int path_password_eye = 1919;

    public static final @StringRes int path_password_eye_mask_strike_through = 1920;

    public static final @StringRes int path_password_eye_mask_visible = 1921;

    public static final @StringRes int path_password_strike_through = 1922;

    public static final @StringRes int pause_audio = 1923;

    public static final @StringRes int pause_video = 1924;

    /**
     * The permissions_ names take 1925 to 1927.
     */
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

    /**
     * room is 1935 and room_name 1936. The room_notification names take 1937 to 1939, the
     * room_screen names 1940 to 1945, and room_status is 1946.
     */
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

    /**
     * screen_capture_error is 1947 and screen_capture_permission_not_granted 1948, while
     * screen_video_track is 1949.
     */
    public static final @StringRes int screen_capture_error = 1947;

    public static final @StringRes int screen_capture_permission_not_granted = 1948;

    public static final @StringRes int screen_video_track = 1949;

    public static final @StringRes int sdk_log_level = 1950;

    public static final @StringRes int search_menu_title = 1951;

    public static final @StringRes int select_audio_device = 1952;

    public static final @StringRes int serverDefault = 1953;

    /**
     * settings is 1954 and settings_opened 1955. The settings_screen_ names then run from 1956
     * (about) to 1991 (vp8_simulcast).
     */
    public static final @StringRes int settings = 1954;

    public static final @StringRes int settings_opened = 1955;

    public static final @StringRes int settings_screen_about = 1956;

    public static final @StringRes int settings_screen_advanced = 1957;

    public static final @StringRes int settings_screen_aspect_ratio = 1958;

    public static final @StringRes int settings_screen_audio_codecs = 1959;

    /**
     * The bandwidth_profile names take 1960 to 1966. The wrapped declarations at 1961 and 1965 are
     * single constants whose values sit on the next line.
     */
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

    /**
     * statistics is 1994, and the stats_ names follow from 1995 to 2012.
     */
    public static final @StringRes int statistics = 1994;

    public static final @StringRes int stats_audio_level = 1995;

    public static final @StringRes int stats_bytes_received = 1996;

    public static final @StringRes int stats_bytes_sent = 1997;

    public static final @StringRes int stats_codec = 1998;

    public static final @StringRes int stats_description_join_room = 1999;

    public static final @StringRes int stats_description_media_not_shared = 2000;

    public static final @StringRes int stats_dimensions = 2001;

    /**
     * stats_disabled is 2002 and stats_enabled 2004, with stats_enable_in_settings at 2003 between
     * them.
     */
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
     * v7_preference_off is 2022 and v7_preference_on is 2023.
     */
    public static final @StringRes int v7_preference_off = 2022;

    public static final @StringRes int v7_preference_on = 2023;

    /**
     * The video_ names take 2024 to 2031. video_paused and video_resumed are 2027 and 2028, while
     * pause_video is 1924 and resume_video 1934.
     */
    public static final @StringRes int video_client_status = 2024;

    public static final @StringRes int video_constraints = 2025;

    public static final @StringRes int video_logo = 2026;

    public static final @StringRes int video_paused = 2027;

    public static final @StringRes int video_resumed = 2028;

    public static final @StringRes int video_sheet_closed = 2029;

    public static final @StringRes int video_sheet_opened = 2030;

    public static final @StringRes int video_track = 2031;

    public static final @StringRes int web_app_domain = 2032;

    /**
     * you, at 2033, is the last string constant; the style constants start at 2034.
     */
    public static final @StringRes int you = 2033;
  }

  /**
   * The anim constants hold the lowest values in R2, 1 to 25. The abc_ names take 1 to 12, the
   * design_ names 13 to 16, fade_in and fade_out 17 and 18, and the fragment_ names 19 to 25.
   */
  public static final class anim {
    public static final int abc_fade_in = 1;

    public static final int abc_fade_out = 2;

    public static final int abc_grow_fade_in_from_bottom = 3;

    public static final int abc_popup_enter = 4;

    public static final int abc_popup_exit = 5;

    public static final int abc_shrink_fade_out_from_bottom = 6;

    public static final int abc_slide_in_bottom = 7;

    public static final int abc_slide_in_top = 8;

    public static final int abc_slide_out_bottom = 9;

    public static final int abc_slide_out_top = 10;

    public static final int abc_tooltip_enter = 11;

    public static final int abc_tooltip_exit = 12;

    public static final int design_bottom_sheet_slide_in = 13;

    public static final int design_bottom_sheet_slide_out = 14;

    public static final int design_snackbar_in = 15;

    public static final int design_snackbar_out = 16;

    public static final int fade_in = 17;

    public static final int fade_out = 18;

    public static final int fragment_close_enter = 19;

    public static final int fragment_close_exit = 20;

    public static final int fragment_fade_enter = 21;

    public static final int fragment_fade_exit = 22;

    public static final int fragment_fast_out_extra_slow_in = 23;

    public static final int fragment_open_enter = 24;

    public static final int fragment_open_exit = 25;
  }


  /**
   * The array constants take 26 to 38, starting one above the last anim value, 25.
   */
  public static final class array {
    /**
     * A name and its _values partner are not always one id apart in the same direction.
     * aspect_ratio_array is 26 and its _values is 27. But bandwidth_profile_modes is 31 while
     * bandwidth_profile_mode_values is 30, and track_switch_modes is 34 while
     * track_switch_mode_values is 33. Always refer to each by name.
     */
    public static final int settings_screen_aspect_ratio_array = 26;

    public static final int settings_screen_aspect_ratio_array_values = 27;

    public static final int settings_screen_bandwidth_profile_dominant_speaker_priorities = 28;

    public static final int settings_screen_bandwidth_profile_dominant_speaker_priority_values = 29;

    public static final int settings_screen_bandwidth_profile_mode_values = 30;

    public static final int settings_screen_bandwidth_profile_modes = 31;

    /**
     * settings_screen_bandwidth_profile_render_dimensions, 32, has no _values partner in this
     * class, and neither do topology_array at 37 and video_dimensions_array at 38.
     */
    public static final int settings_screen_bandwidth_profile_render_dimensions = 32;

    public static final int settings_screen_bandwidth_profile_track_switch_mode_values = 33;

    public static final int settings_screen_bandwidth_profile_track_switch_modes = 34;

    /**
     * settings_screen_environment_array is 35 and settings_screen_environment_array_values is 36.
     */
    public static final int settings_screen_environment_array = 35;

    public static final int settings_screen_environment_array_values = 36;

    public static final int settings_screen_topology_array = 37;

    public static final int settings_screen_video_dimensions_array = 38;
  }


  /**
   * The attr constants carry no resource-type annotation and take 303 to 672, from hideOnScroll to
   * yesNoPreferenceStyle. Many suffixes repeat in styleable, always with a different number, for
   * example attr.identity 320 and ParticipantView_identity 3295.
   */
  public static final class attr {
    public static final int hideOnScroll = 303;

    public static final int hintAnimationEnabled = 304;

    public static final int hintEnabled = 305;

    public static final int hintTextAppearance = 306;

    public static final int homeAsUpIndicator = 307;

    public static final int homeLayout = 308;

    public static final int hoveredFocusedTranslationZ = 309;

    /**
     * The icon names take 310 to 319, from icon to iconifiedByDefault, with iconTint at 317 and
     * iconTintMode at 318.
     */
    public static final int icon = 310;

    public static final int iconEndPadding = 311;

    public static final int iconGravity = 312;

    public static final int iconPadding = 313;

    public static final int iconSize = 314;

    public static final int iconSpaceReserved = 315;

    public static final int iconStartPadding = 316;

    public static final int iconTint = 317;

    public static final int iconTintMode = 318;

    public static final int iconifiedByDefault = 319;

    /**
     * identity is 320; this attr id is distinct from the styleable index ParticipantView_identity
     * at 3295.
     */
    public static final int identity = 320;

    public static final int imageAspectRatio = 321;

    public static final int imageAspectRatioAdjust = 322;

    public static final int imageButtonStyle = 323;

    public static final int indeterminateProgressStyle = 324;

    public static final int initialActivityCount = 325;

    public static final int initialExpandedChildrenCount = 326;

    public static final int insetForeground = 327;

    public static final int isLightTheme = 328;

    public static final int isPreferenceVisible = 329;

    /**
     * The item names take 330 to 341. itemTextAppearance is 338, while
     * NavigationView_itemTextAppearance is 3292 and MenuView_android_itemTextAppearance is 3274.
     */
    public static final int itemBackground = 330;

    public static final int itemHorizontalPadding = 331;

    public static final int itemHorizontalTranslationEnabled = 332;

    public static final int itemIconPadding = 333;

    public static final int itemIconSize = 334;

    public static final int itemIconTint = 335;

    public static final int itemPadding = 336;

    public static final int itemSpacing = 337;

    public static final int itemTextAppearance = 338;

    public static final int itemTextAppearanceActive = 339;

    public static final int itemTextAppearanceInactive = 340;

    public static final int itemTextColor = 341;

    public static final int key = 342;

    public static final int keylines = 343;

    public static final int labelVisibilityMode = 344;

    public static final int lastBaselineToBottomHeight = 345;

    /**
     * layout is 346 and layoutManager 347, and the layout_ names start at 348. Code that needs
     * layoutManager must not rely on it following the layout_ block.
     */
    public static final int layout = 346;

    public static final int layoutManager = 347;

    public static final int layout_anchor = 348;

    public static final int layout_anchorGravity = 349;

    public static final int layout_behavior = 350;

    public static final int layout_collapseMode = 351;

    public static final int layout_collapseParallaxMultiplier = 352;

    public static final int layout_constrainedHeight = 353;

    public static final int layout_constrainedWidth = 354;

    /**
     * The layout_constraint names take 355 to 393, ordered by side or kind: Baseline, Bottom,
     * Circle, DimensionRatio, End, Guide, Height, Horizontal, Left, Right, Start, Top, Vertical,
     * Width.
     */
    public static final int layout_constraintBaseline_creator = 355;

    public static final int layout_constraintBaseline_toBaselineOf = 356;

    public static final int layout_constraintBottom_creator = 357;

    public static final int layout_constraintBottom_toBottomOf = 358;

    public static final int layout_constraintBottom_toTopOf = 359;

    public static final int layout_constraintCircle = 360;

    public static final int layout_constraintCircleAngle = 361;

    public static final int layout_constraintCircleRadius = 362;

    public static final int layout_constraintDimensionRatio = 363;

    public static final int layout_constraintEnd_toEndOf = 364;

    public static final int layout_constraintEnd_toStartOf = 365;

    public static final int layout_constraintGuide_begin = 366;

    public static final int layout_constraintGuide_end = 367;

    public static final int layout_constraintGuide_percent = 368;

    public static final int layout_constraintHeight_default = 369;

    public static final int layout_constraintHeight_max = 370;

    public static final int layout_constraintHeight_min = 371;

    public static final int layout_constraintHeight_percent = 372;

    public static final int layout_constraintHorizontal_bias = 373;

    public static final int layout_constraintHorizontal_chainStyle = 374;

    public static final int layout_constraintHorizontal_weight = 375;

    /**
     * The four _creator names are scattered across that block, at 355, 357, 376, 379 and 384,
     * rather than grouped together, since each follows its own side's name.
     */
    public static final int layout_constraintLeft_creator = 376;

    public static final int layout_constraintLeft_toLeftOf = 377;

    public static final int layout_constraintLeft_toRightOf = 378;

    public static final int layout_constraintRight_creator = 379;

    public static final int layout_constraintRight_toLeftOf = 380;

    public static final int layout_constraintRight_toRightOf = 381;

    public static final int layout_constraintStart_toEndOf = 382;

    public static final int layout_constraintStart_toStartOf = 383;

    public static final int layout_constraintTop_creator = 384;

    public static final int layout_constraintTop_toBottomOf = 385;

    public static final int layout_constraintTop_toTopOf = 386;

    public static final int layout_constraintVertical_bias = 387;

    public static final int layout_constraintVertical_chainStyle = 388;

    public static final int layout_constraintVertical_weight = 389;

    public static final int layout_constraintWidth_default = 390;

    public static final int layout_constraintWidth_max = 391;

    public static final int layout_constraintWidth_min = 392;

    public static final int layout_constraintWidth_percent = 393;

    public static final int layout_dodgeInsetEdges = 394;

    public static final int layout_editor_absoluteX = 395;

    public static final int layout_editor_absoluteY = 396;

    /**
     * The layout_goneMargin names take 397 to 402.
     */
    public static final int layout_goneMarginBottom = 397;

    public static final int layout_goneMarginEnd = 398;

    public static final int layout_goneMarginLeft = 399;

    public static final int layout_goneMarginRight = 400;

    public static final int layout_goneMarginStart = 401;

    public static final int layout_goneMarginTop = 402;

    public static final int layout_insetEdge = 403;

    public static final int layout_keyline = 404;

    public static final int layout_optimizationLevel = 405;

    public static final int layout_scrollFlags = 406;

    public static final int layout_scrollInterpolator = 407;

    public static final int liftOnScroll = 408;

    public static final int lineHeight = 409;

    public static final int lineSpacing = 410;

    public static final int listChoiceBackgroundIndicator = 411;

    public static final int listDividerAlertDialog = 412;

    public static final int listItemLayout = 413;

    public static final int listLayout = 414;

    public static final int listMenuViewStyle = 415;

    public static final int listPopupWindowStyle = 416;

    public static final int listPreferredItemHeight = 417;

    public static final int listPreferredItemHeightLarge = 418;

    public static final int listPreferredItemHeightSmall = 419;

    public static final int listPreferredItemPaddingLeft = 420;

    public static final int listPreferredItemPaddingRight = 421;

    /**
     * logo is 422 and logoDescription 423, while Toolbar_logo is 3579 and Toolbar_logoDescription
     * 3580.
     */
    public static final int logo = 422;

    public static final int logoDescription = 423;

    public static final int materialButtonStyle = 424;

    public static final int materialCardViewStyle = 425;

    public static final int maxActionInlineWidth = 426;

    public static final int maxButtonHeight = 427;

    /**
     * maxHeight is 428 and maxWidth 430, with maxImageSize at 429 between them;
     * PreferenceImageView_maxHeight and maxWidth are 3352 and 3353.
     */
    public static final int maxHeight = 428;

    public static final int maxImageSize = 429;

    public static final int maxWidth = 430;

    public static final int measureWithLargestChild = 431;

    public static final int menu = 432;

    /**
     * min is 433 and mirror 434. ParticipantView_mirror is 3296 and is not the same as tviMirror
     * at 654.
     */
    public static final int min = 433;

    public static final int mirror = 434;

    public static final int multiChoiceItemLayout = 435;

    public static final int navigationContentDescription = 436;

    public static final int navigationIcon = 437;

    public static final int navigationMode = 438;

    public static final int navigationViewStyle = 439;

    public static final int negativeButtonText = 440;

    public static final int numericModifiers = 441;

    public static final int order = 442;

    public static final int orderingFromXml = 443;

    public static final int overlapAnchor = 444;

    /**
     * overlaySurface is 445 and tviOverlaySurface is 655; they are separate attr ids.
     * ParticipantView_overlaySurface is 3297 and VideoView_tviOverlaySurface is 3600.
     */
    public static final int overlaySurface = 445;

    public static final int paddingBottomNoButtons = 446;

    public static final int paddingEnd = 447;

    public static final int paddingStart = 448;

    public static final int paddingTopNoTitle = 449;

    public static final int panelBackground = 450;

    public static final int panelMenuListTheme = 451;

    public static final int panelMenuListWidth = 452;

    /**
     * The passwordToggle attr names take 453 to 457, in the same order as the
     * TextInputLayout_passwordToggle entries at 3560 to 3564.
     */
    public static final int passwordToggleContentDescription = 453;

    public static final int passwordToggleDrawable = 454;

    public static final int passwordToggleEnabled = 455;

    public static final int passwordToggleTint = 456;

    public static final int passwordToggleTintMode = 457;

    public static final int persistent = 458;

    /**
     * pinColor through pinRadius take 459 to 463, in the same order as RangeBar_pinColor through
     * RangeBar_pinRadius at 3380 to 3384.
     */
    public static final int pinColor = 459;

    public static final int pinMaxFont = 460;

    public static final int pinMinFont = 461;

    public static final int pinPadding = 462;

    public static final int pinRadius = 463;

    public static final int popupMenuStyle = 464;

    public static final int popupTheme = 465;

    public static final int popupWindowStyle = 466;

    public static final int positiveButtonText = 467;

    /**
     * The preference*Style names and their neighbours take 468 to 481, in the same order as the
     * matching PreferenceTheme entries from 3358 to 3371.
     */
    public static final int preferenceActivityStyle = 468;

    public static final int preferenceCategoryStyle = 469;

    public static final int preferenceFragmentCompatStyle = 470;

    public static final int preferenceFragmentListStyle = 471;

    public static final int preferenceFragmentPaddingSide = 472;

    public static final int preferenceFragmentStyle = 473;

    public static final int preferenceHeaderPanelStyle = 474;

    public static final int preferenceInformationStyle = 475;

    public static final int preferenceLayoutChild = 476;

    public static final int preferenceListStyle = 477;

    public static final int preferencePanelStyle = 478;

    public static final int preferenceScreenStyle = 479;

    public static final int preferenceStyle = 480;

    public static final int preferenceTheme = 481;

    public static final int preserveIconSpacing = 482;

    public static final int pressedTranslationZ = 483;

    public static final int progressBarPadding = 484;

    public static final int progressBarStyle = 485;

    public static final int queryBackground = 486;

    public static final int queryHint = 487;

    public static final int radioButtonStyle = 488;

    /**
     * rangeBar is 489, rangeBarColor 490 and rangeBarPaddingBottom 491; the RangeBar styleable
     * entries with those suffixes are 3385 to 3387.
     */
    public static final int rangeBar = 489;

    public static final int rangeBarColor = 490;

    public static final int rangeBarPaddingBottom = 491;

    public static final int ratingBarStyle = 492;

    public static final int ratingBarStyleIndicator = 493;

    public static final int ratingBarStyleSmall = 494;

    public static final int reverseLayout = 495;

    public static final int ringtonePreferenceStyle = 496;

    public static final int rippleColor = 497;

    public static final int scopeUris = 498;

    public static final int scrimAnimationDuration = 499;

    public static final int scrimBackground = 500;

    public static final int scrimVisibleHeightTrigger = 501;

    public static final int searchHintIcon = 502;

    public static final int searchIcon = 503;

    public static final int searchViewStyle = 504;

    public static final int seekBarIncrement = 505;

    public static final int seekBarPreferenceStyle = 506;

    public static final int seekBarStyle = 507;

    public static final int selectable = 508;

    public static final int selectableItemBackground = 509;

    public static final int selectableItemBackgroundBorderless = 510;

    public static final int selectorColor = 511;

    public static final int selectorSize = 512;

    public static final int shouldDisableView = 513;

    public static final int showAsAction = 514;

    public static final int showDividers = 515;

    public static final int showMotionSpec = 516;

    public static final int showSeekBarValue = 517;

    public static final int showText = 518;

    public static final int showTitle = 519;

    public static final int singleChoiceItemLayout = 520;

    public static final int singleLine = 521;

    public static final int singleLineTitle = 522;

    public static final int singleSelection = 523;

    public static final int snackbarButtonStyle = 524;

    public static final int snackbarStyle = 525;

    public static final int spanCount = 526;

    public static final int spinBars = 527;

    public static final int spinnerDropDownItemStyle = 528;

    public static final int spinnerStyle = 529;

    public static final int splitTrack = 530;

    public static final int srcCompat = 531;

    public static final int stackFromEnd = 532;

    /**
     * startKey is 533 and startTick 534, while RangeBarPreference_startKey is 3402 and
     * RangeBarPreference_startTick 3403.
     */
    public static final int startKey = 533;

    public static final int startTick = 534;

    /**
     * state is 535 and the state_ names follow at 536 to 540. ParticipantView_state, 3298, is a
     * different int from attr.state.
     */
    public static final int state = 535;

    public static final int state_above_anchor = 536;

    public static final int state_collapsed = 537;

    public static final int state_collapsible = 538;

    public static final int state_liftable = 539;

    public static final int state_lifted = 540;

    public static final int statusBarBackground = 541;

    public static final int statusBarScrim = 542;

    public static final int strokeColor = 543;

    public static final int strokeWidth = 544;

    public static final int subMenuArrow = 545;

    public static final int submitBackground = 546;

    public static final int subtitle = 547;

    public static final int subtitleTextAppearance = 548;

    public static final int subtitleTextColor = 549;

    public static final int subtitleTextStyle = 550;

    public static final int suggestionRowLayout = 551;

    public static final int summary = 552;

    public static final int summaryOff = 553;

    public static final int summaryOn = 554;

    public static final int switchMinWidth = 555;

    public static final int switchPadding = 556;

    public static final int switchPreferenceCompatStyle = 557;

    public static final int switchPreferenceStyle = 558;

    public static final int switchStyle = 559;

    public static final int switchTextAppearance = 560;

    public static final int switchTextOff = 561;

    public static final int switchTextOn = 562;

    /**
     * The tab names take 563 to 588, with tabStyle at 585 placed between tabSelectedTextColor at
     * 584 and tabTextAppearance at 586.
     */
    public static final int tabBackground = 563;

    public static final int tabContentStart = 564;

    public static final int tabGravity = 565;

    public static final int tabIconTint = 566;

    public static final int tabIconTintMode = 567;

    public static final int tabIndicator = 568;

    public static final int tabIndicatorAnimationDuration = 569;

    public static final int tabIndicatorColor = 570;

    public static final int tabIndicatorFullWidth = 571;

    public static final int tabIndicatorGravity = 572;

    public static final int tabIndicatorHeight = 573;

    public static final int tabInlineLabel = 574;

    public static final int tabMaxWidth = 575;

    public static final int tabMinWidth = 576;

    public static final int tabMode = 577;

    public static final int tabPadding = 578;

    public static final int tabPaddingBottom = 579;

    public static final int tabPaddingEnd = 580;

    public static final int tabPaddingStart = 581;

    public static final int tabPaddingTop = 582;

    public static final int tabRippleColor = 583;

    public static final int tabSelectedTextColor = 584;

    public static final int tabStyle = 585;

    public static final int tabTextAppearance = 586;

    public static final int tabTextColor = 587;

    public static final int tabUnboundedRipple = 588;

    public static final int temporaryPins = 589;

    public static final int textAllCaps = 590;

    /**
     * The textAppearance names take 591 to 611 and include list, popup menu and search result
     * entries that the MaterialComponentsTheme styleable group, 3227 to 3239, does not list.
     */
    public static final int textAppearanceBody1 = 591;

    public static final int textAppearanceBody2 = 592;

    public static final int textAppearanceButton = 593;

    public static final int textAppearanceCaption = 594;

    public static final int textAppearanceHeadline1 = 595;

    public static final int textAppearanceHeadline2 = 596;

    public static final int textAppearanceHeadline3 = 597;

    public static final int textAppearanceHeadline4 = 598;

    public static final int textAppearanceHeadline5 = 599;

    public static final int textAppearanceHeadline6 = 600;

    public static final int textAppearanceLargePopupMenu = 601;

    public static final int textAppearanceListItem = 602;

    public static final int textAppearanceListItemSecondary = 603;

    public static final int textAppearanceListItemSmall = 604;

    public static final int textAppearanceOverline = 605;

    public static final int textAppearancePopupMenuHeader = 606;

    public static final int textAppearanceSearchResultSubtitle = 607;

    public static final int textAppearanceSearchResultTitle = 608;

    public static final int textAppearanceSmallPopupMenu = 609;

    public static final int textAppearanceSubtitle1 = 610;

    public static final int textAppearanceSubtitle2 = 611;

    public static final int textColor = 612;

    public static final int textColorAlertDialogListItem = 613;

    public static final int textColorSearchUrl = 614;

    public static final int textEndPadding = 615;

    public static final int textInputStyle = 616;

    public static final int textStartPadding = 617;

    /**
     * theme is 618, while View_theme is 3606 and View_android_theme is 3603.
     */
    public static final int theme = 618;

    public static final int thickness = 619;

    public static final int thumbTextPadding = 620;

    public static final int thumbTint = 621;

    public static final int thumbTintMode = 622;

    /**
     * The tick names take 623 to 630, with tickMark, tickMarkTint and tickMarkTintMode at 627 to
     * 629 between tickInterval at 626 and tickStart at 630.
     */
    public static final int tickColor = 623;

    public static final int tickEnd = 624;

    public static final int tickHeight = 625;

    public static final int tickInterval = 626;

    public static final int tickMark = 627;

    public static final int tickMarkTint = 628;

    public static final int tickMarkTintMode = 629;

    public static final int tickStart = 630;

    public static final int tint = 631;

    public static final int tintMode = 632;

    /**
     * The title names take 633 to 643. titleMargins, at 640, is separate from titleMargin at 635.
     */
    public static final int title = 633;

    public static final int titleEnabled = 634;

    public static final int titleMargin = 635;

    public static final int titleMarginBottom = 636;

    public static final int titleMarginEnd = 637;

    public static final int titleMarginStart = 638;

    public static final int titleMarginTop = 639;

    public static final int titleMargins = 640;

    public static final int titleTextAppearance = 641;

    public static final int titleTextColor = 642;

    public static final int titleTextStyle = 643;

    public static final int toolbarId = 644;

    public static final int toolbarNavigationButtonStyle = 645;

    public static final int toolbarStyle = 646;

    public static final int tooltipForegroundColor = 647;

    public static final int tooltipFrameBackground = 648;

    public static final int tooltipText = 649;

    public static final int track = 650;

    public static final int trackTint = 651;

    public static final int trackTintMode = 652;

    public static final int ttcIndex = 653;

    /**
     * The tvi names take 654 to 656, while the VideoView entries with the same suffixes are 3599
     * to 3601 and the VideoTextureView entries 3597 and 3598.
     */
    public static final int tviMirror = 654;

    public static final int tviOverlaySurface = 655;

    public static final int tviScaleType = 656;

    /**
     * type is 657, while ParticipantView_type, 3299, is the styleable constant with that suffix.
     */
    public static final int type = 657;

    public static final int useCompatPadding = 658;

    public static final int viewInflaterClass = 659;

    public static final int voiceIcon = 660;

    public static final int widgetLayout = 661;

    /**
     * The window names take 662 to 671: the action bar ones first, then the fixed size, min width
     * and windowNoTitle entries.
     */
    public static final int windowActionBar = 662;

    public static final int windowActionBarOverlay = 663;

    public static final int windowActionModeOverlay = 664;

    public static final int windowFixedHeightMajor = 665;

    public static final int windowFixedHeightMinor = 666;

    public static final int windowFixedWidthMajor = 667;

    public static final int windowFixedWidthMinor = 668;

    public static final int windowMinWidthMajor = 669;

    public static final int windowMinWidthMinor = 670;

    public static final int windowNoTitle = 671;

    /**
     * yesNoPreferenceStyle, at 672, is the highest attr value, while
     * PreferenceTheme_yesNoPreferenceStyle is 3376.
     */
    public static final int yesNoPreferenceStyle = 672;
  }
}
