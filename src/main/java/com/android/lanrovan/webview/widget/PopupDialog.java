/*
 * Builds a full-screen dialog on a PopupWindow from a custom layout. The setters only store texts
 * and listeners, and populate() then copies them into the layout's views and shows the window
 * centered over the Activity, so the setters must be called first. Key events reach handleKey
 * through DialogKeyListener on the focusable root view. TouchDispatchListener routes touch events
 * back to that same root view. The context must be an Activity, because show casts it to one.
 */
package com.android.lanrovan.webview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lanrovan.webview.R;

public class PopupDialog implements DialogInterface, View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private ViewGroup expansionView;
    private ViewGroup contentView;

    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence positiveText;
    private CharSequence negativeText;

    /**
     * cancelable is true by default and lets the back key close the dialog when no keyListener is
     * set; closeable is false by default and controls whether the close icon shows.
     */
    private boolean cancelable = true;
    private boolean closeable;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnCancelListener cancelListener;
    private OnKeyListener keyListener;

    /**
     * A null context leaves the window unbuilt, which is why dismiss checks popupWindow before
     * using it.
     */
    public PopupDialog(Context context) {
        if (context == null) {
            return;
        }

        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.webv_custom_dialog, null);

        //Expansion内容框
        expansionView = (ViewGroup) view.findViewById(R.id.wv_expansionView);
        contentView = (ViewGroup) view.findViewById(R.id.wv_contentView);

        // The root view takes focus so it receives key events, including back, while the focusable
        // popup is shown.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(DialogKeyListener.create(this));
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setAnimationStyle(R.style.webv_dialogWindowAnim);

        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(TouchDispatchListener.create(view));
    }

    /**
     * When a keyListener is set, its answer alone decides. Otherwise, if cancelable, a back key
     * down fires cancelListener, dismisses and returns true, while any other key returns false.
     * When not cancelable, every key is consumed.
     */
    final boolean handleKey(View v, int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyListener != null) {
            result = keyListener.onKey(this, keyCode, event);
        } else if (cancelable) {
            // Only the down action counts, so a single back press doesn't act twice on down and
            // up.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (cancelListener != null) {
                    cancelListener.onCancel(this);
                }
                dismiss();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * v, the window view the touch arrived on, is ignored, and the event goes to source instead.
     */
    static boolean dispatchTouch(View source, View v, MotionEvent event) {
        return source.dispatchTouchEvent(event);
    }

    public void setTitle(int resId) {
        this.titleText = context.getText(resId);
    }

    public void setMessage(CharSequence message) {
        this.messageText = message;
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        this.positiveText = context.getText(textId);
        this.positiveListener = listener;
    }

    public void setNegativeButton(int textId, OnClickListener listener) {
        this.negativeText = context.getText(textId);
        this.negativeListener = listener;
    }

    /**
     * Replaces anything already in the expansion container with the given view, and does nothing
     * if the layout lacks that container.
     */
    public void setContentView(View contentView) {
        if (expansionView != null) {
            expansionView.removeAllViews();
            expansionView.addView(contentView);
        }
    }

    /**
     * The title is set even when titleText is null, while the message keeps the layout's own text
     * unless messageText is set.
     */
    public void populate() {
        View view = popupWindow.getContentView();
        TextView title = (TextView) view.findViewById(R.id.wv_title);
        if (title != null) {
            title.setText(titleText);
        }

        TextView content = (TextView) view.findViewById(R.id.wv_content);
        if (content != null && messageText != null && messageText.length() >= 0) {
            content.setText(messageText);
        }

        View cancel = view.findViewById(R.id.wv_ivCancel);
        if (closeable) {
            cancel.setVisibility(View.VISIBLE);
            // Tag 1000 marks the close icon for onClick and can't clash with BUTTON_POSITIVE (-1)
            // or BUTTON_NEGATIVE (-2).
            cancel.setTag(1000);
            cancel.setOnClickListener(this);
        } else {
            cancel.setVisibility(View.GONE);
        }

        TextView positive = (TextView) view.findViewById(R.id.wv_btnOk);
        if (positive != null) {
            positive.setTag(BUTTON_POSITIVE);
            // A button whose text is null or empty is hidden and gets no click listener.
            if (positiveText != null && positiveText.length() > 0) {
                positive.setText(positiveText);
                positive.setOnClickListener(this);
            } else {
                positive.setVisibility(View.GONE);
            }
        }

        TextView negative = (TextView) view.findViewById(R.id.wv_btnBack);
        if (negative != null) {
            negative.setTag(BUTTON_NEGATIVE);
            if (negativeText != null && negativeText.length() > 0) {
                negative.setText(negativeText);
                negative.setOnClickListener(this);
            } else {
                negative.setVisibility(View.GONE);
            }
        }

        show();
    }

    private void show() {
        //找到Activity的最外的View,用来依附PopupWindow
        View rootView = ((Activity) (context)).getWindow().peekDecorView();
        if(rootView!=null){
            if (!((Activity) (context)).isFinishing()){
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in populate tells which button was hit. The listener is told before dismiss,
        // and the close icon only dismisses.
        int which = (Integer) v.getTag();
        switch (which) {
            case BUTTON_POSITIVE:
                if (positiveListener != null) {
                    positiveListener.onClick(this, which);
                }
                dismiss();
                break;
            case BUTTON_NEGATIVE:
                if (negativeListener != null) {
                    negativeListener.onClick(this, which);
                }
                dismiss();
                break;
            case 1000:
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Unlike the back-key path, this does not notify cancelListener.
     */
    public void cancel() {
        dismiss();
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


}
