package com.lanrovan.android.console;

public final class R {
    public static final class drawable {
        public static final int console_hammer = 2130837629;
        public static final int console_shape_hammer = 2130837630;
    }

    public static final class layout {
        public static final int activity_console_list = 2130968604;
        public static final int activity_console_main = 2130968605;
        public static final int activity_console_text = 2130968606;
        public static final int console_list_item_1 = 2130968630;
        public static final int console_list_item_2 = 2130968631;
    }

    public static final class id {
        public static final int codeView = 2131624048;
        public static final int title = 2131624006;
        public static final int tv_extend = 2131624047;
        public static final int tv_name = 2131624138;
    }
}
