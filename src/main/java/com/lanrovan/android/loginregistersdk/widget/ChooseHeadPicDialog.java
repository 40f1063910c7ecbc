/*
 * Shows a full-screen popup over the host Activity's window that offers three avatar sources: take
 * a photo, pick a photo, or use the default. Each choice starts LrTranseAvatarActivity with an
 * integer action extra and then closes the popup. The back key, the cancel icon or a tap on the
 * background only closes it. The context must be an Activity, because showPopup casts it to reach
 * the window, and dismiss drops the PopupWindow, so showDialog builds a fresh instance for every
 * showing.
 */
package com.lanrovan.android.loginregistersdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.activity.LrTranseAvatarActivity;

public class ChooseHeadPicDialog implements DialogInterface,View.OnClickListener {
    private PopupWindow popupWindow;
    private Context context;
    private View contentView;
    public ChooseHeadPicDialog(final Context context){
        this.context = context;
        initView();
        // Match-parent size makes the popup cover the whole window, so taps beside the choice
        // panel land on the root view, whose click listener dismisses.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup window takes key events, which the back-key listener set in initView
        // depends on.
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return contentView.dispatchTouchEvent(event);
            }
        });

    }
    public static void showDialog(Context context){
        ChooseHeadPicDialog dialog = new ChooseHeadPicDialog(context);
        dialog.showPopup();
    }
    private void initView(){

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lr_choose_head_pic_dialog, null);
        // The root view needs focus for its key listener to receive the back key; the listener
        // returns true so back is consumed there.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss();
                    result = true;
                }
                return result;
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tittle = (TextView)contentView.findViewById(R.id.title);
        tittle.setText(context.getResources().getString(R.string.lr_chooseHeadPic));
        contentView.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.LrTakePhoto).setOnClickListener(this);
        contentView.findViewById(R.id.LrChoosePhoto).setOnClickListener(this);
        contentView.findViewById(R.id.LrChooseDefult).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option maps to one action code: taking a photo sends 103, picking one sends 104,
        // and the default avatar sends 105.
        Intent intent = new Intent(context, LrTranseAvatarActivity.class);
        if(v.getId() == R.id.LrTakePhoto)
            intent.putExtra("action", 103);
        else if(v.getId() == R.id.LrChoosePhoto)
            intent.putExtra("action", 104);
        else if(v.getId() == R.id.LrChooseDefult)
            intent.putExtra("action",105);
        context.startActivity(intent);
        dismiss();
    }

    public void showPopup(){
        Activity host = (Activity)context;
        // peekDecorView returns null while the Activity's window has no decor yet, and then
        // nothing is shown.
        View holder = host.getWindow().peekDecorView();
        if(holder != null){
            popupWindow.showAtLocation(holder, Gravity.CENTER, 0, 0);
        }
    }
    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The null check keeps repeated dismiss or cancel calls harmless, since several handlers
        // call it.
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
