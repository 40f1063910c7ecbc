/*
 * A ClickableSpan that keeps the normal link colour and click handling but drops the underline;
 * subclasses supply onClick.
 */
package com.lanrovan.android.loginregistersdk.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
