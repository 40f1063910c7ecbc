/*
 * Starts the picture gallery/preview screen (PicExhibition) or the picture selector screen
 * (PicSelector), putting the caller's lists and limits into intent extras under fixed string keys.
 * Each launch first calls initFresco. While the shared config's needInitFresco is true, initFresco
 * sets up Fresco with a bitmap memory cache of a quarter of the heap, then stores a config with
 * the flag off so later launches skip it. The config lives in one static field that getConfig
 * fills with defaults on first use. Call setConfig before the first launch if its network fetcher
 * or flag should affect initialization.
 */
package com.lanrovan.lib.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lanrovan.lib.imagepicker.exhibition.PicExhibition;
import com.lanrovan.lib.imagepicker.selector.PicSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 本地图片API
 */
public class ImagePicker {

    /**
     * A quarter of the maximum heap, from shifting maxMemory right by 2; a 256 MB heap gives 64
     * MB. initFresco casts it to int and uses it for the bitmap cache size and the eviction queue
     * size.
     */
    public final static long memoryCacheSize = Runtime.getRuntime().maxMemory() >> 2;
    /**
     * Shared by every launch method through getConfig; stays null until getConfig or setConfig
     * runs.
     */
    private static ImagePickerConfig config;

    /**
     * <p/>
     * 展示多张图片 并支持选中
     *
     * @param activity      Activity
     * @param allData       数据源
     * @param selectData    选中数据源
     * @param selectNumMax  选中张数
     * @param selectIndex   默认展示位置
     * @param requestCode   request code
     */
    public static void startExhibition(Activity activity, List<String> allData, List<String> selectData, int selectNumMax, int selectIndex, int requestCode) {
        // Fresco must be ready before the gallery screen loads images; after the first run this
        // call does nothing.
        initFresco(activity);
        Intent intent = new Intent(activity, PicExhibition.class);
        // putStringArrayListExtra needs an ArrayList, so toArrayList copies the list; a null list
        // is stored as a null extra.
        intent.putStringArrayListExtra("ExtraAllData", toArrayList(allData));
        intent.putStringArrayListExtra("ExtraSelectData", toArrayList(selectData));
        intent.putExtra("ExtraSelectNumMax", selectNumMax);
        intent.putExtra("ExtraSelectIndex", selectIndex);
        // The result comes back to the activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * <p/>
     * 展示多张图片 并支持选中
     *
     * @param activity      Activity
     * @param allData       数据源
     * @param selectData    选中数据源
     * @param requestCode   request code
     */
    public static void startExhibitionDefault(Activity activity, List<String> allData, List<String> selectData, int requestCode) {
        // Defaults: at most 4 pictures selectable, and the gallery opens on the first item.
        startExhibition(activity, allData, selectData, 4, 0, requestCode);
    }

    /**
     * <p/>
     * 展示多张图片 只支持预览
     *
     * @param context Context
     * @param allData 数据源
     * @param exhibitIndex 默认展示位置
     */
    public static void startExhibitionFromContext(Context context, List<String> allData, int exhibitIndex) {
        initFresco(context);
        Intent intent = new Intent(context, PicExhibition.class);
        intent.putStringArrayListExtra("ExtraAllData", toArrayList(allData));
        // No selection extras are put and startActivity is used rather than
        // startActivityForResult, so this launch returns no result to the caller.
        intent.putExtra("ExtraSelectIndex", exhibitIndex);
        context.startActivity(intent);
    }

    /**
     * <p/>
     * 选择图片
     *
     * @param activity     Activity
     * @param selectData   已选中图片
     * @param selectNumMax 选中张数
     * @param requestCode request code
     */
    public static void startSelector(Activity activity, List<String> selectData, int selectNumMax, int requestCode) {
        initFresco(activity);
        Intent intent = new Intent(activity, PicSelector.class);
        intent.putStringArrayListExtra("ExtraSelectData", toArrayList(selectData));
        intent.putExtra("ExtraSelectNumMax", selectNumMax);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * <p/>
     * 选择图片
     *
     * @param activity     Activity
     * @param selectNumMax 选中张数
     * @param requestCode  request code
     */
    public static void startSelectorDefault(Activity activity, int selectNumMax, int requestCode) {
        // Passing null stores a null ExtraSelectData extra, so no preselected paths are sent.
        startSelector(activity, null, selectNumMax, requestCode);
    }

    private static ArrayList<String> toArrayList(List<String> list) {
        // A null list stays null; otherwise a new ArrayList holds the same elements in the same
        // order.
        return list == null ? null : new ArrayList<String>(list);
    }

    private static void initFresco(Context context) {
        // The default config has this flag set to true, so the first launch in a process performs
        // the setup.
        if (getConfig().isNeedInitFresco()) {
            // Arguments follow Fresco's order: max cache bytes, max entries, max eviction queue
            // bytes, max eviction queue entries, max single entry size. Only the two byte limits
            // are bounded, both at a quarter of the heap.
            final MemoryCacheParams bitmapCacheParam = new MemoryCacheParams((int) memoryCacheSize,
                Integer.MAX_VALUE, (int) memoryCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
            // The supplier always returns the same params object, so the cache limits never change
            // after setup.
            Supplier<MemoryCacheParams> memoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
                @Override
                public MemoryCacheParams get() {
                    return bitmapCacheParam;
                }
            };
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which halves decoded
            // bitmap memory. Downsampling lets the adapters' ResizeOptions shrink images while
            // they decode.
            ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context).setBitmapMemoryCacheParamsSupplier
                (memoryCacheParamsSupplier).setBitmapsConfig(Bitmap.Config.RGB_565).setDownsampleEnabled
                (true);
            // A custom fetcher is set only when the config has one; otherwise Fresco keeps its
            // own.
            if (getConfig().getNetworkFetcher() != null) {
                configBuilder.setNetworkFetcher(getConfig().getNetworkFetcher());
            }
            ImagePipelineConfig config = configBuilder.build();
            // The application context is passed so Fresco does not keep a reference to the
            // launching Activity.
            Fresco.initialize(context.getApplicationContext(), config);
            // Builds a new config from the stored builder with the flag cleared. getBuilder
            // returns that same builder object, so its own flag becomes false too.
            setConfig(getConfig().getBuilder().setNeedInitFresco(false).build());
        }
    }

    /**
     * <p/>
     * 设置参数
     *
     * @param config ImagePickerConfig
     */
    public static void setConfig(ImagePickerConfig config) {
        // If the new config has needInitFresco true, the next launch calls Fresco.initialize
        // again.
        ImagePicker.config = config;
    }

    /**
     * <p/>
     * get Config attr
     *
     * @return ImagePickerConfig
     */
    public static ImagePickerConfig getConfig() {
        // Created on first access with the Builder's defaults.
        if (config == null) {
            config = ImagePickerConfig.newBuilder().build();
        }
        return config;
    }

}
