package com.lanrovan.android.pushsdk;

public final class R {
    public static final class array {
        public static final int carrier = 2131558400;
    }
    public static final class attr {
        public static final int tool_bar_background = 2130771981;
    }
    public static final class id {
        public static final int cancel = 2131624208;
        public static final int content = 2131624049;
        public static final int enter = 2131624209;
        public static final int getui_big_bigtext_defaultView = 2131624188;
        public static final int getui_big_bigview_defaultView = 2131624187;
        public static final int getui_big_defaultView = 2131624179;
        public static final int getui_big_default_Content = 2131624178;
        public static final int getui_big_imageView_headsup = 2131624176;
        public static final int getui_big_imageView_headsup2 = 2131624171;
        public static final int getui_big_notification = 2131624183;
        public static final int getui_big_notification_content = 2131624186;
        public static final int getui_big_notification_date = 2131624181;
        public static final int getui_big_notification_icon = 2131624180;
        public static final int getui_big_notification_icon2 = 2131624182;
        public static final int getui_big_notification_title = 2131624184;
        public static final int getui_big_notification_title_center = 2131624185;
        public static final int getui_big_text_headsup = 2131624177;
        public static final int getui_bigview_banner = 2131624168;
        public static final int getui_bigview_expanded = 2131624167;
        public static final int getui_headsup_banner = 2131624170;
        public static final int getui_icon_headsup = 2131624172;
        public static final int getui_message_headsup = 2131624175;
        public static final int getui_notification_L = 2131624197;
        public static final int getui_notification_L_context = 2131624202;
        public static final int getui_notification_L_icon = 2131624190;
        public static final int getui_notification_L_line1 = 2131624194;
        public static final int getui_notification_L_line2 = 2131624198;
        public static final int getui_notification_L_line3 = 2131624201;
        public static final int getui_notification_L_right_icon = 2131624203;
        public static final int getui_notification_L_time = 2131624200;
        public static final int getui_notification__style2_title = 2131624161;
        public static final int getui_notification_bg = 2131624153;
        public static final int getui_notification_date = 2131624155;
        public static final int getui_notification_download_L = 2131624191;
        public static final int getui_notification_download_content = 2131624165;
        public static final int getui_notification_download_content_L = 2131624195;
        public static final int getui_notification_download_info_L = 2131624196;
        public static final int getui_notification_download_progressBar_L = 2131624193;
        public static final int getui_notification_download_progressbar = 2131624166;
        public static final int getui_notification_download_title_L = 2131624192;
        public static final int getui_notification_headsup = 2131624169;
        public static final int getui_notification_icon = 2131624154;
        public static final int getui_notification_icon2 = 2131624156;
        public static final int getui_notification_l_layout = 2131624189;
        public static final int getui_notification_style1 = 2131624157;
        public static final int getui_notification_style1_content = 2131624159;
        public static final int getui_notification_style1_title = 2131624158;
        public static final int getui_notification_style2 = 2131624160;
        public static final int getui_notification_style3 = 2131624162;
        public static final int getui_notification_style3_content = 2131624163;
        public static final int getui_notification_style4 = 2131624164;
        public static final int getui_notification_title_L = 2131624199;
        public static final int getui_root_view = 2131624152;
        public static final int getui_time_headsup = 2131624174;
        public static final int getui_title_headsup = 2131624173;
    }
    public static final class layout {
        public static final int getui_notification = 2130968637;
        public static final int layout_set_debug_url = 2130968639;
    }
    public static final class raw {
        public static final int keep = 2131165186;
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
