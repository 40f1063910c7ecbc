/*
 * Crops an image stored at a path given by the intent, at a width ratio also given by the intent,
 * and writes the result back to that same path. If the bitmap can't be loaded or the ratio is
 * missing or not positive, the activity toasts and finishes. Otherwise the OK image saves the crop
 * and reports RESULT_OK or RESULT_CANCELED, depending on whether saving succeeded.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.jalvotra.multimediamanager.MultimediaRepository;
import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.widget.CropGallery;

@TrackingKey(value = "LrHeadCropActivity")
public class LrCropActivity extends BaseActionBarActivity {

    private CropGallery cropGallery;
    //存储路径
    /**
     * 真正用于接收的数据
     */
    private String bitmapPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_crop_activity);

        bitmapPath = getIntent().getStringExtra("extra_bitmap_path");
        // Defaults to 0 when absent, which the check below treats as a failure.
        final float ratio = getIntent().getFloatExtra("extra_ratio_of_width", 0);

        final Bitmap bitmap = MultimediaRepository.getInstance().getBitmap(bitmapPath,true);

        if (bitmap == null || ratio <= 0) {
            LoginUtils.showToastResId(R.string.lr_getPhotoFailed);
            finish();
        } else {
            cropGallery = (CropGallery) findViewById(R.id.cropGallery);
            CropGallery.CropAdapter mBaseGalleryAdapter = new CropGallery.CropAdapter() {

                @Override
                public Bitmap getBitmap() {
                    return bitmap;
                }

                @Override
                public float getRatio() {
                    return ratio;
                }
            };
            cropGallery.setAdapter(mBaseGalleryAdapter);
            // okImage is checked for null, so it is shown and wired only when the base layout
            // provides it.
            if (okImage != null) {
                okImage.setVisibility(View.VISIBLE);
                okImage.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vID = v.getId();
        if(vID == R.id.imgOK){
            // The cached copy is evicted before the crop is written over the same path, so later
            // reads load the cropped file.
            MultimediaRepository.getInstance().evict(bitmapPath);
            setResult(cropGallery.saveCroppedBitmap(bitmapPath) ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
