/*
 * Holds the picker's display options and its Fresco setup choices, which are read through getters
 * such as ImagePicker.getConfig(). A config is made only by the nested Builder, whose field
 * initializers give the defaults. The private constructor copies every builder field and also
 * keeps the builder itself. getBuilder returns that same builder, so a changed copy can be built
 * from it; ImagePicker does this to clear needInitFresco. Because the builder is shared rather
 * than copied, setting a value on it changes later builds but not configs already built.
 */
package com.lanrovan.lib.imagepicker;

import com.facebook.imagepipeline.producers.BaseNetworkFetcher;

/**
 * @desc 本地图片配置
 */
public class ImagePickerConfig {
    /**
     * The Builder that produced this config, kept so getBuilder can return it.
     */
    private Builder builder;

    private int placeholderImage;  // 默认占位图
    private boolean savePicEnable;  // 保存图片功能
    private boolean showThumb;  // 是否显示缩略图
    private boolean showActionbar;  // 是否显示ActionBar
    private boolean showIndicator;  // 是否显示轮播图顶部指示器
    private boolean showSelectView;  // 是否显示ActionBar的选择按钮
    private boolean showCenterTitle;  // 是否显示ActionBar的指示器
    private boolean showCountPoint;  // 是否显示选中数量
    private int defaultRequestCode;  // 默认请求码
    private boolean needInitFresco;  // 默认初始化Fresco
    private BaseNetworkFetcher networkFetcher; // 远程图片请求

    public int getPlaceholderImage() {
        return placeholderImage;
    }

    public boolean isSavePicEnable() {
        return savePicEnable;
    }

    public boolean isShowThumb() {
        return showThumb;
    }

    public boolean isShowActionbar() {
        return showActionbar;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public boolean isShowSelectView() {
        return showSelectView;
    }

    public boolean isShowCenterTitle() {
        return showCenterTitle;
    }

    public boolean isShowCountPoint() {
        return showCountPoint;
    }

    public BaseNetworkFetcher getNetworkFetcher() {
        return networkFetcher;
    }

    public boolean isNeedInitFresco() {
        return needInitFresco;
    }

    /**
     * Each field is copied, so later setter calls on the builder do not change this instance's
     * values.
     */
    private ImagePickerConfig(Builder builder) {
        this.builder = builder;
        this.placeholderImage = builder.placeholderImage;
        this.savePicEnable = builder.savePicEnable;
        this.showThumb = builder.showThumb;
        this.defaultRequestCode = builder.defaultRequestCode;
        this.needInitFresco = builder.needInitFresco;
        this.showActionbar = builder.showActionbar;
        this.showIndicator = builder.showIndicator;
        this.showSelectView = builder.showSelectView;
        this.showCenterTitle = builder.showCenterTitle;
        this.networkFetcher = builder.networkFetcher;
        this.showCountPoint = builder.showCountPoint;
    }

    /**
     * Returns the builder that built this config, not a copy.
     */
    public Builder getBuilder() {
        if (builder == null) {
            builder = new Builder();
        }
        return builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Defaults: action bar and select button shown; thumbnails, indicator, center title, count
     * badge and picture saving off; no network fetcher.
     */
    public static class Builder {
        private int placeholderImage = R.mipmap.p_pic_default;
        private boolean savePicEnable = false;
        private boolean showThumb = false;
        private int defaultRequestCode = 10001;
        /**
         * Starts as true so the first ImagePicker launch initializes Fresco.
         */
        private boolean needInitFresco = true;
        private boolean showActionbar = true;
        private boolean showIndicator = false;
        private boolean showSelectView = true;
        private boolean showCenterTitle = false;
        private boolean showCountPoint = false;
        private BaseNetworkFetcher networkFetcher = null;

        public Builder setShowThumb(boolean showThumb) {
            this.showThumb = showThumb;
            return this;
        }

        public Builder setSavePicEnable(boolean savePicEnable) {
            this.savePicEnable = savePicEnable;
            return this;
        }

        public Builder setNeedInitFresco(boolean needInitFresco) {
            this.needInitFresco = needInitFresco;
            return this;
        }

        public Builder setShowActionbar(boolean showActionbar) {
            this.showActionbar = showActionbar;
            return this;
        }

        public Builder setShowIndicator(boolean showIndicator) {
            this.showIndicator = showIndicator;
            return this;
        }

        public Builder setShowSelectView(boolean showSelectView) {
            this.showSelectView = showSelectView;
            return this;
        }

        public Builder setShowCenterTitle(boolean showCenterTitle) {
            this.showCenterTitle = showCenterTitle;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values.
         */
        public ImagePickerConfig build() {
            return new ImagePickerConfig(this);
        }
    }
}
