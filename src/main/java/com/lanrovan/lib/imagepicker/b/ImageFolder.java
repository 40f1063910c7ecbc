/*
 * Holds one picture folder: its name, path, id, an optional cover and two lists, one of ImageInfo
 * objects and one of path strings. The two lists are filled by separate calls, addImage and
 * addImagePath, and nothing here keeps them in step. getDirPath prefers the stored path and
 * otherwise takes the parent directory of the cover image, which getCoverImage picks as the set
 * cover or else the first image added. Both list getters return the live internal lists, so caller
 * edits change the folder.
 */
package com.lanrovan.lib.imagepicker.b;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 照片文件夹
 */
public class ImageFolder {
    /**
     * 文件夹名称
     */
    private String name;

    /**
     * 文件夹路径
     */
    private String path;

    /**
     * 文件夹ID
     */
    private int folderId;

    /**
     * 文件夹封面
     */
    private ImageInfo cover;

    /**
     * 文件夹内包含的图片信息
     */
    private List<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * Not filled by addImage; callers that want paths here must also call addImagePath for each
     * image.
     */
    private List<String> imagePaths = new ArrayList<String>();

    /**
     * 获取图片文件夹路径
     *
     * @return 图片文件夹路径
     */
    public String getDirPath() {
        String ret;
        // TextUtils.isEmpty treats null and "" the same, so both fall through to the cover-based
        // path.
        if (!TextUtils.isEmpty(path)) {
            ret = path;
        } else {
            ImageInfo picInfo = getCoverImage();
            if (picInfo != null) {
                // getParentFile gives null for a bare name such as "a.jpg", which ends with an
                // empty result.
                File dir = new File(picInfo.getPath()).getParentFile();
                if (null != dir) {
                    return dir.getPath();
                }
            }
            // Reached with no path, no images and no cover, or when the cover's path has no
            // parent.
            ret = "";
        }

        return ret;
    }

    /**
     * 添加图片信息
     *
     * @param picInfo 图片信息
     */
    public void addImage(ImageInfo picInfo) {
        images.add(picInfo);
    }

    /**
     * 获取封面图片
     *
     * @return 返回封面图片，若无则返回第一张图片
     */
    public ImageInfo getCoverImage() {
        if (null != cover) {
            return cover;
        }

        // With no explicit cover the first added image is used; with none at all the result is
        // null.
        if (images.size() > 0) {
            return images.get(0);
        }

        return null;
    }

    /**
     * 获取图片列表
     *
     * @return 返回文件夹内的图片列表
     */
    public List<ImageInfo> getImages() {
        return images;
    }

    /**
     * 设置封面图片
     *
     * @param cover 封面图片信息
     */
    public void setCover(ImageInfo cover) {
        this.cover = cover;
    }

    /**
     * 设置文件夹ID
     *
     * @param bucketId 文件夹ID
     */
    public void setFolderId(int bucketId) {
        this.folderId = bucketId;
    }

    /**
     * 获取图片数量
     *
     * @return 返回文件夹内图片数量
     */
    public int getImageCount() {
        return images.size();
    }

    /**
     * 设置文件夹路径
     *
     * @param path 文件夹路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取文件夹名称
     *
     * @return 文件夹名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置文件夹名称
     *
     * @param name 文件夹名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取图片地址列表
     *
     * @return 图片地址列表
     */
    public List<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * 添加图片地址
     *
     * @param path 图片地址
     */
    public void addImagePath(String path) {
        imagePaths.add(path);
    }
}
