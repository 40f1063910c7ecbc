/*
 * Answers a page's file input by listing four sources. Tapping one requests storage read and write
 * permission. handlePermissionResult then maps the item's position to a chooser, and pickFile
 * launches that chooser's intent through RxActivityResult. Each path ends by passing a Uri or null
 * to the WebView's ValueCallback, and failures also show a toast.
 */
package com.android.wacai.webview.middleware;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.android.wacai.webview.R;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.WebViewAdapter;
import com.android.lanrovan.webview.filechooser.CameraChooser;
import com.android.lanrovan.webview.filechooser.CameraVideoChooser;
import com.android.lanrovan.webview.filechooser.FileChooser;
import com.android.lanrovan.webview.filechooser.ImageChooser;
import com.android.lanrovan.webview.filechooser.VideoChooser;
import com.android.lanrovan.webview.util.StorageChecker;
import com.android.lanrovan.webview.utils.ActivityResultCallback;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.sdk.ui.dialog.ListDialog;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class FileChooserPlugin extends WebViewAdapter {

    @Override
    public void onFileChooser(final WebViewContext ctx, final ValueCallback callback, Stop stop, Next next) {
        final ListDialog imagePIckDialog = new ListDialog(ctx.getWebView().getContext());
        final Context context = SdkManager.getInstance().getContext();
        // List order fixes the positions used in handlePermissionResult: 0 maps to
        // CameraVideoChooser, 1 to CameraChooser, 2 to VideoChooser and 3 to ImageChooser.
        List<String> data = new ArrayList<>();
        data.add(context.getString(R.string.webv_item_video));
        data.add(context.getString(R.string.webv_item_camera));

        data.add(context.getString(R.string.webv_item_gallery_video));
        data.add(context.getString(R.string.webv_item_gallery_pic));

        imagePIckDialog.setItems(data);

        // A one-element array lets the click lambda record a choice that the dismiss listener
        // reads later.
        final boolean[] selected = {false};
        imagePIckDialog.setOnItemClickListener((parent, view, position, id) -> {
            selected[0] = true;
            new RxPermissions(ctx.getHost().getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> handlePermissionResult(position, ctx, callback, context, granted));
        });
        // Dismissing without a choice sends null, so the page's pending file request is still
        // answered.
        imagePIckDialog.setOnDismissListener(dialog -> cancelIfNothingSelected(selected, callback, dialog));
        imagePIckDialog.show();
        // The dialog answers asynchronously; stop.run() ends the chain here instead of letting
        // later middleware handle the chooser.
        stop.run();
    }

    /**
     * With permission granted, positions 0 to 2 select their own chooser and every other position
     * falls back to ImageChooser. On denial a toast is shown and the callback receives null.
     */
    public void handlePermissionResult(int position, WebViewContext ctx, ValueCallback callback, Context context, Boolean granted) {
        if (granted) {
            if (position == 0) {
                pickFile(ctx, callback, new CameraVideoChooser(), throwable -> showCameraOpenError(context, throwable));
            } else if (position == 1) {
                pickFile(ctx, callback, new CameraChooser(), throwable -> showCameraOpenErrorRetry(context, throwable));
            } else if (position == 2) {
                pickFile(ctx, callback, new VideoChooser(), throwable -> showGalleryVideoError(context, throwable));
            } else {
                pickFile(ctx, callback, new ImageChooser(), throwable -> showGalleryError(context, throwable));
            }
        } else {
            Toast.makeText(context, R.string.webv_request_permission, Toast.LENGTH_SHORT).show();
            callback.onReceiveValue(null);
        }
    }

    public static void showCameraOpenError(Context context, Throwable throwable) {
        Toast.makeText(context, R.string.webv_open_camera_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for the camera photo source; it shows the same camera failure message as
     * showCameraOpenError.
     */
    public static void showCameraOpenErrorRetry(Context context, Throwable throwable) {
        Toast.makeText(context, R.string.webv_open_camera_failed, Toast.LENGTH_SHORT).show();
    }

    public static void showGalleryVideoError(Context context, Throwable throwable) {
        Toast.makeText(context, R.string.webv_open_gallery_video_failed, Toast.LENGTH_SHORT).show();
    }

    public static void showGalleryError(Context context, Throwable throwable) {
        Toast.makeText(context, R.string.webv_open_gallery_failed, Toast.LENGTH_SHORT).show();
    }

    public static void cancelIfNothingSelected(boolean[] selected, ValueCallback callback, DialogInterface dialog1) {
        if (!selected[0]) {
            callback.onReceiveValue(null);
        }
    }

    /**
     * If storage is not mounted, the callback gets null at once and no activity starts.
     */
    private void pickFile(final WebViewContext ctx, final ValueCallback<Uri> callback, final FileChooser selector, final Action1<Throwable> errorCallback) {
        if (!StorageChecker.checkStorageMounted(SdkManager.getInstance().getContext())) {
            callback.onReceiveValue(null);
            return;
        }
        // The same selector builds the launch intent and later parses the returned data, so both
        // steps use one chooser instance.
        RxActivityResult.on(ctx.getHost().getActivity())
            .startIntent(selector.createIntent())
            .subscribe(new ActivityResultCallback() {
                @Override
                public void onNext(Object o) {
                    onResult((Result) o);
                }

                public void onResult(Result<Activity> o) {
                    // Any result code other than RESULT_OK, such as a cancelled picker, is
                    // reported as null.
                    if (o.resultCode() != Activity.RESULT_OK) {
                        callback.onReceiveValue(null);
                    } else {
                        Uri uri = selector.parseResult(o.data());
                        callback.onReceiveValue(uri);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The callback is answered with null first, then errorCallback shows the toast
                    // chosen for this source.
                    callback.onReceiveValue(null);
                    errorCallback.call(e);
                }
            });
    }


}
