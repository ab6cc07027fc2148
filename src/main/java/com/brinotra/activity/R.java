package com.brinotra.activity;

public final class R {

	public static final class string {
		public static final int QQ_id = 2131165392;
		public static final int QQ_key = 2131165393;
		public static final int about = 2131165544;
		public static final int about_desc_text = 2131165576;
		public static final int about_string = 2131165396;
		public static final int about_summary = 2131165543;
		public static final int account_account = 2131165450;
		public static final int account_edit = 2131165453;
		public static final int account_exit = 2131165458;
		public static final int account_brinotra = 2131165454;
		public static final int account_name = 2131165451;
		public static final int account_nickname = 2131165455;
		public static final int account_pass = 2131165457;
		public static final int account_phone = 2131165456;
		public static final int account_sex = 2131165452;
		public static final int action_settings = 2131165353;
		public static final int activities_big = 2131165562;
		public static final int activities_details_header_text = 2131165368;
		public static final int activities_small = 2131165563;
		public static final int activity_ticket = 2131165700;
		public static final int activity_ticket_text = 2131165578;
		public static final int app_id = 2131165561;
		public static final int app_name = 2131165184;
		public static final int badu_push = 2131165395;
		public static final int baidu_count_key = 2131165389;
		public static final int bdidu_count_value = 2131165390;
		public static final int book = 2131165716;
		public static final int box_big = 2131165503;
		public static final int box_bottom = 2131165506;
		public static final int box_medium = 2131165504;
		public static final int box_not = 2131165502;
		public static final int box_small = 2131165505;
		public static final int box_title = 2131165501;
		public static final int cancel = 2131165357;
		public static final int cancel_install_alipay = 2131165364;
		public static final int cancel_install_msp = 2131165363;
		public static final int card_bind_birthday = 2131165411;
		public static final int card_bind_name = 2131165407;
		public static final int card_bind_permit = 2131165410;
		public static final int card_bind_phone = 2131165409;
		public static final int card_bind_sex = 2131165408;
		public static final int card_register_address = 2131165404;
		public static final int card_register_birthday = 2131165399;
		public static final int card_register_email = 2131165402;
		public static final int card_register_is_married = 2131165406;
		public static final int card_register_name = 2131165397;
		public static final int card_register_permit = 2131165400;
		public static final int card_register_phone_code = 2131165401;
		public static final int card_register_receiver_info = 2131165405;
		public static final int card_register_school = 2131165403;
		public static final int card_register_sex = 2131165398;
		public static final int cash_ticket = 2131165701;
		public static final int change_vip_card = 2131165761;
		public static final int color = 2131165545;
		public static final int com_facebook_loading = 2131165640;
		public static final int confirm_title = 2131165355;
		public static final int consume_point = 2131165687;
		public static final int consume_point_log = 2131165748;
		public static final int consume_point_query = 2131165689;
		public static final int consume_record = 2131165750;
		public static final int content_description_icon = 2131165358;
		public static final int count_key = 2131165386;
		public static final int count_value = 2131165387;
		public static final int crash = 2131165385;
		public static final int cydyc_book = 2131165720;
		public static final int cydyc_evaluation = 2131165723;
		public static final int cydyc_groupon = 2131165722;
		public static final int cydyc_menu = 2131165719;
		public static final int cydyc_payment = 2131165724;
		public static final int cydyc_queue = 2131165721;
		public static final int cydyc_takeaway = 2131165718;
		public static final int dark_grey_string = 2131165427;
		public static final int day_name_format = 2131165554;
		public static final int download = 2131165361;
		public static final int download_fail = 2131165362;
		public static final int ensure = 2131165356;
		public static final int enter_stop_locaion_str = 2131165575;
		public static final int feedback = 2131165697;
		public static final int follow = 2131165684;
		public static final int forgot_pwd = 2131165509;
		public static final int forgot_title = 2131165508;
		public static final int game_ticket = 2131165705;
		public static final int gift_exchange = 2131165755;
		public static final int gift_ticket = 2131165704;
		public static final int giftexchange = 2131165690;
		public static final int go_there_elevator_first = 2131165569;
		public static final int go_there_escalator_first = 2131165570;
		public static final int go_there_stairs_first = 2131165571;
		public static final int go_there_title = 2131165568;
		public static final int groupon_order = 2131165710;
		public static final int groupon_ticket = 2131165698;
		public static final int grow_up = 2131165767;
		public static final int hello = 2131165185;
		public static final int hello_world = 2131165354;
		public static final int hint = 2131165550;
		public static final int home_mask = 2131165370;
		public static final int icture_show = 2131165758;
		public static final int idcard = 2131165551;
		public static final int info = 2131165756;
		public static final int install_alipay = 2131165367;
		public static final int install_msp = 2131165366;
		public static final int introduction = 2131165535;
		public static final int invalid_date = 2131165555;
		public static final int is_old_activity = 2131165381;
		public static final int is_old_groupon = 2131165379;
		public static final int is_old_login = 2131165377;
		public static final int is_old_movie = 2131165378;
		public static final int is_old_preferential = 2131165382;
		public static final int is_old_sale = 2131165380;
		public static final int is_show_activity_ticket = 2131165658;
		public static final int is_show_book = 2131165674;
		public static final int is_show_cash_ticket = 2131165659;
		public static final int is_show_change_vip_card = 2131165738;
		public static final int is_show_consume_point = 2131165645;
		public static final int is_show_consume_point_log = 2131165725;
		public static final int is_show_consume_point_query = 2131165647;
		public static final int is_show_consume_record = 2131165727;
		public static final int is_show_cydyc_book = 2131165678;
		public static final int is_show_cydyc_evaluation = 2131165681;
		public static final int is_show_cydyc_groupon = 2131165680;
		public static final int is_show_cydyc_menu = 2131165677;
		public static final int is_show_cydyc_payment = 2131165682;
		public static final int is_show_cydyc_queue = 2131165679;
		public static final int is_show_cydyc_takeaway = 2131165676;
		public static final int is_show_feedback = 2131165655;
		public static final int is_show_follow = 2131165642;
		public static final int is_show_game_ticket = 2131165663;
		public static final int is_show_gift_exchange = 2131165732;
		public static final int is_show_gift_ticket = 2131165662;
		public static final int is_show_giftexchange = 2131165648;
		public static final int is_show_groupon = 2131165668;
		public static final int is_show_groupon_ticket = 2131165656;
		public static final int is_show_grow_up = 2131165745;
		public static final int is_show_icture_show = 2131165735;
		public static final int is_show_info = 2131165733;
		public static final int is_show_introduction_1 = 2131165371;
		public static final int is_show_introduction_2 = 2131165372;
		public static final int is_show_introduction_3 = 2131165373;
		public static final int is_show_introduction_4 = 2131165374;
		public static final int is_show_introduction_5 = 2131165375;
		public static final int is_show_introduction_6 = 2131165376;
		public static final int is_show_key_service = 2131165740;
		public static final int is_show_lottery_ticket = 2131165664;
		public static final int is_show_lsj = 2131165669;
		public static final int is_show_luck_draw_ticket = 2131165665;
		public static final int is_show_mall_vipcard = 2131165653;
		public static final int is_show_mall_vipcard_notice = 2131165747;
		public static final int is_show_menu = 2131165675;
		public static final int is_show_movie = 2131165666;
		public static final int is_show_msg = 2131165644;
		public static final int is_show_park = 2131165670;
		public static final int is_show_park_bind = 2131165672;
		public static final int is_show_park_payment = 2131165671;
		public static final int is_show_park_point = 2131165646;
		public static final int is_show_park_point_log = 2131165726;
		public static final int is_show_payment_pass = 2131165650;
		public static final int is_show_point_gift_list = 2131165730;
		public static final int is_show_point_log = 2131165729;
		public static final int is_show_point_payment_password = 2131165741;
		public static final int is_show_point_query = 2131165652;
		public static final int is_show_point_register = 2131165651;
		public static final int is_show_promotion_ticket = 2131165657;
		public static final int is_show_queue = 2131165673;
		public static final int is_show_refresh = 2131165742;
		public static final int is_show_sale = 2131165667;
		public static final int is_show_sale_ticket = 2131165661;
		public static final int is_show_score = 2131165641;
		public static final int is_show_self_integral = 2131165728;
		public static final int is_show_service = 2131165739;
		public static final int is_show_shop_vipcard = 2131165654;
		public static final int is_show_sign = 2131165643;
		public static final int is_show_sign_gift_ticket = 2131165660;
		public static final int is_show_unbind = 2131165743;
		public static final int is_show_user = 2131165734;
		public static final int is_show_vip_explain = 2131165649;
		public static final int is_show_vip_msg = 2131165736;
		public static final int is_show_vip_peferee = 2131165737;
		public static final int is_show_vip_preferential = 2131165731;
		public static final int is_show_vip_qr = 2131165746;
		public static final int is_show_vip_update = 2131165744;
		public static final int key = 2131165444;
		public static final int key_service = 2131165763;
		public static final int list_title_cancel = 2131165513;
		public static final int list_title_search = 2131165514;
	}

	public static final class style {
		public static final int AlertDialog = 2131361826;
		public static final int Animation = 2131361849;
		public static final int AppBaseTheme = 2131361827;
		public static final int AppTheme = 2131361828;
		public static final int CalendarCell = 2131361841;
		public static final int CalendarCell_CalendarDate = 2131361843;
		public static final int CalendarCell_DayHeader = 2131361842;
		public static final int CalendarTitle = 2131361840;
		public static final int CustomDialog = 2131361838;
		public static final int CustomProgressDialog = 2131361839;
		public static final int FullScreenDialog = 2131361844;
		public static final int MyCheckBox = 2131361846;
		public static final int NPWidget = 2131361852;
		public static final int NPWidget_Holo_Light_NumberPicker = 2131361855;
		public static final int NPWidget_Holo_NumberPicker = 2131361854;
		public static final int NPWidget_NumberPicker = 2131361853;
		public static final int NoTitleWithNumberPicker = 2131361845;
		public static final int Theme = 2131361848;
		public static final int Theme_UMDefault = 2131361865;
		public static final int Theme_UMDialog = 2131361864;
		public static final int loading_dialog = 2131361850;
		public static final int brinotraRatingbar = 2131361837;
		public static final int mask_dialog = 2131361836;
		public static final int mystyle = 2131361847;
		public static final int ptr_arrow = 2131361831;
		public static final int ptr_header = 2131361830;
		public static final int ptr_headerContainer = 2131361829;
		public static final int ptr_last_updated = 2131361835;
		public static final int ptr_spinner = 2131361832;
		public static final int ptr_text = 2131361834;
		public static final int ptr_textwrapper = 2131361833;
		public static final int text_style = 2131361851;
		public static final int umeng_socialize_action_bar_item_im = 2131361857;
		public static final int umeng_socialize_action_bar_item_tv = 2131361858;
		public static final int umeng_socialize_action_bar_itemlayout = 2131361856;
		public static final int umeng_socialize_dialog_anim_fade = 2131361862;
		public static final int umeng_socialize_dialog_animations = 2131361861;
		public static final int umeng_socialize_divider = 2131361866;
		public static final int umeng_socialize_edit_padding = 2131361868;
		public static final int umeng_socialize_list_item = 2131361867;
		public static final int umeng_socialize_popup_dialog = 2131361860;
		public static final int umeng_socialize_popup_dialog_anim = 2131361859;
		public static final int umeng_socialize_shareboard_animation = 2131361863;
		public static final int upomp_lthj_about_item = 2131361802;
		public static final int upomp_lthj_about_textview = 2131361801;
		public static final int upomp_lthj_button_big_single = 2131361807;
		public static final int upomp_lthj_button_light_blue = 2131361817;
		public static final int upomp_lthj_checkbox = 2131361825;
		public static final int upomp_lthj_common_dialog = 2131361816;
		public static final int upomp_lthj_comstominput = 2131361808;
		public static final int upomp_lthj_dialog = 2131361824;
		public static final int upomp_lthj_dialog_button = 2131361814;
		public static final int upomp_lthj_dialog_content = 2131361812;
		public static final int upomp_lthj_dialog_icon = 2131361813;
		public static final int upomp_lthj_dialog_tv = 2131361823;
		public static final int upomp_lthj_drop_button = 2131361815;
		public static final int upomp_lthj_info_layout = 2131361799;
		public static final int upomp_lthj_info_textview = 2131361800;
		public static final int upomp_lthj_input_edittext = 2131361798;
		public static final int upomp_lthj_input_help_btn = 2131361805;
		public static final int upomp_lthj_input_layout = 2131361797;
		public static final int upomp_lthj_keyboard_dialog = 2131361822;
		public static final int upomp_lthj_keyboard_radio = 2131361821;
		public static final int upomp_lthj_layout_padding = 2131361796;
		public static final int upomp_lthj_layout_width_height_ff = 2131361792;
		public static final int upomp_lthj_layout_width_height_fw = 2131361793;
		public static final int upomp_lthj_layout_width_height_wf = 2131361795;
		public static final int upomp_lthj_layout_width_height_ww = 2131361794;
		public static final int upomp_lthj_light_blue_btn = 2131361810;
		public static final int upomp_lthj_lineframe_icon = 2131361819;
		public static final int upomp_lthj_right_arrows = 2131361818;
		public static final int upomp_lthj_rowline = 2131361809;
		public static final int upomp_lthj_scrollview_big = 2131361820;
		public static final int upomp_lthj_tablelayout = 2131361803;
		public static final int upomp_lthj_tablerow = 2131361804;
		public static final int upomp_lthj_verifycode_btn = 2131361806;
		public static final int upomp_lthj_watermark = 2131361811;
	}

	public static final class xml {
		public static final int test = 2131034112;
	}

	public static final class styleable {
		public static final int FancyCoverFlow_actionDistance = 5;
		public static final int FancyCoverFlow_maxRotation = 3;
		public static final int FancyCoverFlow_scaleDownGravity = 4;
		public static final int FancyCoverFlow_unselectedAlpha = 0;
		public static final int FancyCoverFlow_unselectedSaturation = 1;
		public static final int FancyCoverFlow_unselectedScale = 2;

		public static final int[] FancyCoverFlow = { 2130771978, 2130771979, 2130771980, 2130771981, 2130771982,
				2130771983 };
	
		public static final int ListView_dividerHeight = 0;

		public static final int[] ListView = { 2130772078, 2130772079, 2130772080, 2130772081, 2130772082 };

		public static final int CompoundButton_android_button = 0;

		public static final int[] CompoundButton = { 16843015 };

		public static final int Gallery_android_galleryItemBackground = 0;

		public static final int[] Gallery = { 16842828 };

		public static final int[] PullToRefresh = { 2130772083, 2130772084, 2130772085, 2130772086 };

		public static final int PullToRefresh_adapterViewBackground = 0;
		public static final int PullToRefresh_headerBackground = 1;
		public static final int PullToRefresh_headerTextColor = 2;

		public static final int View_fadingEdge = 28;
		public static final int View_scrollX = 2;
		public static final int[] View = { 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995,
				2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
				2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011,
				2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019,
				2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027,
				2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035,
				2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043,
				2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051,
				2130772052, 2130772053, 2130772054, 2130772055, 2130772056 };

		public static final int ViewGroup_animationCache = 4;

		public static final int[] ViewGroup = { 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062,
				2130772063, 2130772064, 2130772065, 2130772066 };

		public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;

		public static final int[] PinterestLikeAdapterView = { 2130771986, 2130771987, 2130771988, 2130771989 };

		public static final int AbsListView_cacheColorHint = 6;

		public static final int[] AbsListView = { 2130772067, 2130772068, 2130772069, 2130772070, 2130772071,
				2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077 };

		public static final int NumberPicker_lineColor = 6;
		public static final int NumberPicker_itemNumber = 5;
		public static final int NumberPicker_selectionDividerHeight = 12;
		public static final int NumberPicker_maskHight = 7;
		public static final int NumberPicker_isEnable = 9;
		public static final int NumberPicker_selecredTextSize = 3;
		public static final int NumberPicker_normalTextSize = 1;
		public static final int NumberPicker_selectionDividersDistance = 13;
		public static final int NumberPicker_internalMaxWidth = 17;
		public static final int NumberPicker_unitHight = 4;

		public static final int[] NumberPicker = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
				2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130772088, 2130772089, 2130772090,
				2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097 };

		public static final int NumberPicker_normalTextColor = 0;
		public static final int NumberPicker_internalLayout = 18;
		public static final int NumberPicker_virtualButtonPressedDrawable = 19;
		public static final int NumberPicker_selecredTextColor = 2;
		public static final int NumberPicker_selectionDivider = 11;
		public static final int NumberPicker_internalMinHeight = 14;
		public static final int NumberPicker_solidColor = 10;
		public static final int NumberPicker_internalMaxHeight = 15;
		public static final int NumberPicker_noEmpty = 8;
		public static final int NumberPicker_internalMinWidth = 16;

		public static final int PullToRefresh_mode = 3;

		public static final int ViewGroup_layoutAnimation = 3;

		public static final int AbsListView_fastScrollEnabled = 7;

		public static final int View_paddingStart = 9;

		public static final int PinterestLikeAdapterView_plaColumnNumber = 0;

		public static final int AbsListView_scrollingCache = 3;

		public static final int ViewGroup_persistentDrawingCache = 5;

		public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;

		public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;

		public static final int ViewGroup_splitMotionEvents = 9;

		public static final int AbsListView_choiceMode = 9;

		public static final int ViewGroup_descendantFocusability = 8;

		public static final int AbsListView_drawSelectorOnTop = 1;

		public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;

		public static final int View_scrollbarDefaultDelayBeforeFade = 20;

		public static final int View_scrollbarSize = 21;

		public static final int View_longClickable = 37;

		public static final int AbsListView_stackFromBottom = 2;

		public static final int ViewGroup_addStatesFromChildren = 7;

		public static final int ListView_headerDividersEnabled = 1;

		public static final int AbsListView_transcriptMode = 5;

		public static final int AbsListView_smoothScrollbar = 8;

		public static final int AbsListView_listSelector = 0;

		public static final int View_drawingCacheQuality = 40;

		public static final int View_clickable = 36;

		public static final int ViewGroup_animateLayoutChanges = 0;

		public static final int View_filterTouchesWhenObscured = 39;

		public static final int AbsListView_textFilterEnabled = 4;

		public static final int View_alpha = 50;

		public static final int View_layoutDirection = 62;

		public static final int ListView_overScrollHeader = 3;

		public static final int View_tag = 1;

		public static final int View_scrollbarTrackVertical = 25;

		public static final int ViewGroup_clipToPadding = 2;

		public static final int View_nextFocusUp = 33;

		public static final int View_keepScreenOn = 41;

		public static final int View_verticalScrollbarPosition = 60;

		public static final int View_id = 0;

		public static final int View_scrollbarStyle = 16;

		public static final int View_overScrollMode = 49;

		public static final int ViewGroup_alwaysDrawnWithCache = 6;

		public static final int View_accessibilityFocusable = 66;

		public static final int View_hapticFeedbackEnabled = 46;

		public static final int View_scrollbarTrackHorizontal = 24;

		public static final int View_rotation = 55;

		public static final int ViewGroup_clipChildren = 1;

		public static final int View_focusable = 11;

		public static final int View_minHeight = 43;

		public static final int View_scaleY = 59;

		public static final int View_paddingRight = 7;

		public static final int View_duplicateParentState = 42;

		public static final int View_importantForAccessibility = 65;

		public static final int View_focusableInTouchMode = 12;

		public static final int View_padding = 4;

		public static final int View_scrollbars = 15;

		public static final int View_textAlignment = 64;

		public static final int View_textDirection = 63;

		public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;

		public static final int View_minWidth = 44;

		public static final int View_nextFocusDown = 34;

		public static final int View_saveEnabled = 38;

		public static final int View_rotationY = 57;

		public static final int View_contentDescription = 47;

		public static final int ListView_overScrollFooter = 4;

		public static final int View_layerType = 61;

		public static final int View_nextFocusRight = 32;

		public static final int View_isScrollContainer = 17;

		public static final int AbsListView_fastScrollAlwaysVisible = 10;

		public static final int View_scrollbarThumbVertical = 23;

		public static final int View_nextFocusForward = 35;

		public static final int View_fitsSystemWindows = 14;

		public static final int View_transformPivotY = 54;

		public static final int View_fadeScrollbars = 18;

		public static final int View_scrollY = 3;

		public static final int View_fadingEdgeLength = 30;

		public static final int View_onClick = 48;

		public static final int View_translationX = 51;

		public static final int View_paddingBottom = 8;

		public static final int View_scrollbarThumbHorizontal = 22;

		public static final int View_rotationX = 56;

		public static final int View_scaleX = 58;

		public static final int View_visibility = 13;

		public static final int View_requiresFadingEdge = 29;

		public static final int ListView_footerDividersEnabled = 2;

		public static final int View_nextFocusLeft = 31;

		public static final int View_paddingTop = 6;

		public static final int View_paddingEnd = 10;

		public static final int View_paddingLeft = 5;

		public static final int View_translationY = 52;

		public static final int View_soundEffectsEnabled = 45;

		public static final int View_scrollbarFadeDuration = 19;

		public static final int View_transformPivotX = 53;
	}
}
