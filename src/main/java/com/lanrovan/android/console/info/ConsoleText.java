package com.lanrovan.android.console.info;

import android.text.TextUtils;

/**
 * A text entry of the debug console: its content (shown pretty-printed when it is JSON) and an
 * extend line shown above it.
 */
public class ConsoleText extends NamedItem {

    private String content;
    private String extend;

    public ConsoleText(String name) {
        super(name);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setText(String text) {
        setContent(text);
    }

    public String getContent() {
        return content;
    }

    /** Replaces the extend line. */
    public void setDescription(String description) {
        this.extend = description;
    }

    /** Adds a line to the extend text. */
    public void addLine(String line) {
        extend = TextUtils.isEmpty(extend) ? line : extend + "\n" + line;
    }

    public String getExtend() {
        return extend;
    }
}
