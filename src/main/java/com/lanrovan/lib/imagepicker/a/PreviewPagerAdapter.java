/*
 * ViewPager adapter for full-screen preview of a list of image paths. Each page inflates a layout
 * and loads its path into a zoomable PhotoDraweeView through Fresco, decoded at about half the
 * screen width. Once the final image is set, its real width and height go to the view so its zoom
 * and scale match the picture. A tap on the photo calls OnPreviewTapListener. The paths list is
 * held by reference, and setPaths does not notify the pager.
 */
package com.lanrovan.lib.imagepicker.a;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanrovan.lib.imagepicker.R;
import com.lanrovan.lib.imagepicker.c.DeviceUtils;
import com.lanrovan.lib.imagepicker.c.UriUtils;

import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * @desc 预览页面 Adapter
 */
public class PreviewPagerAdapter extends AbstractViewPagerAdapter {

    private List<String> paths;
    private LayoutInflater inflater;
    private OnPreviewTapListener listener;
    private int screenSize;
    private Context context;

    public PreviewPagerAdapter(Context context, List paths) {
        this.context = context;
        this.paths = paths;
        this.inflater = LayoutInflater.from(context);
        screenSize = DeviceUtils.getScreenWidth(context);
    }

    public void setPaths(List paths) {
        this.paths = paths;
    }

    public void setOnPreviewTapListener(OnPreviewTapListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(int position, ViewGroup container) {
        // Inflated without a parent; AbstractViewPagerAdapter adds the view to the container.
        View view = inflater.inflate(R.layout.p_fragment_pic_exhibition, null);
        loadImage(view, paths.get(position));
        return view;
    }

    public void loadImage(View view, String filePath) {
        // 缩放以压缩图片内存占用
        Uri uri = UriUtils.parseUri(filePath);
        // On a 1080 px wide screen the decode target is 540 by 540, which limits bitmap memory for
        // large photos.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(screenSize / 2, screenSize / 2)).build();

        final PhotoDraweeView photoDraweeView = (PhotoDraweeView) view.findViewById(R.id.iv_preview_pic);
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setImageRequest(request);
        controller.setOldController(photoDraweeView.getController());
        controller.setAutoPlayAnimations(true);  // 开启动图GIF
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (imageInfo == null || photoDraweeView == null) {
                    return;
                }
                // PhotoDraweeView needs the image's real size to work out its scale range.
                photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        photoDraweeView.setController(controller.build());
        // The listener is read when the page loads, so it must be set before pages are created.
        // Pages built earlier get no tap handler.
        if (listener != null) {
            photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    listener.onTap();
                }
            });
        }
    }


    @Override
    public int getCount() {
        // Requires a non-null paths list.
        return paths.size();
    }


    public interface OnPreviewTapListener {
        void onTap();
    }

}
