/*
 * Shows a modal progress layout with a title, a message, an optional prompt line and an optional
 * back button. The setters only store values in fields. show() looks up the layout's views by id
 * and copies those values in, so anything set before show() appears. After show(), only setMessage
 * still reaches the screen, because show() caches the message view.
 */
package com.soltabex.share.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltabex.share.R;

/**
 * Creates a progress dialog box which can display a message while an
 * operation is taking place.
 */
public class CustomProgressDialog extends Dialog implements DialogInterface {

    private Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mButtonText;
    private CharSequence mPromptMessage;
    private TextView mMessageView;
    private DialogInterface.OnClickListener mButtonListener;

    public CustomProgressDialog(Context context) {
        super(context, R.style.cs_CustomDialog);
        mContext = context;

        // The title and message default to string resources until the setters replace them.
        mTitle = context.getText(R.string.cs_txtAlertTitleInfo);
        mMessage = context.getText(R.string.cs_promptNeedSecondsGetLog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.share_progress_around ,null);
        this.setContentView(rootView);
    }

    public void setPromptMessage(CharSequence promptMessage) {
        mPromptMessage = promptMessage;
    }

    /**
     * The button appears only if this text is non-empty when show() runs. The listener then
     * receives BUTTON_NEGATIVE as its which argument.
     */
    public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonText = text;
        mButtonListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Does not call the superclass, so the new title reaches the view only on the next show().
        mTitle = title;
    }

    @Override
    public void setTitle(int titleId) {
        mTitle = mContext.getText(titleId);
    }

    public void setMessage(CharSequence title) {
        // Before show() the text is kept for show() to apply; afterwards it goes straight into the
        // cached view.
        if (mMessageView != null) mMessageView.setText(title);
        else mMessage = title;
    }

    @Override
    public void show() {
        TextView title = (TextView)findViewById(R.id.title);
        if (title != null && mTitle != null && mTitle.length() > 0)
            title.setText(mTitle);

        TextView mButton = (TextView)findViewById(R.id.btnBack);
        if (mButton != null) {
            // The tag carries the which value handed to the listener on click.
            mButton.setTag(DialogInterface.BUTTON_NEGATIVE);
            if (mButtonText != null && mButtonText.length() > 0) {
                mButton.setText(mButtonText);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs first, then the dialog dismisses itself, so a listener
                        // never has to dismiss it.
                        mButtonListener.onClick(CustomProgressDialog.this, (Integer) v.getTag());
                        CustomProgressDialog.this.dismiss();
                    }
                });
            }
            else
                mButton.setVisibility(View.GONE);
        }

        TextView tv = (TextView)findViewById(R.id.tvMessage);
        // The prompt view is made visible only for a non-empty prompt; otherwise it keeps whatever
        // visibility the layout gives it.
        if (tv != null && mPromptMessage != null && mPromptMessage.length() > 0) {
            tv.setText(mPromptMessage);
            tv.setVisibility(View.VISIBLE);
        }

        mMessageView = (TextView)findViewById(R.id.content);
        if (mMessageView != null)
            mMessageView.setText(mMessage);

        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key except back is consumed and ignored; back goes on to the default Dialog
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }
}
