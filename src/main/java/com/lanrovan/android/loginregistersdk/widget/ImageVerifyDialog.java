/*
 * Runs a picture-captcha step before a verification SMS is sent: a full-screen popup shows a
 * captcha image fetched for the current tips value and a field for the typed code. Confirming
 * sends the code, tips and phone number through LoginApi.sendVerCode. Success reports true to the
 * ImageVerifyListener and closes the popup. Failure clears the field, adopts any new tips carried
 * by the error and loads a fresh image. Backing out reports false, and the cancelled flag set by
 * abort keeps a late send reply from reaching the listener and stops any later showing.
 */
package com.lanrovan.android.loginregistersdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.activity.LrFindPwdByPhoneActivity;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginBusinessError;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

public class ImageVerifyDialog implements DialogInterface, View.OnClickListener {
    private PopupWindow popupWindow;
    private View contentView;
    private EditText verifyCodeEdit;
    private ImageView imageView;
    private Context context;
    private ImageView loadingImage;
    private ImageVerifyListener listener;
    private String tips;
    private String phoneNumber;

    /**
     * Once true it is never reset, so an aborted instance cannot be shown again and ignores
     * replies to sends already in flight.
     */
    private boolean cancelled = false;

    public ImageVerifyDialog(Context context, ImageVerifyListener listener) {
        this.context = context;
        this.listener = listener;
        initView();
        // The popup is created once and reused: dismiss only hides it, so show can open the same
        // instance again.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return contentView.dispatchTouchEvent(event);
            }
        });

    }

    private void initView() {
        LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lr_image_verify_dialog, null);
        // Root focus lets the key listener see the back key, which counts as a refusal and reports
        // false before hiding.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    dismiss();
                    result = true;
                }
                return result;
            }
        });
        contentView.findViewById(R.id.lr_image_verify_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(false);
                }
                dismiss();
            }
        });
        // Two image views share one slot: this one shows the spinner or the failure picture, the
        // other the loaded captcha, and each load path shows one and hides the other. Tapping
        // either one requests a new image.
        loadingImage = (ImageView) contentView.findViewById(R.id.lr_verify_image_defaut);
        loadingImage.setOnClickListener(this);
        imageView   = (ImageView)contentView.findViewById(R.id.lr_verify_image);
        verifyCodeEdit = (EditText) contentView.findViewById(R.id.lr_image_verify_text);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // keep at most 4 characters
                String verifyCode = verifyCodeEdit.getText().toString();
                // Trimming the Editable and setting it back caps input at four characters. For
                // example, typing 12345 leaves 1234 with the cursor at the end. The setText call
                // fires this watcher again, but the length is then four and nothing changes.
                if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() > 4) {
                    s.delete(4, verifyCode.length());
                    verifyCodeEdit.setText(s);
                    verifyCodeEdit.setSelection(4);
                }
            }
        });
        imageView.setOnClickListener(this);
        contentView.findViewById(R.id.lr_image_verify_ok).setOnClickListener(this);
    }

    public void show(View parent, String tips, String phoneNumber) {
        // Both values are needed for the image request and the later send, so if either is empty
        // the dialog is neither shown nor loaded.
        if (TextUtils.isEmpty(tips) || TextUtils.isEmpty(phoneNumber)){
            return;
        }
        this.tips = tips;
        this.phoneNumber = phoneNumber;
        // The popup opens before the image arrives; the spinner fills the slot until the bitmap,
        // or the failure picture on error, replaces it.
        showPopup(parent);
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
                showBitmap(response);
            }

            private void showBitmap(Bitmap response) {
                loadingImage.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(response);
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                loadingImage.setBackgroundResource(R.drawable.lr_load_image_failed);
            }
        };
        // The current tips value selects the image. Because sendVerCode reads the same field, an
        // image and the code typed for it go out with the same tips.
        LoginApi.loadBitmap(tips, listener, errorListener);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setBackgroundResource(R.drawable.lr_anim_progress);
        imageView.setVisibility(View.GONE);
    }

    private void showPopup(View parent) {
        if (popupWindow != null) {
            // A popup that is already showing is not reopened, and after abort it is never shown.
            if (!popupWindow.isShowing() && !cancelled) {
                popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * abort differs from cancel only by setting cancelled first, which also drops any pending send
     * reply and blocks later shows.
     */
    public void abort() {
        cancelled = true;
        cancel();
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The popup is kept rather than nulled, so the instance can show again; the field is
        // emptied so a reopened dialog starts blank.
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (verifyCodeEdit != null) {
                verifyCodeEdit.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lr_image_verify_ok) {
            String userInput = verifyCodeEdit.getText().toString();
            // An empty code is rejected locally with a toast, and nothing is sent.
            if (TextUtils.isEmpty(userInput)) {
                LoginUtils.showToastResId(R.string.lr_validateCode_cannot_be_null);
                return;
            }
            // The reset flow (from LrFindPwdByPhoneActivity or a verify screen opened for it) asks
            // for the reset SMS, the others for the register SMS.
            boolean isFindPassword = context instanceof LrFindPwdByPhoneActivity
                    || ((Activity) context).getIntent().getBooleanExtra("extra-key-isFindPwd", false);
            LoginApi.sendVerCode(isFindPassword,
                    tips,
                    phoneNumber,
                    userInput,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            handleVerifyResult(response);
                        }

                        private void handleVerifyResult(BaseResponse response) {
                            // A reply that arrives after abort is dropped, so the listener never
                            // gets true for an aborted dialog.
                            if (!cancelled) {
                                LoginUtils.showToastResId(R.string.lr_validateCode_send_success);
                                if (listener != null) {
                                    listener.onResult(true);
                                }
                                dismiss();
                            }
                        }
                    },
                    new ToastErrorListener() {

                        @Override
                        public void onErrorResponse(WacError wacError) {
                            if (!cancelled) {
                                VolleyError error = wacError.getVolleyError();
                                // A business error can carry a fresh tips value. Adopting it means
                                // the next image load and the next send use that value, while
                                // empty tips leave the old one in place.
                                if (error != null && error instanceof LoginBusinessError) {
                                    LoginBusinessError lbe = (LoginBusinessError) error;
                                    String newTips = lbe.getTips();
                                    if (!TextUtils.isEmpty(newTips)) {
                                        tips = newTips;
                                    }
                                }
                                // The old code belonged to the old image, so the field is cleared
                                // and a new image fetched before the error goes to showError from
                                // ToastErrorListener.
                                verifyCodeEdit.setText("");
                                loadImage();
                                showError(wacError);
                            }
                        }
                    }
            );
        } else if (id == R.id.lr_image_verify_cancel) {
            if (listener != null) {
                listener.onResult(false);
            }
            cancel();
        } else if (id == R.id.lr_verify_image_defaut || id == R.id.lr_verify_image) {
            Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    showBitmap(response);
                }

                private void showBitmap(Bitmap response) {
                    loadingImage.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(response);
                }

            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingImage.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    loadingImage.setBackgroundResource(R.drawable.lr_load_image_failed);
                }
            };
            LoginApi.loadBitmap(tips, listener, errorListener);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setBackgroundResource(R.drawable.lr_anim_progress);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same loading sequence as show and the image tap; it runs after a failed send so the
     * user gets a new captcha.
     */
    private void loadImage() {
        Response.Listener<Bitmap> l = new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
                showBitmap(response);
            }

            private void showBitmap(Bitmap response) {
                loadingImage.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                loadingImage.setBackgroundResource(R.drawable.lr_load_image_failed);
            }
        };
        LoginApi.loadBitmap(tips, l, errorListener);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setBackgroundResource(R.drawable.lr_anim_progress);
        imageView.setVisibility(View.GONE);
    }
}
