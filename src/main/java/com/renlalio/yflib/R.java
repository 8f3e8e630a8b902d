package com.renlalio.yflib;

public final class R {
    public static final class drawable {
        public static final int mm_title_back_btn=0x7f020177;
        public static final int mm_title_back_focused=0x7f020178;
        public static final int mm_title_back_normal=0x7f020179;
        public static final int mm_title_back_pressed=0x7f02017a;
        public static final int mmtitle_bg_alpha=0x7f020180;
    }
    public static final class layout {
        public static final int activity_au_c0=0x7f030003;
        public static final int activity_au_c1=0x7f030004;
        public static final int activity_au_dl=0x7f030005;
        public static final int activity_au_err=0x7f030006;
        public static final int activity_au_ins=0x7f030007;
        public static final int activity_main=0x7f030022;
        public static final int activity_qrcode=0x7f030031;
        public static final int activity_qrcode_title=0x7f030032;
        public static final int activity_settings=0x7f030039;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
        public static final int realm_properties=0x7f060001;
    }
    public static final class string {
        public static final int action_about=0x7f090002;
        public static final int action_autoupdate=0x7f090001;
        public static final int action_download=0x7f090003;
        public static final int action_settings=0x7f090000;
        public static final int autoupdate_desc=0x7f090004;
        public static final int autoupdate_err=0x7f09000b;
        public static final int autoupdate_go=0x7f09000a;
        public static final int autoupdate_install=0x7f09000d;
        public static final int autoupdate_msg=0x7f090005;
        public static final int autoupdate_must=0x7f090006;
        public static final int autoupdate_notnow=0x7f090009;
        public static final int autoupdate_quit=0x7f090008;
        public static final int autoupdate_ready=0x7f09000c;
        public static final int autoupdate_yesno=0x7f090007;
        public static final int scan_text=0x7f09000f;
        public static final int settings_error=0x7f09000e;
    }
    public static final class color {
        public static final int possible_result_points = 0x7f070002;
        public static final int result_view = 0x7f070000;
        public static final int viewfinder_mask = 0x7f070001;
    }
    public static final class id {
        public static final int about_version_code = 0x7f08000e;
        public static final int auto_focus = 0x7f080000;
        public static final int button1 = 0x7f0801ff;
        public static final int button_back = 0x7f080165;
        public static final int decode = 0x7f080001;
        public static final int decode_failed = 0x7f080002;
        public static final int decode_succeeded = 0x7f080003;
        public static final int encode_failed = 0x7f080004;
        public static final int encode_succeeded = 0x7f080005;
        public static final int gridview = 0x7f08000c;
        public static final int include1 = 0x7f080164;
        public static final int labelDesc = 0x7f080021;
        public static final int labelError = 0x7f080168;
        public static final int labelTile2 = 0x7f080022;
        public static final int labelTitle = 0x7f08001f;
        public static final int launch_product_query = 0x7f080006;
        public static final int preview_view = 0x7f080162;
        public static final int progressBar = 0x7f080025;
        public static final int quit = 0x7f080007;
        public static final int restart_preview = 0x7f080008;
        public static final int return_scan_result = 0x7f080009;
        public static final int scollDesc = 0x7f080020;
        public static final int search_book_contents_failed = 0x7f08000a;
        public static final int search_book_contents_succeeded = 0x7f08000b;
        public static final int split = 0x7f08000f;
        public static final int textview_title = 0x7f080166;
        public static final int toolbar = 0x7f080167;
        public static final int update_cancel = 0x7f080023;
        public static final int update_ok = 0x7f080024;
        public static final int viewfinder_view = 0x7f080163;
        public static final int webview = 0x7f08000d;
    }
}
