package com.twilio.video.app;

/**
 * Every field in this class is a static final int set to a literal, so each one is a compile-time
 * constant. The Java compiler copies the number itself into any class that reads it, not a
 * reference to this field. Changing a value here therefore has no effect on code compiled against
 * the old value until that code is rebuilt too. Because they are constants, these fields may also
 * appear in annotation attributes and in switch case labels, where plain variables are not
 * allowed. The class is final and declares only nested classes and constants, so nothing here
 * holds state or needs an instance.
 */
public final class R2 {
  /**
   * The nested class names are lowercase and match resource type names (anim, array, attr), so a
   * reference reads as R2.anim.fade_in. Renaming a nested class breaks every such reference at
   * compile time, not at run time.
   */
  public static final class anim {
    /**
     * Values across anim and array come from one running counter. anim runs from 1 to 25 and array
     * picks up at 26, so no number appears in both. Keep them apart: two equal constants used as
     * case labels in the same switch is a compile error, and code that maps a number back to a
     * name could not tell the two apart.
     */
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

    /**
     * The fragment_ entries continue the same sequence. fragment_close_enter is 19 because it
     * sorts after fade_out, which is 18.
     */
    public static final int fragment_close_enter = 19;

    public static final int fragment_close_exit = 20;

    public static final int fragment_fade_enter = 21;

    public static final int fragment_fade_exit = 22;

    public static final int fragment_fast_out_extra_slow_in = 23;

    public static final int fragment_open_enter = 24;

    public static final int fragment_open_exit = 25;
  }

  /**
   * array starts at 26, one past the last anim value (fragment_open_exit, 25), and ends at 38.
   * Adding an entry to anim would push every array value up by one.
   */
  public static final class array {
    public static final int settings_screen_aspect_ratio_array = 26;

    public static final int settings_screen_aspect_ratio_array_values = 27;

    public static final int settings_screen_bandwidth_profile_dominant_speaker_priorities = 28;

    /**
     * Sorting is by character, not by word. The entry ending "priorities" comes before the one
     * ending "priority_values" because "i" sorts before "y".
     */
    public static final int settings_screen_bandwidth_profile_dominant_speaker_priority_values = 29;

    /**
     * An underscore sorts before a lowercase letter. That is why mode_values (30) comes before
     * modes (31), and the same holds for the track_switch pair at 33 and 34.
     */
    public static final int settings_screen_bandwidth_profile_mode_values = 30;

    public static final int settings_screen_bandwidth_profile_modes = 31;

    public static final int settings_screen_bandwidth_profile_render_dimensions = 32;

    public static final int settings_screen_bandwidth_profile_track_switch_mode_values = 33;

    public static final int settings_screen_bandwidth_profile_track_switch_modes = 34;

    public static final int settings_screen_environment_array = 35;

    public static final int settings_screen_environment_array_values = 36;

    public static final int settings_screen_topology_array = 37;

    public static final int settings_screen_video_dimensions_array = 38;
  }

  /**
   * attr values here run from 303 to 672, one apart, with no value repeated, and none of them
   * falls in the 1 to 38 range used above. The rules from anim apply: sorted by name, numbered by
   * position, and inlined wherever they are read.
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
     * Short names such as icon, key, min, order, state, theme and type are plain int fields. The
     * resource kind is known only from the enclosing class, as in R2.attr.key, not from the name.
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

    /**
     * Ordering is by character code, so uppercase letters come before lowercase ones. iconTintMode
     * (318) sorts ahead of iconifiedByDefault (319) because "T" comes before "i".
     */
    public static final int iconifiedByDefault = 319;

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

    public static final int layout = 346;

    public static final int layoutManager = 347;

    public static final int layout_anchor = 348;

    public static final int layout_anchorGravity = 349;

    public static final int layout_behavior = 350;

    public static final int layout_collapseMode = 351;

    public static final int layout_collapseParallaxMultiplier = 352;

    /**
     * layout_constrainedHeight (353) sorts ahead of the layout_constraint... group because "e"
     * comes before "t" at the first point where the names differ.
     */
    public static final int layout_constrainedHeight = 353;

    public static final int layout_constrainedWidth = 354;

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

    public static final int logo = 422;

    public static final int logoDescription = 423;

    public static final int materialButtonStyle = 424;

    public static final int materialCardViewStyle = 425;

    public static final int maxActionInlineWidth = 426;

    public static final int maxButtonHeight = 427;

    public static final int maxHeight = 428;

    public static final int maxImageSize = 429;

    public static final int maxWidth = 430;

    public static final int measureWithLargestChild = 431;

    public static final int menu = 432;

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

    public static final int overlaySurface = 445;

    public static final int paddingBottomNoButtons = 446;

    public static final int paddingEnd = 447;

    public static final int paddingStart = 448;

    public static final int paddingTopNoTitle = 449;

    public static final int panelBackground = 450;

    public static final int panelMenuListTheme = 451;

    public static final int panelMenuListWidth = 452;

    public static final int passwordToggleContentDescription = 453;

    public static final int passwordToggleDrawable = 454;

    public static final int passwordToggleEnabled = 455;

    public static final int passwordToggleTint = 456;

    public static final int passwordToggleTintMode = 457;

    public static final int persistent = 458;

    public static final int pinColor = 459;

    public static final int pinMaxFont = 460;

    public static final int pinMinFont = 461;

    public static final int pinPadding = 462;

    public static final int pinRadius = 463;

    public static final int popupMenuStyle = 464;

    public static final int popupTheme = 465;

    public static final int popupWindowStyle = 466;

    public static final int positiveButtonText = 467;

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

    public static final int startKey = 533;

    public static final int startTick = 534;

    /**
     * A name that is a prefix of another sorts first. state (535) comes directly before
     * state_above_anchor (536) and the other state_ entries.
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

    /**
     * subMenuArrow (545) sorts before submitBackground (546) for the same reason as above:
     * uppercase "M" has a lower character code than lowercase "m".
     */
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

    public static final int theme = 618;

    public static final int thickness = 619;

    public static final int thumbTextPadding = 620;

    public static final int thumbTint = 621;

    public static final int thumbTintMode = 622;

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
     * The three tvi-prefixed entries sit among the t names purely by sort order, ahead of type at
     * 657. Nothing in this class ties them to the mirror (434) or overlaySurface (445) entries:
     * those are separate constants with separate values.
     */
    public static final int tviMirror = 654;

    public static final int tviOverlaySurface = 655;

    public static final int tviScaleType = 656;

    public static final int type = 657;

    public static final int useCompatPadding = 658;

    public static final int viewInflaterClass = 659;

    public static final int voiceIcon = 660;

    public static final int widgetLayout = 661;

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
     * yesNoPreferenceStyle is the last name in sort order and holds the highest value, 672. A new
     * attr whose name sorts after it would take 673 and leave the existing values unchanged.
     */
    public static final int yesNoPreferenceStyle = 672;
  }
}
