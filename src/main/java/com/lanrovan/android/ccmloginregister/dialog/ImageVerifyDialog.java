/*
 * Dialog that shows a server-issued image captcha, takes a typed code of at most four characters
 * and hands it to a ResultCallback. refreshImage must first be called with a non-empty token. It
 * stores that token in tips and fetches the image through CcmLoginRequests.loadImage, and tapping
 * either image view later reloads with the same stored token. Each load first shows a progress
 * drawable in defaultImage. Success then swaps in verifyImage with the bitmap, while failure shows
 * a failure drawable in defaultImage. Confirming leaves the dialog open.
 */
package com.lanrovan.android.ccmloginregister.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.ResultCallback;
import com.lanrovan.android.ccmloginregister.request.CcmLoginRequests;
import com.lanrovan.android.creditbaseui.tracking.EventTracker;

public class ImageVerifyDialog extends Dialog implements View.OnClickListener{

    private ImageView defaultImage;
    private ImageView verifyImage;
    private EditText verifyText;
    private View contentView;
    /**
     * Captcha token from the last refreshImage call that had a non-empty token; the tap-to-reload
     * path reuses it, and it is null before that.
     */
    private String tips;
    private ResultCallback listener;
    private Context context;
    /**
     * One Toast reused by showToast, so repeated messages update a single toast instead of
     * creating new ones.
     */
    private Toast toast = null;

    public ImageVerifyDialog(Context context, ResultCallback listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.sl_image_verify_dialog, null);
        this.setContentView(contentView);
        bindViews();
    }
    private void bindViews() {
        contentView.findViewById(R.id.lr_image_verify_cancel).setOnClickListener(this);
        defaultImage = (ImageView) contentView.findViewById(R.id.lr_verify_image_defaut);
        defaultImage.setOnClickListener(this);
        verifyImage = (ImageView) contentView.findViewById(R.id.lr_verify_image);
        verifyText = (EditText) contentView.findViewById(R.id.lr_image_verify_text);
        //输入校验码4位
        verifyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            // Truncates anything past four characters: typing 12345 deletes from index 4 onward,
            // leaving 1234 with the cursor after it. The setText call fires this watcher again,
            // but the length is then 4, so it stops there.
            @Override
            public void afterTextChanged(Editable editable) {
                String verify = verifyText.getText().toString();
                if(!TextUtils.isEmpty(verify)){
                    if(verify.length() > 4){
                        editable.delete(4,verify.length());
                        verifyText.setText(editable);
                        verifyText.setSelection(4);
                    }
                }
            }
        });
        verifyImage.setOnClickListener(this);
        contentView.findViewById(R.id.lr_image_verify_ok).setOnClickListener(this);
    }
    /**
     * A null or empty token does nothing, leaving tips and the current image unchanged.
     */
    public void refreshImage(String token) {
        if (!TextUtils.isEmpty(token)) {
            tips=token;
            Response.Listener<Bitmap> response = new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    showBitmap((Bitmap)o);
                }
                public void showBitmap(Bitmap b) {
                    defaultImage.setVisibility(View.GONE);
                    verifyImage.setVisibility(View.VISIBLE);
                    verifyImage.setImageBitmap(b);
                }

            };
            Response.ErrorListener errorLis=new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    defaultImage.setVisibility(View.VISIBLE);
                    verifyImage.setVisibility(View.GONE);
                    defaultImage.setBackgroundResource(R.drawable.sl_load_image_failed);
                }
            };
            CcmLoginRequests.loadImage(token, response, errorLis);
            // The progress state is set right after the request is queued; the listeners above
            // replace it once the load finishes.
            defaultImage.setVisibility(View.VISIBLE);
            defaultImage.setBackgroundResource(com.lanrovan.android.loginregistersdk.R.drawable.lr_anim_progress);
            verifyImage.setVisibility(View.GONE);
        }
    }
    /**
     * duration is applied on every call, but context is used only the first time, when the Toast
     * is created.
     */
    private void showToast(Context context, String mes, int duration) {
        if(toast == null) {
            toast = Toast.makeText(context, mes, duration);
        }else {
            toast.setText(mes);
            toast.setDuration(duration);
        }
        toast.show();
    }
    @Override
    public void onClick(View v) {
        Response.Listener<Bitmap> response;
        Response.ErrorListener errorLis;
        int id = v.getId();
        // An empty code shows a toast and goes no further; any non-empty code of up to four
        // characters is passed to listener.onResult as typed.
        if (id == R.id.lr_image_verify_ok) {
            EventTracker.track("confirmcode");
            String verify = verifyText.getText().toString();
            if(TextUtils.isEmpty(verify)){
                showToast(context, context.getString(R.string.verifycode_cant_be_null), Toast.LENGTH_SHORT);
            }else {
                listener.onResult(verify);
            }
        } else if (id == R.id.lr_image_verify_cancel) {
            EventTracker.track("cancelcode");
            dismiss();
        } else if (id == R.id.lr_verify_image || id == R.id.lr_verify_image_defaut) {
            // Tapping either the placeholder or the loaded image fetches a new captcha for the
            // stored tips token; a failure here uses the SDK's failure drawable instead of the
            // local one used by refreshImage.
            EventTracker.track("changecode");
            response = new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    showBitmap((Bitmap)o);
                }

                public void showBitmap(Bitmap b) {
                    defaultImage.setVisibility(View.GONE);
                    verifyImage.setVisibility(View.VISIBLE);
                    verifyImage.setImageBitmap(b);
                }
            };
            errorLis = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    defaultImage.setVisibility(View.VISIBLE);
                    verifyImage.setVisibility(View.GONE);
                    defaultImage.setBackgroundResource(com.lanrovan.android.loginregistersdk.R.drawable.lr_load_image_failed);

                }
            };
            CcmLoginRequests.loadImage(tips, response, errorLis);
            defaultImage.setVisibility(View.VISIBLE);
            defaultImage.setBackgroundResource(com.lanrovan.android.loginregistersdk.R.drawable.lr_anim_progress);
            verifyImage.setVisibility(View.GONE);
        }
    }
}
