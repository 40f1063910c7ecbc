package com.lanrovan.android.loginregistersdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Alert dialog of the user centre: optional title, a message and one or two buttons. Shown as a
 * fragment of any Activity (the avatar screens are plain Activities).
 */
public class UCenterDialog extends DialogFragment {

    private String title;
    private CharSequence message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public void show(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    /**
     * A dialog the system rebuilds with its re-created screen has lost its text and the old
     * screen's listeners, so it closes instead of showing empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    public static class Builder {

        private final UCenterDialog dialog = new UCenterDialog();

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        /**
         * Fills what was not set: the "确定" button.
         */
        public Builder applyDefaults() {
            if (dialog.positiveText == null) {
                dialog.positiveText = "确定";
            }
            return this;
        }

        /**
         * Shows the positive button alone.
         */
        public Builder setSingleButton() {
            dialog.negativeText = null;
            dialog.negativeListener = null;
            return applyDefaults();
        }

        public UCenterDialog create() {
            return dialog;
        }
    }
}
