/*
 * Shows a non-cancelable confirm dialog with a title, a message, and either a confirm/cancel
 * button pair or a single confirm button. The constructor inflates the layout, wires all three
 * buttons to onClick and sets which parts are visible. onClick calls the optional DialogActions
 * callback and then dismisses. setClickListener can be called any time before a click, because
 * onClick reads the field only when the click arrives.
 */
package com.android.lanrovan.webview.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lanrovan.webview.R;
import com.lanrovan.lib.common.device.ViewUtils;

public class AuthorityDialog extends Dialog implements View.OnClickListener {


    private TextView titleView;
    private TextView confirmView;
    private TextView confirmLonelyView;
    private TextView cancelView;
    private TextView contentView;
    private LinearLayout contentLayout;
    private View divider;
    private final LayoutInflater inflater;
    private DialogActions clickListener;
    private View lonelyLayout;
    private View happyLayout;

    /**
     * isLonely swaps the two-button row for the single-confirm row, and a null title hides both
     * the title and its divider.
     */
    public AuthorityDialog(Context context, String title, String content, boolean isLonely) {
        super(context, R.style.webv_CustomDialog);
        setContentView(R.layout.webv_dig_kuaidai_authority);

        titleView = (TextView) findViewById(R.id.webv_tvTitle);
        contentView = (TextView) findViewById(R.id.webv_tvContent);
        contentLayout = (LinearLayout) findViewById(R.id.webv_llContent);
        cancelView = (TextView) findViewById(R.id.webv_tvCancel);
        confirmView = (TextView) findViewById(R.id.webv_tvConfime);
        confirmLonelyView = (TextView) findViewById(R.id.webv_tvConfimeLonely);
        lonelyLayout = findViewById(R.id.webv_llLonely);
        happyLayout = findViewById(R.id.webv_llHappy);
        divider = findViewById(R.id.webv_dig_divider);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // All three buttons share onClick, which tells them apart by view id.
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        confirmLonelyView.setOnClickListener(this);

        // Back presses and outside touches don't close it, so the user closes it by pressing one
        // of the buttons.
        setCancelable(false);
        WindowManager wManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wManager.getDefaultDisplay(); // 获取屏幕宽、高用

        /* 代码中获取当前屏幕宽高 */
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets the window attribute width to the full display width in pixels.
        params.width = display.getWidth();

        setTitleText(title);
        setContentText(content);
        if (isLonely) {
            ViewUtils.hide(happyLayout);
            ViewUtils.show(lonelyLayout);
        }

        // This must run after setTitleText, which forces the title and divider visible even when
        // the title is null.
        if (title == null) {
            ViewUtils.hide(titleView);
            ViewUtils.hide(divider);
        }
    }


    /**
     * Every call shows the title and divider again, so calling this later with text undoes the
     * hiding done for a null title.
     */
    public void setTitleText(String str) {
        titleView.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        titleView.setText(str);
    }

    public void setClickListener(DialogActions dialogClick) {
        this.clickListener = dialogClick;
    }

    public void setContentText(String str) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(str);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The callback runs before dismiss, and the dialog closes even when no callback is set.
        if (resId == R.id.webv_tvCancel) {
            if (clickListener != null) {
                clickListener.onCancel();
            }
            dismiss();

        } else if (resId == R.id.webv_tvConfime) {
            if (clickListener != null) {
                clickListener.onConfirm();
            }
            dismiss();

        } else if (resId == R.id.webv_tvConfimeLonely) {
            if (clickListener != null) {
                clickListener.onConfirm();
            }
            dismiss();

        }
    }

    /**
     * Both methods are called on the UI thread from onClick, just before the dialog dismisses.
     */
    public interface DialogActions {
        void onConfirm();

        void onCancel();
    }
}
