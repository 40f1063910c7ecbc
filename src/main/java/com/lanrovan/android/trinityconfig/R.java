package com.lanrovan.android.trinityconfig;

public final class R {

    public static final class style {
        public static final int LanrovanBlueTheme = 0x7f0a0099;
        public static final int LanrovanDefaultTheme = 0x7f0a009a;
        public static final int LanrovanWhiteTheme = 0x7f0a009b;
    }

    public static final class string {

        public static final int wac_auth_error = 2131231137;
        public static final int wac_offline_error = 2131231138;
        public static final int wac_parse_error = 2131231139;
        public static final int wac_service_error = 2131231140;
        public static final int wac_timeout_error = 2131231141;
        public static final int wac_volley_error = 2131231142;

        public static final int app_name = 2131230821;
        
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }
    
    public static final class id {

        public final static int enter = 0x7f0e0111;
        public final static int cancel = 0x7f0e0110;

        //=========== console =============
        public final static int content   = 0x7f0e0071;
        public final static int title     = 0x7f0e0046;
        public final static int tv_name   = 0x7f0e00ca;
        public final static int tv_extend = 0x7f0e006f;
        public final static int codeView  = 0x7f0e0070;

    }

    public static final class layout {

        //=========== console =============
        public final static int console_list_item_1      = 0x7f040036;
        public final static int console_list_item_2      = 0x7f040037;
        public final static int activity_console_list    = 0x7f04001c;
        public final static int activity_console_main    = 0x7f04001d;
        public final static int activity_console_text    = 0x7f04001e;
        public final static int layout_set_debug_url     = 0x7f04003f;
    }

    public static final class drawable {
        public static final int console_hammer = 0x7f02007d;
        public static final int console_shape_hammer = 0x7f02007e;
    }

    public static final class color {
        public static final int colorAccent = 0x7f0c0030;
        public static final int colorPrimary = 0x7f0c0031;
        public static final int colorPrimaryDark = 0x7f0c0032;
    }

    public static final class attr {
        public static final int tool_bar_background = 0x7f01000d;
    }

    public static final class array {
        public static final int carrier = 0x7f0d0000;
    }
    
}
