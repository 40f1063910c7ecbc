package com.lanrovan.lib.imagepicker.b;

/**
 * 图片信息类
 */
public class ImageInfo {
    /**
     * 图片地址
     */
    private String path;
    /**
     * 文件夹ID
     */
    private int folderId;

    /**
     * 设置图片所在文件夹ID
     *
     * @param bucketId 文件夹ID
     */
    public void setBucketId(int bucketId) {
        // Holds the MediaStore bucket id, the same key the loader uses to group images into
        // folders.
        this.folderId = bucketId;
    }

    /**
     * 获取图片地址
     *
     * @return 返回图片地址
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置图片地址
     *
     * @param path 图片地址
     */
    public void setPath(String path) {
        this.path = path;
    }
}
