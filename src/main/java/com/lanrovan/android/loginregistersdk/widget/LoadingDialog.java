/*
 * A centred loading dialog with one message line. Outside taps never close it, and with cancelable
 * false the back key does nothing either.
 */
package com.lanrovan.android.loginregistersdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrovan.android.loginregistersdk.R;

public class LoadingDialog extends Dialog {
    private TextView loadText;

    /**
     * This flag is checked only in onBackPressed; the one-argument constructor leaves it true, so
     * back closes the dialog.
     */
    private boolean cancelable = true;

    public LoadingDialog(Context context) {
        super(context, R.style.Lr_Dialog);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
    }
    public LoadingDialog(Context context,boolean cancelable) {
        super(context, R.style.Lr_Dialog);
        setCanceledOnTouchOutside(false);
        this.cancelable = cancelable;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_lay_dialog_loading);
        loadText = (TextView) findViewById(R.id.tvLoadText);
    }

    /**
     * loadText is looked up in onCreate, which runs when the dialog is first shown, so call this
     * after show. It returns this for chaining.
     */
    public LoadingDialog setMessage(String message) {
        loadText.setText(message);
        return this;
    }

    @Override
    public void onBackPressed() {
        if(cancelable){
            super.onBackPressed();
        }
    }
}
