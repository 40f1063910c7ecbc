package com.lanrovan.sdk.ui;

public final class R {
    public static final class anim {
        public static final int u_enter_from_bottom = 2131034137;
        public static final int u_exit_from_bottom = 2131034138;
    }
    public static final class attr {
        public static final int layoutManager = 2130772216;
        public static final int reverseLayout = 2130772218;
        public static final int spanCount = 2130772217;
        public static final int stackFromEnd = 2130772219;
    }
    public static final class color {
        public static final int u_baseBG1 = 2131493092;
        public static final int u_baseColorBlack1 = 2131493093;
        public static final int u_baseColorBlue1 = 2131493094;
        public static final int u_baseColorDeepBlue1 = 2131493095;
        public static final int u_baseColorGray1 = 2131493096;
        public static final int u_baseColorGray2 = 2131493097;
        public static final int u_baseColorGray3 = 2131493098;
        public static final int u_baseColorGreen1 = 2131493099;
        public static final int u_baseColorRed1 = 2131493100;
        public static final int u_baseColorRed2 = 2131493101;
        public static final int u_baseColorRed3 = 2131493102;
        public static final int u_baseColorWhite1 = 2131493103;
        public static final int u_baseLine1 = 2131493104;
        public static final int u_baseLine2 = 2131493105;
        public static final int u_baseTransparent = 2131493106;
        public static final int u_split_color = 2131493107;
        public static final int u_trans_white_color = 2131493108;
        public static final int u_white_pressed = 2131493109;
    }
    public static final class drawable {
        public static final int u_pressed_white = 2130837860;
        public static final int u_round_bottom = 2130837861;
        public static final int u_round_full = 2130837862;
        public static final int u_round_left_bottom = 2130837863;
        public static final int u_round_mid = 2130837864;
        public static final int u_round_right_bottom = 2130837865;
        public static final int u_round_smallcorner_bottom = 2130837866;
        public static final int u_round_smallcorner_full = 2130837867;
        public static final int u_round_smallcorner_top = 2130837868;
        public static final int u_round_top = 2130837869;
        public static final int u_top_round_transparent_bg = 2130837870;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296396;
        public static final int stock_dialog_round_corner = 2131296545;
        public static final int stock_round_corner = 2131296546;
        public static final int u_split_height = 2131296548;
    }
    public static final class id {
        public static final int bottomBtn = 2131624412;
        public static final int btnCancel = 2131624279;
        public static final int btnOK = 2131624415;
        public static final int content = 2131624049;
        public static final int item_touch_helper_previous_elevation = 2131623943;
        public static final int tvFirstTitle = 2131624413;
        public static final int tvSecondTitle = 2131624414;
    }
    public static final class layout {
        public static final int u_dig_list = 2130968724;
        public static final int u_dig_listitem_tempalte = 2130968725;
        public static final int u_lay_dig_ok_cancel = 2130968726;
        public static final int u_lay_split = 2130968727;
    }
    public static final class string {
        public static final int u_dig_cancel = 2131231130;
        public static final int u_str_dig_cancel = 2131231131;
        public static final int u_str_dig_confime = 2131231132;
    }
    public static final class style {
        public static final int UBaseDialog = 2131362117;
        public static final int UIOSStyleDialog = 2131362118;
        public static final int u_bottom_dialog = 2131362230;
        public static final int u_enterExitFromBottomAnim = 2131362231;
        public static final int u_split_view_style = 2131362232;
    }
    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 2130772216, 2130772217, 2130772218, 2130772219};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
