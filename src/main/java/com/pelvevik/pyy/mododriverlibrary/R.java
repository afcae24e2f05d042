package com.pelvevik.pyy.mododriverlibrary;

public final class R {
    public static final class drawable {
        public static final int alert_bg=0x7f060054;
        public static final int alert_btn_left_pressed=0x7f060055;
        public static final int alert_btn_right_pressed=0x7f060056;
        public static final int alert_btn_single_pressed=0x7f060057;
        public static final int alertdialog_left_selector=0x7f060058;
        public static final int alertdialog_right_selector=0x7f060059;
        public static final int alertdialog_single_selector=0x7f06005a;
        public static final int trans_bg=0x7f0600ca;
    }
    public static final class id {
        public static final int btn_neg=0x7f070029;
        public static final int btn_pos=0x7f07002a;
        public static final int clear_btn=0x7f070035;
        public static final int close_btn=0x7f070038;
        public static final int console_tv=0x7f070046;
        public static final int edt_input=0x7f070054;
        public static final int img_line=0x7f07006a;
        public static final int lLayout_bg=0x7f070073;
        public static final int my_webview=0x7f070088;
        public static final int txt_msg=0x7f0700dd;
        public static final int txt_title=0x7f0700de;
    }
    public static final class layout {
        public static final int activity_console=0x7f09001a;
        public static final int activity_modogame_webview=0x7f09001f;
        public static final int view_alertdialog=0x7f090050;
    }
    public static final class string {
        public static final int app_name=0x7f0b001d;
        public static final int loaidng_connect_network=0x7f0b0070;
        public static final int loaidng_downloading_resource=0x7f0b0071;
        public static final int loaidng_finish=0x7f0b0072;
        public static final int loaidng_js_finish=0x7f0b0073;
        public static final int loaidng_login=0x7f0b0074;
    }
    public static final class style {
        public static final int AlertDialogStyle=0x7f0c0002;
    }
}
