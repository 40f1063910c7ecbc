package com.lanrovan.lib.extension;

public final class R {

    public static final class attr {
        public static final int centertitle_size_withhint = 2130772292;
        public static final int libe_actionbar_background = 2130772284;
        public static final int libe_actionbar_centertitle_style = 2130772288;
        public static final int libe_actionbar_height = 2130772283;
        public static final int libe_actionbar_hinttitle_style = 2130772289;
        public static final int libe_actionbar_leftstyle = 2130772287;
        public static final int libe_actionbar_menustyle = 2130772290;
        public static final int libe_actionbar_show_underline = 2130772285;
        public static final int libe_actionbar_style = 2130772282;
        public static final int libe_actionbar_tabstyle = 2130772291;
        public static final int libe_actionbar_underline_background = 2130772286;
        public static final int libe_background = 2130772294;
        public static final int libe_drawable = 2130772295;
        public static final int libe_lefttab_style = 2130772296;
        public static final int libe_righttab_style = 2130772297;
        public static final int libe_textapprence = 2130772293;
        public static final int tool_bar_background = 2130771981;
    }

    public static final class color {
        public static final int libe_action_bar_tab_light = 2131492945;
        public static final int libe_actionbar_bg = 2131492946;
        public static final int libe_blue = 2131492947;
        public static final int libe_blue_pressed = 2131493166;
        public static final int libe_click_bg = 2131492948;
        public static final int libe_color_white_pressed = 2131492949;
        public static final int libe_dialog_bg = 2131492950;
        public static final int libe_globalitleBgRed = 2131492951;
        public static final int libe_line_gray = 2131492952;
        public static final int libe_main_bg = 2131492953;
        public static final int libe_mask = 2131492954;
        public static final int libe_red = 2131492955;
        public static final int libe_txt_black = 2131492956;
        public static final int libe_txt_black_dark = 2131492957;
        public static final int libe_txt_black_light = 2131492958;
        public static final int libe_txt_blue = 2131492959;
        public static final int libe_txt_blue_light = 2131492960;
        public static final int libe_txt_blue_white = 2131492961;
        public static final int libe_txt_gray = 2131492962;
        public static final int libe_txt_gray_heavy = 2131492963;
        public static final int libe_txt_hint = 2131492964;
        public static final int libe_txt_red = 2131492965;
        public static final int libe_white = 2131492966;
        public static final int libe_white_pressed = 2131493167;
    }

    public static final class dimen {
        public static final int libe_RoundedCorners = 2131296404;
        public static final int libe_actionbar_height = 2131296405;
        public static final int libe_actionbar_tabs_h = 2131296406;
        public static final int libe_actionbar_tabs_w = 2131296407;
        public static final int libe_size15 = 2131296408;
        public static final int libe_txtSizeF4 = 2131296409;
    }

    public static final class drawable {
        public static final int libe_action_bar_tab_left_bg = 2130837709;
        public static final int libe_action_bar_tab_left_whitebg = 2130837710;
        public static final int libe_action_bar_tab_right_bg = 2130837711;
        public static final int libe_action_bar_tab_right_whitebg = 2130837712;
        public static final int libe_action_bar_tab_text_color = 2130837713;
        public static final int libe_action_bar_tab_white_text_color = 2130837714;
        public static final int libe_actionbar_back_bg = 2130837715;
        public static final int libe_actionbar_back_blue_bg = 2130837716;
        public static final int libe_back_blue_n = 2130837717;
        public static final int libe_btn_back_blue_hl = 2130837718;
        public static final int libe_tab_left_n = 2130837719;
        public static final int libe_tab_left_p = 2130837720;
        public static final int libe_tab_right_n = 2130837721;
        public static final int libe_tab_right_p = 2130837722;
        public static final int libe_white_back_indicator = 2130837723;
    }

    public static final class id {
        public static final int libe_actionLayout = 2131624210;
        public static final int libe_actionbar_menuhost = 2131624216;
        public static final int libe_actionbar_tabhost = 2131624215;
        public static final int libe_contentLayout = 2131624218;
        public static final int libe_hint_title_stub = 2131624214;
        public static final int libe_title_container = 2131624212;
        public static final int libe_tvActionBack = 2131624211;
        public static final int libe_tvCenterTitle = 2131624213;
        public static final int libe_vActionUnderLine = 2131624217;
    }

    public static final class layout {
        public static final int libe_action_bar = 2130968640;
        public static final int libe_hint_title = 2130968641;
        public static final int libe_menu = 2130968642;
        public static final int libe_menu_container_stub = 2130968643;
        public static final int libe_tab = 2130968644;
        public static final int libe_tab_container_stub = 2130968645;
        public static final int libe_tab_host = 2130968646;
    }

    public static final class string {
        public static final int app_name = 2131230821;
        public static final int common_error_msg = 2131230839;
        public static final int server_auth_failed = 2131231097;
        public static final int server_connect_failed = 2131231098;
        public static final int server_connect_timeout = 2131231099;
        public static final int server_error_response = 2131231100;
        public static final int server_parse_response_failed = 2131231101;
        public static final int server_response_code_error = 2131231102;
        public static final int server_response_is_null = 2131231103;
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
        public static final int lbe_lefttab_style_red = 2131362200;
        public static final int lbe_lefttab_style_white = 2131362201;
        public static final int lbe_righttab_style_red = 2131362202;
        public static final int lbe_righttab_style_white = 2131362203;
        public static final int libe_ab_hinttitle_style_red = 2131362204;
        public static final int libe_ab_hinttitle_style_white = 2131362205;
        public static final int libe_ab_left_style_red = 2131362206;
        public static final int libe_ab_left_style_white = 2131362207;
        public static final int libe_ab_menu_style_red = 2131362208;
        public static final int libe_ab_menu_style_white = 2131362209;
        public static final int libe_ab_tabhost_style_red = 2131362210;
        public static final int libe_ab_tabhost_style_white = 2131362211;
        public static final int libe_ab_title_style_red = 2131362212;
        public static final int libe_ab_title_style_white = 2131362213;
        public static final int libe_actionbarstyle_red = 2131362214;
        public static final int libe_actionbarstyle_white = 2131362215;
        public static final int libe_base_textAppearance_red = 2131362216;
        public static final int libe_base_textAppearance_white = 2131362217;
        public static final int libe_tab = 2131362218;
        public static final int libe_tab_textapperence_red = 2131362219;
        public static final int libe_tab_textapperence_white = 2131362220;
    }

    public static final class styleable {
        public static final int libe_ationbar_centertitle_size_withhint = 10;
        public static final int libe_ationbar_libe_actionbar_background = 2;
        public static final int libe_ationbar_libe_actionbar_centertitle_style = 6;
        public static final int libe_ationbar_libe_actionbar_height = 1;
        public static final int libe_ationbar_libe_actionbar_hinttitle_style = 7;
        public static final int libe_ationbar_libe_actionbar_leftstyle = 5;
        public static final int libe_ationbar_libe_actionbar_menustyle = 8;
        public static final int libe_ationbar_libe_actionbar_show_underline = 3;
        public static final int libe_ationbar_libe_actionbar_style = 0;
        public static final int libe_ationbar_libe_actionbar_tabstyle = 9;
        public static final int libe_ationbar_libe_actionbar_underline_background = 4;
        public static final int libe_itemstyle_libe_background = 1;
        public static final int libe_itemstyle_libe_drawable = 2;
        public static final int libe_itemstyle_libe_textapprence = 0;
        public static final int libe_tabhost_libe_lefttab_style = 0;
        public static final int libe_tabhost_libe_righttab_style = 1;
        public static final int[] libe_ationbar = {R.attr.libe_actionbar_style, R.attr.libe_actionbar_height, R.attr.libe_actionbar_background, R.attr.libe_actionbar_show_underline, R.attr.libe_actionbar_underline_background, R.attr.libe_actionbar_leftstyle, R.attr.libe_actionbar_centertitle_style, R.attr.libe_actionbar_hinttitle_style, R.attr.libe_actionbar_menustyle, R.attr.libe_actionbar_tabstyle, R.attr.centertitle_size_withhint};
        public static final int[] libe_itemstyle = {R.attr.libe_textapprence, R.attr.libe_background, R.attr.libe_drawable};
        public static final int[] libe_tabhost = {R.attr.libe_lefttab_style, R.attr.libe_righttab_style};
    }
}
