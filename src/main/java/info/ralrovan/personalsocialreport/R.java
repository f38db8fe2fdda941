package info.ralrovan.personalsocialreport;

public final class R {
    public static final class anim {
        public static final int kc_psr_dialog_enter = 0x7f04000e;
        public static final int kc_psr_dialog_exit = 0x7f04000f;
    }
    public static final class color {
        public static final int kc_psr_line = 0x7f070004;
        public static final int kc_psr_trans = 0x7f070005;
    }
    public static final class dimen {
        public static final int kc_psr_space = 0x7f0a0000;
    }
    public static final class drawable {
        public static final int kc_psr_arrow_down = 0x7f0200da;
        public static final int kc_psr_arrow_up = 0x7f0200db;
        public static final int kc_psr_back_white = 0x7f0200dc;
        public static final int kc_psr_button_black = 0x7f0200dd;
        public static final int kc_psr_choose = 0x7f0200de;
        public static final int kc_psr_dot_green = 0x7f0200df;
        public static final int kc_psr_icon_city = 0x7f0200e0;
        public static final int kc_psr_icon_correct = 0x7f0200e1;
        public static final int kc_psr_icon_error = 0x7f0200e2;
        public static final int kc_psr_icon_refresh = 0x7f0200e3;
        public static final int kc_psr_icon_touxiang = 0x7f0200e4;
        public static final int kc_psr_logo = 0x7f0200e5;
        public static final int kc_psr_watermark = 0x7f0200e6;
    }
    public static final class id {
        public static final int kc_psr_back = 0x7f0902aa;
        public static final int kc_psr_bottom_icon = 0x7f0902b4;
        public static final int kc_psr_btn_checkcode = 0x7f0902c0;
        public static final int kc_psr_btn_copy_url = 0x7f0902b3;
        public static final int kc_psr_btn_getInfo = 0x7f0902b0;
        public static final int kc_psr_btn_ok = 0x7f0902b6;
        public static final int kc_psr_checkCode_progressbar = 0x7f0902bf;
        public static final int kc_psr_content_layout = 0x7f0902ac;
        public static final int kc_psr_dialog_btn = 0x7f0902bb;
        public static final int kc_psr_dialog_icon = 0x7f0902b9;
        public static final int kc_psr_dialog_message = 0x7f0902ba;
        public static final int kc_psr_edit_select_city = 0x7f0902ad;
        public static final int kc_psr_edit_value = 0x7f0902bd;
        public static final int kc_psr_login_extra_layout = 0x7f0902b1;
        public static final int kc_psr_login_layout = 0x7f0902ae;
        public static final int kc_psr_scroll = 0x7f0902ab;
        public static final int kc_psr_social_message = 0x7f0902af;
        public static final int kc_psr_txt_name = 0x7f0902bc;
        public static final int kc_psr_txt_regist = 0x7f0902b2;
        public static final int kc_psr_view_bg = 0x7f0902b5;
        public static final int kc_psr_web_checkCode = 0x7f0902be;
        public static final int kc_psr_wheel_city = 0x7f0902b8;
        public static final int kc_psr_wheel_province = 0x7f0902b7;
    }
    public static final class layout {
        public static final int kc_psr_activity_main = 0x7f030057;
        public static final int kc_psr_bottom_menu = 0x7f030058;
        public static final int kc_psr_info_dialog = 0x7f030059;
        public static final int kc_psr_login_item = 0x7f03005a;
        public static final int kc_psr_vcode_item = 0x7f03005b;
    }
    public static final class string {
        public static final int kc_psr_bottom1 = 0x7f080021;
        public static final int kc_psr_bottom2 = 0x7f080022;
        public static final int kc_psr_bottom3 = 0x7f080023;
        public static final int kc_psr_btn_copy_url = 0x7f080024;
        public static final int kc_psr_btn_ok = 0x7f080029;
        public static final int kc_psr_btn_upload = 0x7f080020;
        public static final int kc_psr_city = 0x7f08001d;
        public static final int kc_psr_city_hint = 0x7f08001e;
        public static final int kc_psr_copy_succeed = 0x7f080025;
        public static final int kc_psr_init_fail = 0x7f08002f;
        public static final int kc_psr_input_null = 0x7f08002e;
        public static final int kc_psr_login_error = 0x7f08002d;
        public static final int kc_psr_logo = 0x7f08001b;
        public static final int kc_psr_net_error = 0x7f08002a;
        public static final int kc_psr_no_config = 0x7f080026;
        public static final int kc_psr_select_city = 0x7f08001c;
        public static final int kc_psr_upload_fail = 0x7f080028;
        public static final int kc_psr_upload_succeed = 0x7f080027;
        public static final int kc_psr_user_info = 0x7f08001f;
        public static final int kc_psr_wait = 0x7f08002b;
        public static final int kc_psr_check_code_error = 0x7f08002c;
    }
    public static final class style {
        public static final int kc_psr_Text1 = 0x7f0b0001;
        public static final int kc_psr_Text2 = 0x7f0b0002;
        public static final int kc_psr_Text3 = 0x7f0b0003;
        public static final int kc_psr_TextBottom1 = 0x7f0b0004;
        public static final int kc_psr_TextBottom2 = 0x7f0b0005;
        public static final int kc_psr_TextLogo = 0x7f0b0000;
        public static final int kc_psr_MyDialog = 0x7f0b0006;
        public static final int kc_psr_myDialogAnimation = 0x7f0b0007;
    }
}
