/*
 * Centered loading dialog whose text is set through setLoadingText; touches outside it do not
 * close it, and the back key dismisses it as a normal Dialog would.
 */
package com.lanrovan.android.ccmloginregister.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ccmloginregister.R;

public class LoadingDialog extends Dialog {


    private TextView loadText;

    private boolean backPressEnabled = true;

    public LoadingDialog(Context context) {
        super(context, R.style.PL_Dialog);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        onWindowAttributesChanged(attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_lay_dialog_loading);

        loadText = (TextView) findViewById(R.id.tvLoadText);
    }

    /**
     * loadText is looked up only in onCreate, which runs when the dialog is first shown or
     * created, so call this after show(); it returns this for chaining.
     */
    public LoadingDialog setLoadingText(String text) {
        loadText.setText(text);
        return this;
    }

    @Override
    public void onBackPressed() {
        if (backPressEnabled) {
            super.onBackPressed();
        }
    }
}
