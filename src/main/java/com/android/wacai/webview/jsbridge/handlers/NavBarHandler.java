/*
 * Turns a JS bridge call's JSON payload into a WebViewOption, hands it to the host's nav bar
 * through init, and then answers the page with an empty response. handle reads each key with opt*
 * lookups, so a missing key falls back to a default instead of throwing. Per-type parsing goes to
 * the read helpers, and every color string passes through parseColor. Blank strings count as
 * absent throughout: readString yields null and readColor yields its default.
 */
package com.android.wacai.webview.jsbridge.handlers;

import android.graphics.Color;
import android.text.TextUtils;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewOption;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavBarHandler implements JsApiHandler {
    @Override
    public void handle(WebViewContext ctx, final JSONObject data, JsCallback jsResponseCallback) {
        // 解析并保存参数
        WebViewOption option = new WebViewOption();
        try {
            // getBoolean throws when the key is missing or not a boolean, which leaves titleEnabled
            // null rather than false.
            option.titleEnabled = data.getBoolean("visible");
        } catch (JSONException e) {
            option.titleEnabled = null;
        }
        String theme = data.optString("theme");
        // Only the three listed theme names are recognized; any other value, or none, leaves
        // option.theme as the new WebViewOption set it.
        if (!TextUtils.isEmpty(theme)) {
            if ("red".equals(theme)) {
                option.theme = WebViewOption.Theme.RED;
            } else if ("white".equals(theme)) {
                option.theme = WebViewOption.Theme.WHITE;
            } else if ("blue".equals(theme)) {
                option.theme = WebViewOption.Theme.BLUE;
            }
        }
        // Both go through readString, so an empty title or a missing key ends up as null.
        option.titleText = readString(data, "title");
        option.backUrl = readString(data, "subTitle");
        // optInt gives -1 when the key is missing or its value can't be read as a number, such as
        // "big"; a numeric string such as "16" parses to 16.
        option.width = data.optInt("titleFontSize", -1);
        option.height = data.optInt("subTitleFontSize", -1);
        // Integer.MIN_VALUE marks "no color given"; keepAlive below compares against it.
        option.textSize = readColor(data, "backgroundColor", Integer.MIN_VALUE);
        option.iconSize = readColor(data, "foregroundColor", Integer.MIN_VALUE);
        option.iconColor = readColor(data, "titleColor", Integer.MIN_VALUE);
        option.margin = readHighlight(data, "highlight");
        option.leftItem = readBackButton(data, "backButton");
        option.rightItem = readBackButton(data, "closeButton");
        // A missing or non-boolean divider counts as true.
        option.progressEnabled = data.optBoolean("divider", true);
        option.toolbarColor = readColor(data, "dividerColor", Integer.MIN_VALUE);
        // 自定义按钮
        JSONArray jsonArray = data.optJSONArray("customButtonList");
        // A missing or non-array customButtonList leaves option.buttons unassigned, while an empty
        // array gives a zero-length array.
        if (jsonArray != null) {
            int len = jsonArray.length();
            WebViewOption.Button[] buttons = new WebViewOption.Button[len];
            option.buttons = buttons;
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // An entry that is not a JSON object leaves a null slot at its index, so buttons
                // keeps the JSON array's length and positions; for example, [{...}, 5] gives two
                // slots with the second one null.
                if (jsonObject != null) {
                    final WebViewOption.Button menuBtn = new WebViewOption.Button();
                    menuBtn.imageUrl = readString(jsonObject, "iconUrl");
                    menuBtn.text = readString(jsonObject, "text");
                    menuBtn.id = readString(jsonObject, "message");
                    buttons[i] = menuBtn;
                }
            }
        }
        // 设置了主题或背景色时，标记为自定义样式
        option.keepAlive = option.theme != null || option.textSize != Integer.MIN_VALUE;
        // init runs before respond, so if init throws the page gets no response.
        ctx.getHost().getNavBar().init(ctx, option);
        // 总是返回成功
        jsResponseCallback.respond("");
    }

    /**
     * A missing key or an empty string both give null; non-string values come back as their text
     * form.
     */
    private String readString(JSONObject data, String key) {
        String value = data.optString(key);
        if (TextUtils.isEmpty(value)) {
            value = null;
        }
        return value;
    }

    /**
     * The given default is returned for a missing or empty value and, through parseColor, for a
     * string Color.parseColor rejects.
     */
    private int readColor(JSONObject data, String key, int defaultColor) {
        String value = data.optString(key);
        if (!TextUtils.isEmpty(value)) {
            defaultColor = parseColor(value, defaultColor);
        }
        return defaultColor;
    }

    /**
     * Returns null when the key is missing or not an object; otherwise foregroundColor goes to
     * horizontal and backgroundColor to vertical, each falling back to 0 on a bad string and left
     * as Margin's own value when empty.
     */
    private WebViewOption.Margin readHighlight(JSONObject data, String key) {
        WebViewOption.Margin color;
        JSONObject jsonObject = data.optJSONObject(key);
        if (jsonObject != null) {
            color = new WebViewOption.Margin();
            String s;

            // 解析前景色
            s = jsonObject.optString("foregroundColor");
            if (!TextUtils.isEmpty(s)) {
                color.horizontal = parseColor(s, 0);
            }

            // 解析背景色
            s = jsonObject.optString("backgroundColor");
            if (!TextUtils.isEmpty(s)) {
                color.vertical = parseColor(s, 0);
            }
        } else {
            color = null;
        }
        return color;
    }

    /**
     * Returns null when the key is missing or not an object; iconUrl is kept as label, and visible
     * defaults to true.
     */
    private WebViewOption.ItemOption readBackButton(JSONObject data, String key) {
        WebViewOption.ItemOption option;
        JSONObject jsonObject = data.optJSONObject(key);
        if (jsonObject != null) {
            option = new WebViewOption.ItemOption();

            // 图标
            String s = jsonObject.optString("iconUrl");
            if (!TextUtils.isEmpty(s)) {
                // 恩，不使用 url，使用 label
                option.label = s;
            }

            // 是否显示
            option.enabled = jsonObject.optBoolean("visible", true);
        } else {
            option = null;
        }
        return option;
    }

    /**
     * Expands three-digit shorthand before Color.parseColor, e.g. "#f0a" becomes "#ff00aa". A
     * string Color.parseColor rejects keeps defaultColor.
     */
    private int parseColor(CharSequence colorString, int defaultColor) {
        if (colorString != null) {
            String str;
            if (colorString instanceof String) {
                str = (String) colorString;
            } else {
                str = colorString.toString();
            }

            try {
                // Only the four-character "#rgb" form is expanded, and other strings go to
                // Color.parseColor unchanged; "#f0a" becomes "#ff00aa", which parses to 0xFFFF00AA
                // because the six-digit form gets full alpha.
                if (str.startsWith("#") && str.length() == 4) {
                    str = str.substring(1);
                    StringBuffer sb = new StringBuffer("#");
                    sb.append(str.charAt(0)).append(str.charAt(0)).append(str.charAt(1)).append(str.charAt(1)).append(str.charAt(2)).append(str.charAt(2));
                    str = sb.toString();
                    defaultColor = Color.parseColor(str);
                } else {
                    defaultColor = Color.parseColor(colorString.toString());
                }
            } catch (IllegalArgumentException e) {
                // defaultColor stays
            }
        }
        return defaultColor;
    }
}
