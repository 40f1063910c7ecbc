package com.lanrovan.lib.common;

public final class R {
    public static final class array {
        public static final int carrier=2131558400;
    }
    public static final class attr {
        public static final int tool_bar_background=2130771981;
    }
    public static final class id {
        public static final int cancel=2131624208;
        public static final int content=2131624049;
        public static final int enter=2131624209;
    }
    public static final class layout {
        public static final int layout_set_debug_url=2130968639;
    }
    public static final class string {
        public static final int app_name=2131230821;
    }
    public static final class style {
        public static final int LanrovanBlueTheme=2131361945;
        public static final int LanrovanDefaultTheme=2131361946;
        public static final int LanrovanWhiteTheme=2131361947;
    }
}
