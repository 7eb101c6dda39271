package health.linktop.wtb;

public final class R {
	public static final class anim {
		public static final int circular_animation = 0x7f040000;
		public static final int loading_animation = 0x7f040001;
		public static final int tempstate_change_anim = 0x7f040002;
		public static final int tempstate_change_anim_cycles = 0x7f040003;
	}

	public static final class array {
		public static final int setting = 0x7f090000;
	}

	public static final class attr {
		public static final int anchorPoint = 0x7f010007;
		public static final int dragView = 0x7f010005;
		public static final int fadeColor = 0x7f010003;
		public static final int flingVelocity = 0x7f010004;
		public static final int initialState = 0x7f010008;
		public static final int overlay = 0x7f010006;
		public static final int panelHeight = 0x7f010000;
		public static final int paralaxOffset = 0x7f010002;
		public static final int shadowHeight = 0x7f010001;
		public static final int switchMinHeight = 0x7f01000c;
		public static final int switchMinWidth = 0x7f010013;
		public static final int switchPadding = 0x7f010014;
		public static final int switchStyle = 0x7f010009;
		public static final int switchTextAppearance = 0x7f010012;
		public static final int textOff = 0x7f010010;
		public static final int textOn = 0x7f01000f;
		public static final int thumb = 0x7f01000d;
		public static final int thumbTextPadding = 0x7f010011;
		public static final int track = 0x7f01000e;
		public static final int trackOff = 0x7f01000b;
		public static final int trackOn = 0x7f01000a;
		public static final int textAllCaps = 0x7f01001c;
		public static final int textColor = 0x7f010015;
		public static final int textColorHighlight = 0x7f010019;
		public static final int textColorHint = 0x7f01001a;
		public static final int textColorLink = 0x7f01001b;
		public static final int textSize = 0x7f010016;
		public static final int textStyle = 0x7f010017;
		public static final int typeface = 0x7f010018;
	}

	public static final class color {
		public static final int alert = 0x7f070000;
		public static final int confirm = 0x7f070001;
		public static final int info = 0x7f070002;
		public static final int white = 0x7f070003;
		public static final int light_red = 0x7f070004;
		public static final int ligyellow = 0x7f070005;
		public static final int red = 0x7f070006;
		public static final int dark_red = 0x7f070007;
		public static final int dark_blue = 0x7f070008;
		public static final int light_blue = 0x7f070009;
		public static final int sky_blue = 0x7f07000a;
		public static final int sky_blue_alpha = 0x7f07000b;
		public static final int alpha = 0x7f07000c;
		public static final int cyan = 0x7f07000d;
		public static final int green = 0x7f07000e;
		public static final int orange = 0x7f07000f;
		public static final int tra = 0x7f070010;
		public static final int grey = 0x7f070011;
		public static final int black = 0x7f070012;
		public static final int lgrey = 0x7f070013;
		public static final int lightorange = 0x7f070014;
		public static final int sticky = 0x7f070015;
		public static final int yello = 0x7f070016;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080000;
		public static final int activity_vertical_margin = 0x7f080001;
		public static final int mainactivity_circle = 0x7f080004;
		public static final int mainactivity_line_level1_margin = 0x7f080002;
		public static final int mainactivity_line_level2_margin = 0x7f080003;
		public static final int mainactivity_tipsimg_marginbottom = 0x7f080005;
		public static final int mainactivity_tipsimg_margintop = 0x7f080006;
		public static final int mainactivity_circular_margin = 0x7f080007;
	}

	public static final class drawable {
		public static final int a1 = 0x7f020000;
		public static final int a2 = 0x7f020001;
		public static final int above_shadow = 0x7f020002;
		public static final int accounthead = 0x7f020003;
		public static final int anim_wait = 0x7f020004;
		public static final int below_shadow = 0x7f020005;
		public static final int bg_list = 0x7f020006;
		public static final int bg_list_se = 0x7f020007;
		public static final int bg_list_un = 0x7f020008;
		public static final int bg_login = 0x7f020009;
		public static final int bg_login_other = 0x7f02000a;
		public static final int bg_login_register = 0x7f02000b;
		public static final int bg_numberpick = 0x7f02000c;
		public static final int bg_pwd_input = 0x7f02000d;
		public static final int bg_pwd_sure = 0x7f02000e;
		public static final int bg_switch_off_ch = 0x7f02000f;
		public static final int bg_switch_off_en = 0x7f020010;
		public static final int bg_switch_on_ch = 0x7f020011;
		public static final int bg_switch_on_en = 0x7f020012;
		public static final int bg_switch_thumb = 0x7f020013;
		public static final int bg_temp = 0x7f020014;
		public static final int bg_under_numberpick = 0x7f020015;
		public static final int blue_box = 0x7f020016;
		public static final int bluetooth = 0x7f020017;
		public static final int btn_bg_round_corner = 0x7f020018;
		public static final int card_background_white = 0x7f020019;
		public static final int chk_switch_close = 0x7f02001a;
		public static final int chk_switch_open = 0x7f02001b;
		public static final int circular = 0x7f02001c;
		public static final int close_view = 0x7f02001d;
		public static final int dialog_btn_cancel = 0x7f02001e;
		public static final int dialog_btn_ok = 0x7f02001f;
		public static final int faq_icon = 0x7f020020;
		public static final int hasdevice = 0x7f020021;
		public static final int help1 = 0x7f020022;
		public static final int help2 = 0x7f020023;
		public static final int help3 = 0x7f020024;
		public static final int help_icon = 0x7f020025;
		public static final int hisarrow = 0x7f020026;
		public static final int hisup = 0x7f020027;
		public static final int ic_action_cancel = 0x7f020028;
		public static final int ic_action_cancel_inset = 0x7f020029;
		public static final int ic_back = 0x7f02002a;
		public static final int ic_blueth = 0x7f02002b;
		public static final int ic_blueth_nomal = 0x7f02002c;
		public static final int ic_blueth_press = 0x7f02002d;
		public static final int ic_choose = 0x7f02002e;
		public static final int ic_help = 0x7f02002f;
		public static final int ic_launcher = 0x7f020030;
		public static final int ic_list = 0x7f020031;
		public static final int ic_list_nomal = 0x7f020032;
		public static final int ic_list_press = 0x7f020033;
		public static final int ic_tip = 0x7f020034;
		public static final int ic_titlebar_search = 0x7f020035;
		public static final int icon_back = 0x7f020036;
		public static final int icon_setting = 0x7f020037;
		public static final int ldp_ic_launcher = 0x7f020038;
		public static final int line_c = 0x7f020039;
		public static final int line_f = 0x7f02003a;
		public static final int loading_bg = 0x7f02003b;
		public static final int login_btn_background = 0x7f02003c;
		public static final int login_telephonenum_back = 0x7f02003d;
		public static final int lowtemp2_background = 0x7f02003e;
		public static final int lowtemp_background = 0x7f02003f;
		public static final int monthbg = 0x7f020040;
		public static final int open_view = 0x7f020041;
		public static final int param_choose = 0x7f020042;
		public static final int progress_bg = 0x7f020043;
		public static final int qrcode = 0x7f020044;
		public static final int remide_icon = 0x7f020045;
		public static final int search = 0x7f020046;
		public static final int setting_indication = 0x7f020047;
		public static final int switch_thumb_button = 0x7f020048;
		public static final int switch_track_off_button = 0x7f020049;
		public static final int switch_track_on_button = 0x7f02004a;
		public static final int temp = 0x7f02004b;
		public static final int tempreture_limit_hight = 0x7f02004c;
		public static final int tempreture_limit_low = 0x7f02004d;
		public static final int test_default = 0x7f02004e;
		public static final int textview_shap = 0x7f02004f;
		public static final int textview_shap_failed = 0x7f020050;
		public static final int tips_icon = 0x7f020051;
		public static final int tipsbg = 0x7f020052;
		public static final int tipsmgmt = 0x7f020053;
		public static final int tipssure = 0x7f020054;
		public static final int toast_cancel_icon = 0x7f020055;
		public static final int toast_icon = 0x7f020056;
		public static final int update_button_cancel_bg_focused = 0x7f020057;
		public static final int update_button_cancel_bg_normal = 0x7f020058;
		public static final int update_button_cancel_bg_selector = 0x7f020059;
		public static final int update_button_cancel_bg_tap = 0x7f02005a;
		public static final int update_button_close_bg_selector = 0x7f02005b;
		public static final int update_button_ok_bg_focused = 0x7f02005c;
		public static final int update_button_ok_bg_normal = 0x7f02005d;
		public static final int update_button_ok_bg_selector = 0x7f02005e;
		public static final int update_button_ok_bg_tap = 0x7f02005f;
		public static final int update_close_bg_normal = 0x7f020060;
		public static final int update_close_bg_tap = 0x7f020061;
		public static final int update_dialog_bg = 0x7f020062;
		public static final int wait1 = 0x7f020063;
		public static final int wait2 = 0x7f020064;
		public static final int wait3 = 0x7f020065;
		public static final int wait4 = 0x7f020066;
		public static final int wait5 = 0x7f020067;
		public static final int wait6 = 0x7f020068;
		public static final int wait7 = 0x7f020069;
		public static final int wait8 = 0x7f02006a;
		public static final int welcome = 0x7f02006b;
		public static final int wx_linktop = 0x7f02006c;
		public static final int tabindicator_normal = 0x7f02006d;
		public static final int tabindicator_pressed = 0x7f02006e;
		public static final int tabindicator_selected = 0x7f02006f;
		public static final int progressbar_color = 0x7f020070;
		public static final int cal_item_null = 0x7f020071;
		public static final int lgrey = 0x7f020075;
		public static final int progress = 0x7f020072;
		public static final int seleted_color = 0x7f020073;
		public static final int normal = 0x7f020074;
		public static final int white = 0x7f020076;
	}

	public static final class id {
		public static final int ImageView01 = 0x7f060066;
		public static final int LinearLayout1 = 0x7f060060;
		public static final int ListView01 = 0x7f060069;
		public static final int RelativeLayout1 = 0x7f060049;
		public static final int TextView01 = 0x7f06005a;
		public static final int TextView03 = 0x7f060052;
		public static final int TextView04 = 0x7f06004f;
		public static final int account = 0x7f060047;
		public static final int action_settings = 0x7f0600b7;
		public static final int activity_googlecards_card_imageview = 0x7f06005f;
		public static final int activity_googlecards_card_textview = 0x7f06005e;
		public static final int anchored = 0x7f060002;
		public static final int appmsg = 0x7f0600b0;
		public static final int auto_animate_switch = 0x7f06002d;
		public static final int battlow = 0x7f06002b;
		public static final int bold = 0x7f060005;
		public static final int bottom_action_bar_body = 0x7f060037;
		public static final int bottom_action_bar_container2 = 0x7f060033;
		public static final int btn_nep_forgot = 0x7f060099;
		public static final int btn_nep_loin = 0x7f060098;
		public static final int btn_nr_ms = 0x7f06009c;
		public static final int btn_nrl_gn = 0x7f0600a0;
		public static final int btn_nrl_register = 0x7f0600a3;
		public static final int btn_nrp_gn = 0x7f0600a6;
		public static final int btn_nrp_gs = 0x7f0600a9;
		public static final int button1 = 0x7f060011;
		public static final int button2 = 0x7f060013;
		public static final int changepwd = 0x7f06004b;
		public static final int checkupdate = 0x7f060077;
		public static final int circularProgress = 0x7f060026;
		public static final int collapsed = 0x7f060001;
		public static final int container = 0x7f060038;
		public static final int currtime = 0x7f06006e;
		public static final int currtimehour = 0x7f06006f;
		public static final int currtimeminute = 0x7f060070;
		public static final int custom_temp = 0x7f06005b;
		public static final int defrem1temp = 0x7f06004e;
		public static final int defrem2temp = 0x7f060051;
		public static final int defsavetime = 0x7f060071;
		public static final int dialog_view = 0x7f060093;
		public static final int dragView = 0x7f06001e;
		public static final int dragview = 0x7f060032;
		public static final int editText1 = 0x7f06000d;
		public static final int editText2 = 0x7f06003f;
		public static final int edit_nep_password = 0x7f060097;
		public static final int edit_nr_number = 0x7f06009b;
		public static final int edit_nrl_psw_1 = 0x7f0600a1;
		public static final int edit_nrl_psw_2 = 0x7f0600a2;
		public static final int edit_nrl_wn = 0x7f06009f;
		public static final int edit_nrp_num = 0x7f0600a5;
		public static final int edit_nrp_psw1 = 0x7f0600a7;
		public static final int edit_nrp_psw2 = 0x7f0600a8;
		public static final int etpwd = 0x7f060040;
		public static final int etpwd2 = 0x7f060043;
		public static final int etusername = 0x7f060041;
		public static final int expanded = 0x7f060000;
		public static final int faq_fragment = 0x7f060068;
		public static final int frame_1 = 0x7f060061;
		public static final int hidden = 0x7f060003;
		public static final int hiscontainer = 0x7f06007a;
		public static final int hisdate = 0x7f06007b;
		public static final int histemp = 0x7f06007c;
		public static final int history_list = 0x7f06007d;
		public static final int ib_back = 0x7f060014;
		public static final int ib_share = 0x7f060015;
		public static final int icon_back = 0x7f060046;
		public static final int imageView1 = 0x7f06000a;
		public static final int imageView2 = 0x7f06000e;
		public static final int img = 0x7f060035;
		public static final int img2top = 0x7f060019;
		public static final int img_back = 0x7f06003a;
		public static final int img_ble = 0x7f060023;
		public static final int img_custom = 0x7f06005d;
		public static final int img_defalerm1 = 0x7f060053;
		public static final int img_defalerm2 = 0x7f060058;
		public static final int img_setting = 0x7f060021;
		public static final int imgback = 0x7f06001b;
		public static final int imgcel = 0x7f060074;
		public static final int imgfah = 0x7f060075;
		public static final int imghelp = 0x7f060039;
		public static final int imgtemp = 0x7f060028;
		public static final int imgtip2 = 0x7f060031;
		public static final int imgvibration = 0x7f060056;
		public static final int imgvoice = 0x7f060057;
		public static final int include_nr = 0x7f06009a;
		public static final int include_nrl = 0x7f06009d;
		public static final int include_sms_enter_password = 0x7f060095;
		public static final int intervaltime = 0x7f06006b;
		public static final int italic = 0x7f060006;
		public static final int item_card = 0x7f06008f;
		public static final int line = 0x7f060016;
		public static final int linearLayout1 = 0x7f06000b;
		public static final int linearLayout2 = 0x7f060050;
		public static final int listView1 = 0x7f06001a;
		public static final int ll_custom = 0x7f060059;
		public static final int ll_faq = 0x7f060065;
		public static final int ll_faq_img = 0x7f060067;
		public static final int ll_intervaltime = 0x7f06006a;
		public static final int ll_tips = 0x7f060062;
		public static final int ll_tips_img = 0x7f060063;
		public static final int logout = 0x7f06004a;
		public static final int lv_history = 0x7f060017;
		public static final int lvmonth = 0x7f060018;
		public static final int mainLayout = 0x7f06001f;
		public static final int mainactivitylayout = 0x7f06001c;
		public static final int mainfoot = 0x7f060025;
		public static final int minute_tv = 0x7f0600ac;
		public static final int monospace = 0x7f060009;
		public static final int newTitle = 0x7f060020;
		public static final int normal = 0x7f060004;
		public static final int picker = 0x7f0600af;
		public static final int progressBar1 = 0x7f060045;
		public static final int progressBar2 = 0x7f06008b;
		public static final int pv_hour = 0x7f0600ab;
		public static final int pv_minute = 0x7f0600ad;
		public static final int relativeLayout1 = 0x7f060024;
		public static final int remswitch = 0x7f06006d;
		public static final int sans = 0x7f060007;
		public static final int savetime = 0x7f06007e;
		public static final int savetime1 = 0x7f06007f;
		public static final int savetime10 = 0x7f060081;
		public static final int savetime15 = 0x7f060082;
		public static final int savetime20 = 0x7f060083;
		public static final int savetime25 = 0x7f060084;
		public static final int savetime30 = 0x7f060085;
		public static final int savetime5 = 0x7f060080;
		public static final int scrollView1 = 0x7f06000c;
		public static final int serif = 0x7f060008;
		public static final int slideup = 0x7f06001d;
		public static final int softversion = 0x7f060076;
		public static final int subtitle = 0x7f0600b2;
		public static final int sync = 0x7f06004d;
		public static final int temptype = 0x7f060029;
		public static final int textView1 = 0x7f06000f;
		public static final int textView2 = 0x7f060010;
		public static final int textView3 = 0x7f060012;
		public static final int textView4 = 0x7f060034;
		public static final int textView5 = 0x7f06003e;
		public static final int textView7 = 0x7f06005c;
		public static final int textView_toast = 0x7f060088;
		public static final int textView_toast_error = 0x7f060089;
		public static final int text_nep = 0x7f060096;
		public static final int text_nrl_sn = 0x7f06009e;
		public static final int text_nrp = 0x7f0600a4;
		public static final int text_title = 0x7f060022;
		public static final int timelayout = 0x7f060048;
		public static final int tipTextView = 0x7f060094;
		public static final int tips_fragment = 0x7f060064;
		public static final int tipsmgmt = 0x7f060036;
		public static final int title = 0x7f0600b1;
		public static final int titlebar_back = 0x7f060086;
		public static final int titlebar_title = 0x7f060087;
		public static final int tv_alertTemp2 = 0x7f06002f;
		public static final int tv_cel = 0x7f060072;
		public static final int tv_customTemp = 0x7f060030;
		public static final int tv_day = 0x7f06008d;
		public static final int tv_defTemp = 0x7f06002e;
		public static final int tv_fah = 0x7f060073;
		public static final int tv_h = 0x7f06006c;
		public static final int tv_healthest = 0x7f060090;
		public static final int tv_hightest = 0x7f060091;
		public static final int tv_month = 0x7f06008c;
		public static final int tv_state = 0x7f06002c;
		public static final int tv_time1 = 0x7f060092;
		public static final int tvback = 0x7f060044;
		public static final int tvcancel = 0x7f0600aa;
		public static final int tvdefault = 0x7f06002a;
		public static final int tvlogin = 0x7f06003b;
		public static final int tvok = 0x7f060042;
		public static final int tvother = 0x7f06003c;
		public static final int tvreg = 0x7f06003d;
		public static final int tvsure = 0x7f0600ae;
		public static final int tvtemp = 0x7f060027;
		public static final int tvvibration = 0x7f060054;
		public static final int tvvoice = 0x7f060055;
		public static final int tvyear = 0x7f06008e;
		public static final int unbind = 0x7f06004c;
		public static final int update_content = 0x7f0600b4;
		public static final int update_id_cancel = 0x7f0600b6;
		public static final int update_id_close = 0x7f0600b3;
		public static final int update_id_ok = 0x7f0600b5;
		public static final int usmm = 0x7f060079;
		public static final int usweb = 0x7f060078;
		public static final int webview = 0x7f06008a;
	}

	public static final class layout {
		public static final int activity_add_new_tips = 0x7f030000;
		public static final int activity_dialog = 0x7f030001;
		public static final int activity_historical_record = 0x7f030002;
		public static final int activity_history = 0x7f030003;
		public static final int activity_home = 0x7f030004;
		public static final int activity_login = 0x7f030005;
		public static final int activity_loginning = 0x7f030006;
		public static final int activity_main = 0x7f030007;
		public static final int activity_our_mm = 0x7f030008;
		public static final int activity_register = 0x7f030009;
		public static final int activity_scan_bledevices = 0x7f03000a;
		public static final int activity_set = 0x7f03000b;
		public static final int activity_splash = 0x7f03000c;
		public static final int alertdialog_layout = 0x7f03000d;
		public static final int app_msg = 0x7f03000e;
		public static final int custom_notification = 0x7f03000f;
		public static final int fragment_account = 0x7f030010;
		public static final int fragment_account_nologin = 0x7f030011;
		public static final int fragment_alarm = 0x7f030012;
		public static final int fragment_googlecards_card = 0x7f030013;
		public static final int fragment_his_graph = 0x7f030014;
		public static final int fragment_historical_record = 0x7f030015;
		public static final int fragment_lifetips = 0x7f030016;
		public static final int fragment_medication_reminder = 0x7f030017;
		public static final int fragment_set_parameter = 0x7f030018;
		public static final int fragment_version = 0x7f030019;
		public static final int fxlist = 0x7f03001a;
		public static final int history_list_head = 0x7f03001b;
		public static final int history_list_item = 0x7f03001c;
		public static final int layout_bottombarfragment = 0x7f03001d;
		public static final int layout_savetimeparam = 0x7f03001e;
		public static final int layout_titlebar = 0x7f03001f;
		public static final int layout_toast = 0x7f030020;
		public static final int layout_toast_failed = 0x7f030021;
		public static final int layout_website = 0x7f030022;
		public static final int list_item = 0x7f030023;
		public static final int loading_dialog = 0x7f030024;
		public static final int month_list_item = 0x7f030025;
		public static final int newactivity_enter_password = 0x7f030026;
		public static final int newactivity_register = 0x7f030027;
		public static final int newactivity_register_layout = 0x7f030028;
		public static final int newactivity_reset_password = 0x7f030029;
		public static final int numberpick_datatime = 0x7f03002a;
		public static final int numberpick_time_choose = 0x7f03002b;
		public static final int scan_bledevices_listitem = 0x7f03002c;
		public static final int setting_listview_item = 0x7f03002d;
		public static final int sticky = 0x7f03002e;
		public static final int tips_list_item = 0x7f03002f;
		public static final int update_dialog = 0x7f030030;
	}

	public static final class menu {
		public static final int add_new_tips = 0x7f0c0000;
		public static final int circular_progress_bar_sample = 0x7f0c0001;
		public static final int dialog = 0x7f0c0002;
		public static final int help = 0x7f0c0003;
		public static final int history = 0x7f0c0004;
		public static final int login = 0x7f0c0005;
		public static final int loginning = 0x7f0c0006;
		public static final int main = 0x7f0c0007;
		public static final int our_mm = 0x7f0c0008;
		public static final int register = 0x7f0c0009;
	}

	public static final class raw {
		public static final int bibi = 0x7f050000;
		public static final int notify = 0x7f050001;
	}

	public static final class string {
		public static final int NotNow = 0x7f0a00b8;
		public static final int UpdateNow = 0x7f0a00b7;
		public static final int UpdateTitle = 0x7f0a00b6;
		public static final int action_settings = 0x7f0a0002;
		public static final int app_name = 0x7f0a0000;
		public static final int app_title = 0x7f0a0001;
		public static final int adddev = 0x7f0a003d;
		public static final int againtoexit = 0x7f0a001a;
		public static final int alarmtemp = 0x7f0a006a;
		public static final int alertTemp = 0x7f0a00d7;
		public static final int alertTemp2 = 0x7f0a00d8;
		public static final int arrive = 0x7f0a0029;
		public static final int askmodifypwdsucess = 0x7f0a0094;
		public static final int askserverbusy = 0x7f0a0095;
		public static final int back = 0x7f0a0063;
		public static final int battlow = 0x7f0a00b1;
		public static final int battlowtoast = 0x7f0a00b2;
		public static final int becare = 0x7f0a0035;
		public static final int bindfail = 0x7f0a00a6;
		public static final int bindsucess = 0x7f0a00a3;
		public static final int bleconnecting = 0x7f0a00c3;
		public static final int bleconnfail = 0x7f0a00c2;
		public static final int bleconnlost = 0x7f0a00c1;
		public static final int bleontoast = 0x7f0a0016;
		public static final int blueopenfail = 0x7f0a00d6;
		public static final int bluetoothnobeuse = 0x7f0a00cc;
		public static final int bondDevNull = 0x7f0a00ce;
		public static final int cancel = 0x7f0a0026;
		public static final int cancelrem = 0x7f0a005c;
		public static final int cancelremind = 0x7f0a005e;
		public static final int cel = 0x7f0a0052;
		public static final int checkupdatting = 0x7f0a0037;
		public static final int chgunit = 0x7f0a0051;
		public static final int chinaphone = 0x7f0a009b;
		public static final int chkupdate = 0x7f0a0056;
		public static final int close = 0x7f0a0067;
		public static final int codesendto = 0x7f0a0083;
		public static final int connLost = 0x7f0a00bf;
		public static final int connfail = 0x7f0a00be;
		public static final int currtime = 0x7f0a0058;
		public static final int cusrem = 0x7f0a004b;
		public static final int cusremtemp = 0x7f0a004c;
		public static final int day = 0x7f0a0031;
		public static final int defrem1 = 0x7f0a0049;
		public static final int defrem2 = 0x7f0a004a;
		public static final int devconnlost = 0x7f0a00c7;
		public static final int devname = 0x7f0a0015;
		public static final int downloading = 0x7f0a0070;
		public static final int downloadlen = 0x7f0a0071;
		public static final int downloadok = 0x7f0a0072;
		public static final int downloadok2 = 0x7f0a0073;
		public static final int downloadpro = 0x7f0a006f;
		public static final int errorserver = 0x7f0a008a;
		public static final int fah = 0x7f0a0053;
		public static final int faq = 0x7f0a004f;
		public static final int fastregister = 0x7f0a003c;
		public static final int fevermethod = 0x7f0a004e;
		public static final int fevertips = 0x7f0a0018;
		public static final int fin = 0x7f0a0069;
		public static final int forgotpwd = 0x7f0a00a0;
		public static final int getkeyfail = 0x7f0a00cd;
		public static final int getvalidatecode = 0x7f0a009c;
		public static final int go = 0x7f0a00ba;
		public static final int hardver = 0x7f0a0055;
		public static final int hardvername = 0x7f0a006e;
		public static final int hasbeenbind = 0x7f0a00a4;
		public static final int hasbeenbind1 = 0x7f0a00a5;
		public static final int hasbinddev = 0x7f0a00a2;
		public static final int hasconnectedTo = 0x7f0a00ca;
		public static final int hasnotconndev = 0x7f0a00cb;
		public static final int hasuser_toast1 = 0x7f0a0091;
		public static final int hasuser_toast2 = 0x7f0a0092;
		public static final int healthtemp = 0x7f0a0057;
		public static final int hello_blank_fragment = 0x7f0a000f;
		public static final int hello_world = 0x7f0a0003;
		public static final int highttemp = 0x7f0a0022;
		public static final int history = 0x7f0a001b;
		public static final int initsuccess = 0x7f0a00c4;
		public static final int inputcode = 0x7f0a0087;
		public static final int inputpwd = 0x7f0a0085;
		public static final int inputpwd2 = 0x7f0a0086;
		public static final int inputpwdhint = 0x7f0a009e;
		public static final int inputphone = 0x7f0a009a;
		public static final int interval = 0x7f0a0059;
		public static final int isnewver = 0x7f0a0066;
		public static final int isphonenum = 0x7f0a007b;
		public static final int loading = 0x7f0a0099;
		public static final int login = 0x7f0a0039;
		public static final int loginandreg = 0x7f0a0040;
		public static final int loginfail = 0x7f0a008d;
		public static final int loginning = 0x7f0a003a;
		public static final int logout = 0x7f0a0047;
		public static final int logoutfail = 0x7f0a00aa;
		public static final int logoutting = 0x7f0a00a9;
		public static final int mdffinish = 0x7f0a00a1;
		public static final int midtemp = 0x7f0a001f;
		public static final int modifypwdsucess = 0x7f0a0096;
		public static final int modpwd = 0x7f0a0041;
		public static final int monitoring = 0x7f0a001d;
		public static final int month = 0x7f0a0030;
		public static final int mytips = 0x7f0a0017;
		public static final int needbinddev = 0x7f0a00ae;
		public static final int netwrong = 0x7f0a0077;
		public static final int newpwd = 0x7f0a0044;
		public static final int newver = 0x7f0a0064;
		public static final int next = 0x7f0a00ab;
		public static final int nextremind = 0x7f0a005f;
		public static final int no = 0x7f0a0028;
		public static final int no11 = 0x7f0a0079;
		public static final int noBle = 0x7f0a000a;
		public static final int noConver = 0x7f0a00bb;
		public static final int nodefaultdev = 0x7f0a000c;
		public static final int nodevice = 0x7f0a00a8;
		public static final int nologin = 0x7f0a0042;
		public static final int nonewapk = 0x7f0a00b0;
		public static final int nonuse = 0x7f0a0024;
		public static final int noreg = 0x7f0a00a7;
		public static final int nosignal = 0x7f0a00bd;
		public static final int notemp = 0x7f0a000d;
		public static final int notemp1 = 0x7f0a000e;
		public static final int notifytip = 0x7f0a00af;
		public static final int oldpwd = 0x7f0a0043;
		public static final int otaccount = 0x7f0a003b;
		public static final int paired = 0x7f0a0008;
		public static final int prompt = 0x7f0a001e;
		public static final int pwderror = 0x7f0a0034;
		public static final int pwdgt6 = 0x7f0a0088;
		public static final int pwdlt20 = 0x7f0a0089;
		public static final int pwdnul = 0x7f0a0033;
		public static final int random_color = 0x7f0a0005;
		public static final int rawdata = 0x7f0a004d;
		public static final int read = 0x7f0a0020;
		public static final int ready = 0x7f0a00c0;
		public static final int reget = 0x7f0a0076;
		public static final int regfinish = 0x7f0a009f;
		public static final int register = 0x7f0a0084;
		public static final int regsucess = 0x7f0a007e;
		public static final int regtitle = 0x7f0a0038;
		public static final int remindmsg = 0x7f0a0060;
		public static final int remindtitle = 0x7f0a005d;
		public static final int remswitch = 0x7f0a005a;
		public static final int rescan = 0x7f0a003e;
		public static final int resetpwd = 0x7f0a0097;
		public static final int savetime = 0x7f0a0050;
		public static final int scanempty = 0x7f0a000b;
		public static final int scanning = 0x7f0a0007;
		public static final int searchconver = 0x7f0a00b9;
		public static final int select_device = 0x7f0a0006;
		public static final int serverbusy = 0x7f0a007c;
		public static final int set = 0x7f0a003f;
		public static final int setaccount = 0x7f0a002a;
		public static final int setalert = 0x7f0a002b;
		public static final int setmedicine = 0x7f0a002c;
		public static final int setparam = 0x7f0a002d;
		public static final int setrem = 0x7f0a005b;
		public static final int setversion = 0x7f0a002e;
		public static final int softver = 0x7f0a0054;
		public static final int stopscan = 0x7f0a00c5;
		public static final int stopscanfail = 0x7f0a00c6;
		public static final int subscribe = 0x7f0a00dc;
		public static final int sure = 0x7f0a0025;
		public static final int suremod = 0x7f0a0046;
		public static final int surepwd = 0x7f0a0045;
		public static final int suretoadd1 = 0x7f0a00cf;
		public static final int suretoadd2 = 0x7f0a00d0;
		public static final int suretoadd3 = 0x7f0a00d1;
		public static final int suretomodify = 0x7f0a0036;
		public static final int switch_theme = 0x7f0a0004;
		public static final int sync = 0x7f0a00d4;
		public static final int syncend = 0x7f0a00d3;
		public static final int syncing = 0x7f0a00d2;
		public static final int tempabormal = 0x7f0a00bc;
		public static final int testing = 0x7f0a001c;
		public static final int thehighttemp = 0x7f0a0032;
		public static final int tip = 0x7f0a0019;
		public static final int tip1 = 0x7f0a006b;
		public static final int tip2 = 0x7f0a006c;
		public static final int tip3 = 0x7f0a006d;
		public static final int tipstoastnul = 0x7f0a0013;
		public static final int title_activity_add_new_tips = 0x7f0a0011;
		public static final int title_activity_dialog = 0x7f0a00d5;
		public static final int title_activity_help = 0x7f0a0009;
		public static final int title_activity_history = 0x7f0a0010;
		public static final int title_activity_login = 0x7f0a0012;
		public static final int title_activity_loginning = 0x7f0a0075;
		public static final int title_activity_our_mm = 0x7f0a00db;
		public static final int title_activity_register = 0x7f0a0074;
		public static final int title_activity_splash = 0x7f0a00b3;
		public static final int tomodifypwd = 0x7f0a0090;
		public static final int tuned = 0x7f0a0068;
		public static final int unbind = 0x7f0a0048;
		public static final int unbindfail = 0x7f0a00ad;
		public static final int unbindsucess = 0x7f0a00ac;
		public static final int unread = 0x7f0a0021;
		public static final int upgrade = 0x7f0a0065;
		public static final int use = 0x7f0a0023;
		public static final int userisexist = 0x7f0a0082;
		public static final int username = 0x7f0a0061;
		public static final int usernoexist = 0x7f0a008f;
		public static final int userpwd = 0x7f0a0062;
		public static final int usmm = 0x7f0a00da;
		public static final int usweb = 0x7f0a00d9;
		public static final int validatecodehint = 0x7f0a009d;
		public static final int validatefail = 0x7f0a008c;
		public static final int validatenul = 0x7f0a0098;
		public static final int validatesucess = 0x7f0a008b;
		public static final int vibration = 0x7f0a00b5;
		public static final int voice = 0x7f0a00b4;
		public static final int wait = 0x7f0a007a;
		public static final int waitforserver = 0x7f0a007f;
		public static final int waittest = 0x7f0a0014;
		public static final int waittologin = 0x7f0a0093;
		public static final int wirtefail = 0x7f0a00c9;
		public static final int wirtesuccess = 0x7f0a00c8;
		public static final int wrongcode = 0x7f0a0081;
		public static final int wronguser = 0x7f0a0080;
		public static final int wrongpwd = 0x7f0a008e;
		public static final int wrongphoneser = 0x7f0a007d;
		public static final int wrongphonenum = 0x7f0a0078;
		public static final int year = 0x7f0a002f;
		public static final int yes = 0x7f0a0027;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0000;
		public static final int AppTheme = 0x7f0b0001;
		public static final int AppThemeLight = 0x7f0b0003;
		public static final int DialogTheme = 0x7f0b0004;
		public static final int Widget_EditText_White = 0x7f0b0002;
		public static final int loading_dialog = 0x7f0b0005;
	}

	public static final class styleable {
		/**
         * Includes the following attributes.
         * 
         * @see #SlidingUpPanelLayout_anchorPoint
         * @see #SlidingUpPanelLayout_dragView
         * @see #SlidingUpPanelLayout_fadeColor
         * @see #SlidingUpPanelLayout_flingVelocity
         * @see #SlidingUpPanelLayout_initialState
         * @see #SlidingUpPanelLayout_overlay
         * @see #SlidingUpPanelLayout_paralaxOffset
         * @see #SlidingUpPanelLayout_panelHeight
         * @see #SlidingUpPanelLayout_shadowHeight
         */
		public static final int[] SlidingUpPanelLayout = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#anchorPoint}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_anchorPoint = 7;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#dragView}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_dragView = 5;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#fadeColor}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_fadeColor = 3;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#flingVelocity}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_flingVelocity = 4;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#initialState}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_initialState = 8;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#overlay}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_overlay = 6;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#paralaxOffset}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_paralaxOffset = 2;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#panelHeight}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_panelHeight = 0;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#shadowHeight}
         * attribute&apos;s value can be found in the {@link #SlidingUpPanelLayout} array.
         */
		public static final int SlidingUpPanelLayout_shadowHeight = 1;
		/**
         * Includes the following attributes.
         * 
         * @see #Switch_switchMinHeight
         * @see #Switch_switchMinWidth
         * @see #Switch_switchPadding
         * @see #Switch_switchTextAppearance
         * @see #Switch_textOff
         * @see #Switch_textOn
         * @see #Switch_thumb
         * @see #Switch_thumbTextPadding
         * @see #Switch_track
         * @see #Switch_trackOff
         * @see #Switch_trackOn
         */
		public static final int[] Switch = { 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
				0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014 };
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#switchMinHeight}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_switchMinHeight = 2;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#switchMinWidth}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_switchMinWidth = 9;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#switchPadding}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_switchPadding = 10;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#switchTextAppearance}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_switchTextAppearance = 8;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textOff}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_textOff = 6;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textOn}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_textOn = 5;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#thumb}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_thumb = 3;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#thumbTextPadding}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_thumbTextPadding = 7;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#track}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_track = 4;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#trackOff}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_trackOff = 1;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#trackOn}
         * attribute&apos;s value can be found in the {@link #Switch} array.
         */
		public static final int Switch_trackOn = 0;
		/**
         * Includes the following attributes.
         * 
         * @see #TextAppearance_textAllCaps
         * @see #TextAppearance_textColor
         * @see #TextAppearance_textColorHighlight
         * @see #TextAppearance_textColorHint
         * @see #TextAppearance_textColorLink
         * @see #TextAppearance_textSize
         * @see #TextAppearance_textStyle
         * @see #TextAppearance_typeface
         */
		public static final int[] TextAppearance = { 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
				0x7f01001a, 0x7f01001b, 0x7f01001c };
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textAllCaps}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_textAllCaps = 7;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textColor}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_textColor = 0;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textColorHighlight}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_textColorHighlight = 4;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textColorHint}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_textColorHint = 5;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textColorLink}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_textColorLink = 6;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textSize}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_textSize = 1;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#textStyle}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_textStyle = 2;
		/**
         * <p/>This symbol is the offset where the {@link health.linktop.wtb.R.attr#typeface}
         * attribute&apos;s value can be found in the {@link #TextAppearance} array.
         */
		public static final int TextAppearance_typeface = 3;
	}
}
