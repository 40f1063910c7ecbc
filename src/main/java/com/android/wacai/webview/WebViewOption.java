/*
 * Holds display and behavior options for a web page screen and merges one option set onto another.
 * Unset means null for Boolean and object fields, Integer.MIN_VALUE for the color and size fields,
 * and a value not above 0 for width and height.
 */
package com.android.wacai.webview;

import android.text.TextUtils;
import android.view.View;

public class WebViewOption {

    /**
     * an option item
     */
    public static class ItemOption {

        public String label;
        public Boolean enabled;
        public int iconRes;
    }

    public static class Margin {

        public int horizontal;
        public int vertical;
    }

    public enum Theme {
        RED,
        WHITE,
        BLUE
    }

    public static class Button {

        public enum ButtonType {
            IMAGE,
            TEXT,
            NULL
        }

        public String id;
        public String imageUrl;
        public int imageResId;
        public String text;
        public rx.functions.Action1<View> clickListener;

        /**
         * An image wins over text: a non-empty imageUrl or a nonzero imageResId gives IMAGE,
         * otherwise non-empty text gives TEXT, otherwise NULL. For example, imageResId 0 with text
         * "OK" gives TEXT.
         */
        public ButtonType getType() {
            if (!TextUtils.isEmpty(imageUrl)) return ButtonType.IMAGE;
            else if (imageResId != 0) return ButtonType.IMAGE;
            else if (!TextUtils.isEmpty(text)) return ButtonType.TEXT;
            else return ButtonType.NULL;
        }
    }

    public Boolean titleEnabled;
    public Boolean cacheEnabled = true; // cache is enabled by default
    public Boolean progressEnabled;
    public int toolbarColor = Integer.MIN_VALUE;//default value of Color
    public Theme theme;
    public ItemOption leftItem;
    public ItemOption rightItem;
    public Button[] buttons;
    public String titleText;
    public String backUrl;
    public int textSize = Integer.MIN_VALUE;
    public int iconSize = Integer.MIN_VALUE;
    public int iconColor = Integer.MIN_VALUE;
    /**
     * -1 marks width and height as unset; merge copies only positive values.
     */
    public int width = -1;
    public int height = -1;
    public Margin margin;
    public Boolean fullscreen;
    public boolean keepAlive;

    /**
     * copies the values that are set in the given options into this one;
     * cacheEnabled and keepAlive are always copied
     */
    public void merge(WebViewOption options) {
        if (options.titleEnabled != null) {
            this.titleEnabled = options.titleEnabled;
        }
        // This is copied even when it is null, so merging options whose cacheEnabled is null
        // leaves this one null instead of the default true.
        this.cacheEnabled = options.cacheEnabled;
        if (options.progressEnabled != null) {
            this.progressEnabled = options.progressEnabled;
        }
        if (WebViewOption.isColorSet(options.toolbarColor)) {
            this.toolbarColor = options.toolbarColor;
        }
        if (options.theme != null) this.theme = options.theme;
        if (options.titleText != null) this.titleText = options.titleText;
        if (options.backUrl != null) this.backUrl = options.backUrl;
        // isColorSet also serves the sizes because they share the Integer.MIN_VALUE unset marker;
        // a size of 0 counts as set and is copied.
        if (isColorSet(options.textSize)) {
            this.textSize = options.textSize;
        }
        if (isColorSet(options.iconSize)) {
            this.iconSize = options.iconSize;
        }
        if (isColorSet(options.iconColor)) {
            this.iconColor = options.iconColor;
        }
        // Margin, the items and the buttons are taken by reference, so later changes to those
        // objects show in both option sets.
        if (options.margin != null) this.margin = options.margin;
        if (options.leftItem != null) this.leftItem = options.leftItem;
        if (options.rightItem != null) this.rightItem = options.rightItem;
        if (options.buttons != null) this.buttons = options.buttons;
        if (options.buttons != null) this.buttons = options.buttons;
        // A width or height of 0 or below is ignored: width -1 keeps this width, while width 320
        // replaces it.
        if (options.width > 0) this.width = options.width;
        if (options.height > 0) this.height = options.height;
        if (options.fullscreen != null) this.fullscreen = options.fullscreen;
        // A false keepAlive in the merged options turns keepAlive off here.
        this.keepAlive = options.keepAlive;
    }

    /**
     * Integer.MIN_VALUE is the unset marker; every other int, including 0, counts as set.
     */
    public static boolean isColorSet(int color) {
        return color != Integer.MIN_VALUE;
    }
}
