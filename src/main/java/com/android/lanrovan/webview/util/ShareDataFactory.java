/*
 * Builds a ShareData from a page's JSON share request. Title and URL are copied, and the title
 * stands in for an empty description. The image is either a snapshot of the host's root view
 * written to a temp PNG, or the JSON icon. When no icon is given, the saved app icon is used
 * instead.
 */
package com.android.lanrovan.webview.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.wacai.webview.WebViewContext;
import com.lanrovan.lib.common.device.FileUtils;
import com.soltabex.share.ShareData;

import java.io.File;

import org.json.JSONObject;

public class ShareDataFactory {

    public static ShareData buildShareData(JSONObject jsonObject, WebViewContext cntx) {
        String title = jsonObject.optString("title", "");
        String shareUrl = jsonObject.optString("url", "");
        String image = jsonObject.optString("iconUrl", "");
        String desc = jsonObject.optString("description", "");
        // Any non-zero type, such as 1 or 2, selects the snapshot; 0, a missing key or a
        // non-numeric value uses the icon.
        int shareType = jsonObject.optInt("type", 0); //0:image, 1:snapshot

        boolean useSnapshot = shareType != 0;

        ShareData shareData = new ShareData();
        shareData.setUrl(shareUrl);
        shareData.setTitle(title);
        shareData.setDescription(TextUtils.isEmpty(desc) ? title : desc);
        if (useSnapshot) {  //使用截图
            // Every snapshot share overwrites this same tmp.png.
            String tmpImageFile = FileUtils.getDefaultDir(cntx.getWebView().getContext()).getAbsolutePath() + "/tmp.png";
            if (saveSnapshot(cntx, tmpImageFile)) {
                shareData.setImagePath(tmpImageFile);
            } else {
                // When capturing or saving fails, iconUrl is used even if it is empty.
                shareData.setImagePath(image);
            }
        } else {
            // An empty iconUrl saves the launcher icon into the data directory and shares that
            // path.
            if (TextUtils.isEmpty(image)) {
                //use default logo...
                shareData.setImagePath(AppUtils.saveAppIconTo(cntx.getWebView().getContext(), "webv_tmp_logo.png"));
            } else {        //use shareImage
                shareData.setImagePath(image);
            }
        }
        return shareData;
    }

    private static boolean saveSnapshot(WebViewContext cntx, String filePath) {
        File file = new File(filePath);
        Bitmap bitmap = captureView(cntx);
        if (bitmap == null) {
            return false;
        }
        return FileUtils.saveBitmap(bitmap, file);
    }

    private static Bitmap captureView(WebViewContext cntx) {

        View view = cntx.getHost().getRootView();
        //开启view的绘图缓存
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        //获取绘图缓存中的Bitmap
        Bitmap bmp = view.getDrawingCache();
        if (bmp == null) {
            // Releases the drawing cache even when no bitmap was produced.
            view.destroyDrawingCache();
            return null;
        }
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        DisplayMetrics dm = cntx.getWebView().getContext().getResources().getDisplayMetrics();
        // Crops to the smaller of the screen and cache sizes, then drops the rows above the
        // visible frame. Example: cache 1080x2000, screen 1080x1920, frame top 60 gives width 1080
        // and height 1920, cropped from y=60 with height 1860.
        int width = Math.min(dm.widthPixels, bmp.getWidth());
        int height = Math.min(dm.heightPixels, bmp.getHeight());
        // A frame top of 0, or one not below the height, is treated as no status bar, which keeps
        // the crop height positive.
        int statusBarHeight = frame.top > 0 && frame.top < height ? frame.top : 0;

        //对Bitmap进行裁剪
        bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);

        //释放view绘图缓存
        view.destroyDrawingCache();
        return bmp;
    }
}
