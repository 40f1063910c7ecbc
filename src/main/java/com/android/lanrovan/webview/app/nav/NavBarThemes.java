/*
 * Defines the navigation bar color schemes: a NavStyle contract and three fixed implementations,
 * light, dark and error. Each style hands out ARGB ints for foreground, background, divider and
 * status bar, plus a dark flag. The divider color is read from a resource on every call through
 * the SDK-wide Context, so SdkManager must already hold a context before any getDividerColor call.
 */
package com.android.lanrovan.webview.app.nav;

import android.content.Context;
import android.graphics.Color;

import com.android.lanrovan.webview.R;
import com.lanrovan.lib.common.sdk.SdkManager;

class NavBarThemes {

    /**
     * 导航栏的配色方案。
     */
    interface NavStyle {
        /**
         * 获取前景色。
         * @return argb格式表示的颜色
         */
        int getForegroundColor();

        /**
         * 获取背景颜色。
         * @return argb格式表示的颜色
         */
        int getBackgroundColor();

        /**
         * 获取分隔线的颜色。
         * @return argb格式表示的颜色
         */
        int getDividerColor();

        /**
         * 是否为深色主题。
         * @return 深色主题返回true，否则为false
         */
        boolean isDark();

        /**
         * 状态栏颜色。
         * @return argb格式表示的颜色
         */
        int getStatusBarColor();
    }

    /**
     * White bar with the blue accent as foreground and a white status bar, so isDark reports
     * false.
     */
    static class LightNavStyle implements NavStyle {

        private int foregroundColor;

        LightNavStyle() {
            foregroundColor = Color.parseColor("#0097FF");
        }

        @Override
        public int getForegroundColor() {
            return foregroundColor;
        }

        @Override
        public int getBackgroundColor() {
            return Color.WHITE;
        }

        @Override
        public int getDividerColor() {
            // Looked up on each call rather than cached; a null SDK context makes getResources
            // throw here.
            Context context = SdkManager.getInstance().getContext();
            return context.getResources().getColor(R.color.webv_detail_divider);
        }

        @Override
        public boolean isDark() {
            return false;
        }

        @Override
        public int getStatusBarColor() {
            return Color.WHITE;
        }
    }

    /**
     * Swaps the light scheme: the same blue becomes the background and white the foreground, with
     * a black status bar and isDark true.
     */
    static class DarkNavStyle implements NavStyle {

        /**
         * Despite its name, this value is returned by getBackgroundColor, while getForegroundColor
         * returns white.
         */
        private int foregroundColor;

        DarkNavStyle() {
            foregroundColor = Color.parseColor("#0097FF");
        }

        @Override
        public int getForegroundColor() {
            return Color.WHITE;
        }

        @Override
        public int getBackgroundColor() {
            return foregroundColor;
        }

        @Override
        public int getDividerColor() {
            Context context = SdkManager.getInstance().getContext();
            return context.getResources().getColor(R.color.webv_detail_divider);
        }

        @Override
        public boolean isDark() {
            return true;
        }

        @Override
        public int getStatusBarColor() {
            return Color.BLACK;
        }
    }

    /**
     * Same layout as the light scheme but with a red foreground to mark an error state; background
     * and status bar stay white.
     */
    static class ErrorNavStyle implements NavStyle {

        private int foregroundColor;

        ErrorNavStyle() {
            foregroundColor = Color.parseColor("#d94b40");
        }

        @Override
        public int getForegroundColor() {
            return foregroundColor;
        }

        @Override
        public int getBackgroundColor() {
            return Color.WHITE;
        }

        @Override
        public int getDividerColor() {
            Context context = SdkManager.getInstance().getContext();
            return context.getResources().getColor(R.color.webv_detail_divider);
        }

        @Override
        public boolean isDark() {
            return false;
        }

        @Override
        public int getStatusBarColor() {
            return Color.WHITE;
        }
    }
}
