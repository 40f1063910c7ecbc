/*
 * Obtains an avatar image from the camera, the gallery or LrAvatarActivity, as chosen by the
 * "action" extra, and uploads it. On the first resume it starts the chosen source; camera and
 * gallery images land in AvatarHelper's cache file, pass through LrCropActivity with a 1:1 ratio,
 * and come back to be squared, shrunk to at most 180 pixels a side, saved and uploaded. A
 * cancelled or unknown result finishes the activity. Camera use may first go through a runtime
 * permission request whose result re-enters openCamera.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.jalvotra.multimediamanager.ImageUtil;
import com.jalvotra.multimediamanager.MultimediaRepository;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.e.AvatarHelper;
import com.lanrovan.android.loginregistersdk.widget.LoadingDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LrTranseAvatarActivity extends Activity {
    /**
     * Created lazily by showLoading and dropped by hideLoading.
     */
    private LoadingDialog progressDialog;

    /**
     * Makes onResume start the source only once; later resumes, such as returning from the camera,
     * do nothing.
     */
    private boolean pendingAction = true;
    private Bitmap selectedBitmap;

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingAction) {
            pendingAction = false;
            // 103 opens the camera, 104 the gallery and 105 the avatar picker; any other value,
            // including -1 for a missing extra, finishes at once.
            final int requestCode = getIntent().getIntExtra("action", -1);
            switch (requestCode) {
                case 103:
                    openCamera();
                    break;
                case 104:
                    AvatarHelper.getAvatarCacheFile();
                    openGallery();
                    break;
                case 105:
                    AvatarHelper.getAvatarCacheFile();
                    openAvatarPicker();
                    break;
                default:
                    finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel or failure from any child activity ends this one.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
            return;
        }

        switch (requestCode) {
            case 100:
                // The camera already wrote into the cache file through EXTRA_OUTPUT, so cropping
                // starts from that path.
                String filePath = AvatarHelper.getAvatarCacheFile().getAbsolutePath();
                cropImage(filePath);
                break;
            case 101:
                handlePickedImage(data);
                break;
            case 102:
                final String tmpPath = AvatarHelper.getAvatarCacheFile().getAbsolutePath();
                // The crop result is read back from the same cache file, which is then overwritten
                // with the reduced square version.
                selectedBitmap = loadAvatarBitmap(tmpPath);
                AvatarHelper.saveBitmap(selectedBitmap, AvatarHelper.getAvatarCacheFile());
                // Evicting the path makes later loads of the cache file see the new bitmap rather
                // than a cached copy.
                MultimediaRepository.getInstance().evict(AvatarHelper.getAvatarCacheFile()
                        .getAbsolutePath());
                // Unlike the cancel path, this branch does not finish the activity itself.
                AvatarHelper.uploadAvatar(this);
                break;
            case 106:
                // The picker result needs no processing here and does not finish the activity.
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                finish();
                break;
        }
    }

    private void openCamera() {
        if (!checkPermission(Manifest.permission.CAMERA)) {
            // With target 23 or higher the permission is requested at runtime with code 1, and
            // onRequestPermissionsResult calls openCamera again once granted; lower targets cannot
            // ask, so they toast and close.
            if (getApplicationInfo().targetSdkVersion >= 23) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                        1);
            } else {
                LoginUtils.showToastResId(R.string.lr_camera_not_granted);
                finish();
            }
            return;
        }
        File cachePhoto = AvatarHelper.getAvatarCacheFile();
        // isStorageMounted has already shown a toast for any recognised unmounted state.
        if (!isStorageMounted()) {
            finish();
            return;
        }
        try {
            Intent cameraIntent =
                    new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its output to the cache file, so the result intent's data is not
            // needed for request 100.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cachePhoto));
            startActivityForResult(cameraIntent, 100);
        } catch (Exception e) {
            LoginUtils.showToastResId(R.string.lr_callCameraFaild);
        }
    }

    private boolean checkPermission(String permission) {
        boolean granted = true;
        // Before Android 6.0 permissions are granted at install, so the result is true; on 6.0 and
        // later, targets of 23 or higher use the runtime check and older targets use
        // PermissionChecker, which also reflects app-op state.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (getApplicationInfo().targetSdkVersion >= 23) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                }
            } else {
                if (PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                }
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (requestCode == 1) {
            // Only a single granted result counts; an empty array, as from a cancelled dialog, is
            // treated as denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                LoginUtils.showToastResId(R.string.lr_camera_not_granted);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void handlePickedImage(Intent data) {
        // Null data or a failed copy leaves the activity open with nothing further started.
        if (data != null) {
            Uri uri = data.getData();
            if (copyUriToFile(this, uri)) {
                cropImage(AvatarHelper.getAvatarCacheFile().getAbsolutePath());
            }
        }
    }

    /**
     * Copies the content at uri into the avatar cache file in 1 KB chunks until read returns -1.
     * Returns false for a null uri or any exception, in which case the file may be partly written;
     * both streams are closed in finally and close errors are ignored.
     */
    public static boolean copyUriToFile(Activity context, Uri uri) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        InputStream inputStream = null;
        if (uri != null) {
            ContentResolver cr = context.getContentResolver();
            try {
                File file = AvatarHelper.getAvatarCacheFile();
                inputStream = cr.openInputStream(uri);
                final DataInputStream in = new DataInputStream(inputStream);
                fos = new FileOutputStream(file);
                int bfSize = 1024;
                byte[] buffer = new byte[bfSize];
                int length = 0;
                // length starts at 0 so the loop runs at least once; a read of 0 bytes writes
                // nothing and the loop continues.
                while ((length) != -1) {
                    length = in.read(buffer, 0, bfSize);
                    if (length > 0)
                        fos.write(buffer, 0, length);
                }
                fos.flush();
                file.getAbsolutePath();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return isSuccess;
    }

    private void openGallery() {
        if (!isStorageMounted()) {
            finish();
            return;
        }
        try {
            // Picks from external images of any image type; the chosen item's uri comes back under
            // request 101.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            LoginUtils.showToastResId(R.string.lr_callGallaryFaild);
        }
    }

    private void openAvatarPicker() {
        Intent intent = new Intent(this, LrAvatarActivity.class);
        startActivityForResult(intent, 106);
    }

    private void cropImage(String path) {
        // Evicted before rotating so the repository does not serve the pre-rotation bitmap.
        MultimediaRepository.getInstance().evict(path);
        ImageUtil.rotateImageInPlace(path);
        Intent cropIntent = new Intent(this, LrCropActivity.class);
        cropIntent.putExtra("extra_bitmap_path", path);
        int ratio = 1;
        // A width-to-height ratio of 1.0 asks for a square crop.
        cropIntent.putExtra("extra_ratio_of_width", ratio * 1f);
        startActivityForResult(cropIntent, 102);
    }

    private Bitmap loadAvatarBitmap(final String tmpPath) {
        Bitmap bitmap = MultimediaRepository.getInstance().getBitmap(tmpPath);

        // The shorter side sets the square size, reduced by one so that both sides strictly exceed
        // it and cropSquare actually crops. Example 400x300: edgeLen is 300 and size 299,
        // longerEdge = 299*400/300 = 398 by integer division, the bitmap is scaled to 398x299 and
        // cut at x=49, y=0, giving 299x299.
        int edgeLen;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            edgeLen = bitmap.getHeight();
        } else {
            edgeLen = bitmap.getWidth();
        }

        bitmap = cropSquare(bitmap, edgeLen - 1);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Scaling by the smaller ratio brings the longer side to 180 and keeps the aspect; for
        // 299x299 the factor is about 0.602, giving about 180x180. Images no larger than 180 on
        // both sides are kept as they are.
        if (width > 180 || height > 180) {
            // 图片最长边大于180
            float scaleWidth = ((float) 180) / width;
            float scaleHeight = ((float) 180) / height;
            float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    /**
     * Scales origin so its shorter side equals edgeLength, then cuts a centred edgeLength square.
     * origin is returned unchanged unless both sides exceed edgeLength, and null if either bitmap
     * call throws; the scaled intermediate is recycled but origin is not.
     */
    public Bitmap cropSquare(Bitmap origin, int edgeLength) {
        int widthOrg = origin.getWidth();
        int heightOrg = origin.getHeight();
        int size = edgeLength;
        if (widthOrg > size && heightOrg > size) {
            int longerEdge = size * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : size;
            int scaledHeight = widthOrg > heightOrg ? size : longerEdge;
            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(origin, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                return null;
            }
            // These offsets centre the square; the offset along the short side is 0.
            int xTopLeft = (scaledWidth - size) / 2;
            int yTopLeft = (scaledHeight - size) / 2;
            try {
                origin = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, size, size);
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return origin;
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mounted = true;
        // Any state other than mounted returns false. The two arrays are matched by index, so they
        // must keep the same order and length; a state not listed returns false without a toast.
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            String[] mMediaState = {Environment.MEDIA_SHARED, Environment.MEDIA_UNMOUNTED,
                    Environment.MEDIA_UNMOUNTABLE, Environment.MEDIA_BAD_REMOVAL,
                    Environment.MEDIA_REMOVED, Environment.MEDIA_NOFS, Environment.MEDIA_CHECKING,
                    Environment.MEDIA_MOUNTED_READ_ONLY};

            int[] mMediaStateAlert = {R.string.Alert_MEDIA_SHARED, R.string.Alert_MEDIA_UNMOUNTED,
                    R.string.Alert_MEDIA_UNMOUNTABLE, R.string.Alert_MEDIA_BAD_REMOVAL,
                    R.string.Alert_MEDIA_REMOVED, R.string.Alert_MEDIA_NOFS,
                    R.string.Alert_MEDIA_CHECKING, R.string.Alert_MEDIA_MOUNTED_READ_ONLY};

            mounted = false;
            for (int i = 0; i < mMediaState.length; i++) {
                if (state.equalsIgnoreCase(mMediaState[i])) {
                    LoginUtils.showToastResId(mMediaStateAlert[i]);
                    break;
                }
            }
        }
        return mounted;
    }

    /**
     * The dialog is shown only if it is not already visible, and the message is applied only on
     * that first show and only if it is non-empty.
     */
    public void showLoading(final String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();

            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
        }
    }

    public void hideLoading() {
        // Dismissal is skipped while finishing; the reference is cleared either way, so the next
        // showLoading builds a new dialog.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }
}
