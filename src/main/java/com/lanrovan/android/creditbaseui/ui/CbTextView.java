/*
 * A TextView subclass with only the two-argument constructor that Android uses when inflating from
 * layout XML.
 */
package com.lanrovan.android.creditbaseui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CbTextView extends TextView {

    public CbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
