package com.lanrovan.android.logsdk;

public final class R {

    public static final class array {
        public static final int carrier = 2131558400;
    }

    public static final class attr {
        public static final int tool_bar_background = 2130771981;
    }

    public static final class color {
        public static final int colorAccent = 2131492912;
        public static final int colorPrimary = 2131492913;
        public static final int colorPrimaryDark = 2131492914;
    }

    public static final class id {
        public static final int cancel = 2131624208;
        public static final int content = 2131624049;
        public static final int enter = 2131624209;
    }

    public static final class layout {
        public static final int layout_set_debug_url = 2130968639;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131230821;
        public static final int wac_auth_error = 2131231137;
        public static final int wac_offline_error = 2131231138;
        public static final int wac_parse_error = 2131231139;
        public static final int wac_service_error = 2131231140;
        public static final int wac_timeout_error = 2131231141;
        public static final int wac_volley_error = 2131231142;
    }

    public static final class style {
        public static final int LanrovanBlueTheme = 2131361945;
        public static final int LanrovanDefaultTheme = 2131361946;
        public static final int LanrovanWhiteTheme = 2131361947;
    }
}
