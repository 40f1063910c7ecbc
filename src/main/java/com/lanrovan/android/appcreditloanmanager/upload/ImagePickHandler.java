/*
 * Handles a page's request to pick and upload an image. Once storage permissions are granted, the
 * JSON arguments become UploadParams, and the mode chooses gallery, camera or a choice dialog. The
 * chosen file is rotated, shrunk and posted through ImageUploader, and the server reply goes back
 * through the JS callback and two page functions. The callback, params and picked path live in
 * fields shared by these asynchronous steps, so each new call replaces them for any call still in
 * flight. Failures answer with the JSON from buildErrorJson.
 */
package com.lanrovan.android.appcreditloanmanager.upload;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.lanrovan.webview.util.NetworkUtils;
import com.android.lanrovan.webview.util.StorageChecker;
import com.android.lanrovan.webview.utils.ActivityResultCallback;
import com.jalvotra.multimediamanager.ImageUtil;
import com.jalvotra.multimediamanager.MultimediaRepository;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.lanrovan.android.appcreditloanmanager.R;
import com.lanrovan.android.appcreditloanmanager.upload.ImageUploader.UploadParams;
import com.lanrovan.android.appcreditloanmanager.upload.filechooser.CameraChooser;
import com.lanrovan.android.appcreditloanmanager.filechooser.FileChooser;
import com.lanrovan.android.appcreditloanmanager.filechooser.ImageChooser;
import com.lanrovan.android.middleware.ex.choice.SingleChoiceDialog;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class ImagePickHandler implements JsApiHandler {

    /**
     * Set on every handle call and read by all later callbacks, and every use is null-checked.
     */
    private JsCallback jsCallback;
    private UploadParams params;
    private String imagePath;


    @Override
    public void handle(final WebViewContext ctx, final JSONObject args, final JsCallback jsResponseCallback) {
        jsCallback = jsResponseCallback;
        // RxPermissions emits one Boolean, which is true only when both storage permissions are
        // granted.
        new RxPermissions(ctx.getHost().getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            dispatchPick(ctx, parseParams(args));
                        } else if (jsResponseCallback != null) {
                            String error = ctx.getHost().getActivity().getResources().getString(R.string.webv_request_gallery_permission);
                            jsResponseCallback.respond(buildErrorJson(error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (jsResponseCallback != null) {
                            jsResponseCallback.fail(buildErrorJson("调起上传图片异常，可能是没有打开拍照和相册权限，请查看后重试"));
                        }
                    }
                });
    }

    /**
     * Missing keys take the optInt and optString defaults: size 200, and mode and tipSeconds 0.
     * tips and uploadUrl are URL-decoded with the default charset, so "a%20b+c" becomes "a b c".
     */
    public UploadParams parseParams(JSONObject args) {
        String strToken = args.optString("token");
        int iSize = args.optInt("size", 200);
        int iMode = args.optInt("mode");
        int iTipSeconds = args.optInt("tipSeconds");
        String strTips = URLDecoder.decode(args.optString("tips"));
        String strUploadUrl = URLDecoder.decode(args.optString("uploadUrl"));
        Logger.debug("strUploadUrl", strUploadUrl);
        return new UploadParams(strToken, iSize, iMode, iTipSeconds, strTips, strUploadUrl);
    }


    /**
     * Stores params in the field so the upload listener can read size and token later.
     */
    private void dispatchPick(final WebViewContext ctx, UploadParams params) {
        this.params = params;
        // Mode 1 opens the gallery and mode 2 the camera. Any other value, including a missing
        // mode (0), shows the choice dialog.
        if (this.params.getMode() == 1) {
            pickFromSource(ctx, new ImageChooser(), "上传图片失败");
        } else if (this.params.getMode() == 2) {
            pickFromSource(ctx, new CameraChooser(), "打开相机失败");
        } else {
            // The tips toast appears only before the dialog, never for a fixed mode.
            if (!TextUtils.isEmpty(params.getTips())) {
                Toast.makeText(SdkManager.getInstance().getContext(), params.getTips(), Toast.LENGTH_SHORT).show();
            }
            SingleChoiceDialog dialog = SingleChoiceDialog
                    .createFromResources(ctx.getHost().getActivity(), -1, R.array.webv_TakePicType, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 opens the camera, and any other item opens the gallery.
                            if (which == 0) {
                                pickFromSource(ctx, new CameraChooser(), "打开相机失败");
                            } else {
                                pickFromSource(ctx, new ImageChooser(), "上传图片失败");
                            }
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    private void uploadPicture(final WebViewContext ctx) {
        // Checked before any loading indicator or file work, so an offline call only answers with
        // the no-network error.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (jsCallback != null) {
                String error = ctx.getHost().getActivity().getResources().getString(R.string.webv_txtNoNetworkPrompt);
                jsCallback.respond(buildErrorJson(error));
            }
            return;
        }
        ImageUploader mImageUploader = new ImageUploader();
        mImageUploader.setListener(new ImageUploader.UploadListener() {
            @Override
            public void onStart() {
                String loadMsg = SdkManager.getInstance().getContext().getResources().getString(R.string.webv_txtUpdatePicture);
                ctx.getHost().showLoading(loadMsg);
                // ImageUploader calls onStart synchronously before building the request, so the
                // file is rotated and re-saved in place before it is attached. The limit is size
                // KiB in bytes, so size 200 gives 204800.
                ImageUtil.rotateImageInPlace(imagePath);
                ImageUtil.saveBitmap(MultimediaRepository.getInstance().getBitmap(imagePath, true), imagePath, params.getSize() * 1024);
            }

            @Override
            public void onSuccess(byte[] data) {
                try {
                    ctx.getHost().hideLoading();
                    // The body is decoded with the platform default charset and handed to the page
                    // unchanged.
                    String result = new String(data);
                    if (jsCallback != null) {
                        jsCallback.respond(result);
                    }
                } catch (Exception e) {
                    if (jsCallback != null) {
                        String error = ctx.getHost().getActivity().getResources().getString(R.string.webv_txtUpdatePictureError);
                        jsCallback.respond(buildErrorJson(error));
                    }
                }
                try {
                    // JSONObject.quote turns the token into a quoted, escaped JS string literal,
                    // so quotes inside it cannot break the call.
                    ctx.getWebView().evaluateJavascript("javascript:refreshImage(" + JSONObject.quote(params.getToken()) + ");", null);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    outputStream.write(data);
                    // The second function receives the same response body, also quoted as a string
                    // literal.
                    ctx.getWebView().evaluateJavascript("javascript:bbsrefreshImage(" + JSONObject.quote(outputStream.toString()) + ");", null);

                } catch (Exception e) {
                    Toast.makeText(SdkManager.getInstance().getContext(), R.string.webv_txtUpdatePictureError, Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs even if a script call throws, so the loading indicator is removed on
                    // success.
                    ctx.getHost().hideLoading();
                }

            }

            @Override
            public void onError(Exception volleyError) {
                // Network or server errors answer with the generic upload error and clear the
                // loading state.
                if (jsCallback != null) {
                    String error = ctx.getHost().getActivity().getResources().getString(R.string.webv_txtUpdatePictureError);
                    jsCallback.respond(buildErrorJson(error));
                }
                ctx.getHost().hideLoading();
            }
        });
        mImageUploader.upload(params, imagePath);
    }

    private void pickFromSource(final WebViewContext ctx, final FileChooser selector, final String errorMsg) {
        // Unmounted storage fails immediately with the same message the chooser path uses.
        if (!StorageChecker.checkStorageMounted(SdkManager.getInstance().getContext())) {
            if (jsCallback != null) {
                jsCallback.respond(buildErrorJson(errorMsg));
            }
            return;
        }
        // RxActivityResult launches the chooser intent and delivers its result back to this
        // subscriber.
        RxActivityResult.on(ctx.getHost().getActivity())
                .startIntent(selector.createIntent())
                .subscribe(new ActivityResultCallback<Result<Activity>>() {
                    @Override
                    public void onNext(Result<Activity> activityResultHolder) {
                        // A cancelled or failed pick, meaning any code other than RESULT_OK,
                        // answers with the source-specific error message.
                        if (activityResultHolder.resultCode() != Activity.RESULT_OK) {
                            if (jsCallback != null) {
                                jsCallback.respond(buildErrorJson(errorMsg));
                            }
                        } else {
                            // The return value is ignored. The chooser is then asked for the
                            // resolved file path, which becomes the shared imagePath that the
                            // upload reads.
                            selector.getUriFromIntent(activityResultHolder.data());
                            imagePath = selector.getResultPath();
                            uploadPicture(ctx);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (jsCallback != null) {
                            jsCallback.respond(buildErrorJson(errorMsg));
                        }
                    }
                });
    }

    private String buildErrorJson(String error) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The code is the string "-1", not a number, as in {"code":"-1","error":"…"}.
            jsonObject.put("code", "-1");
            jsonObject.put("error", error);
        } catch (Exception e) {
        }

        return jsonObject.toString();
    }
}
