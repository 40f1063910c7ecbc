/*
 * Queries the media store for JPEG and PNG images, newest taken first, and groups them into
 * folders by bucket id. The returned list always starts with a made-up folder that gets every
 * image, followed by one folder per bucket in the order its first image shows up. Each image goes
 * into both the all-images folder and its bucket folder, in both their ImageInfo and path lists. A
 * null cursor gives null; an exception during the read returns whatever was built so far.
 */
package com.lanrovan.lib.imagepicker.c;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanrovan.lib.imagepicker.R;
import com.lanrovan.lib.imagepicker.b.ImageFolder;
import com.lanrovan.lib.imagepicker.b.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片文件夹数据加载类
 */
public class ImageFolderLoader {

    /**
     * 加载图片文件夹
     *
     * @param context 上下文
     * @return 文件夹列表，查询失败（游标为空）时返回null
     */
    public static List<ImageFolder> loadImageFolders(Context context) {
        List<ImageFolder> mPhotoFolderList = new ArrayList<ImageFolder>();

        // Its path is set from a string resource, not a real directory, so getDirPath returns that
        // text.
        ImageFolder mAllPicFolderInfo = new ImageFolder();
        mAllPicFolderInfo.setPath(context.getString(R.string.p_path_sdcard));
        mAllPicFolderInfo.setName(context.getString(R.string.p_all_pic));

        // Finds an existing folder by bucket id so each bucket is created once; the list keeps
        // display order.
        HashMap<Integer, ImageFolder> mPhotoFolderMap = new HashMap<Integer, ImageFolder>();
        // Index 0, so the all-images entry stays first whatever buckets follow.
        mPhotoFolderList.add(0, mAllPicFolderInfo);

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };

        // Two placeholders filled in order from selectionArgs, matching either MIME type.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = {"image/jpeg", "image/png"};
        // Newest first, so each bucket's first row, which becomes its cover, is its newest image.
        String sortKey = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor mCursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            mCursor = resolver.query(mImageUri, projection, selection, selectionArgs, sortKey);

            if (mCursor != null) {
                int pathColumn = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketNameColumn = mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                // Trace: rows A(bucket 5), B(bucket 7), C(bucket 5) give [all, folder 5, folder
                // 7]; folder 5 holds A and C with cover A, and the all folder holds A, B, C.
                while (mCursor.moveToNext()) {
                    int bucketId = mCursor.getInt(bucketIdColumn);
                    String path = mCursor.getString(pathColumn);

                    ImageInfo picInfo = new ImageInfo();
                    picInfo.setBucketId(bucketId);
                    picInfo.setPath(path);

                    mAllPicFolderInfo.addImage(picInfo);
                    mAllPicFolderInfo.addImagePath(path);

                    ImageFolder picFolderInfo = mPhotoFolderMap.get(bucketId);
                    if (picFolderInfo == null) {
                        picFolderInfo = new ImageFolder();
                        picFolderInfo.setFolderId(bucketId);
                        picFolderInfo.setName(mCursor.getString(bucketNameColumn));
                        picFolderInfo.setCover(picInfo);

                        mPhotoFolderMap.put(bucketId, picFolderInfo);
                        mPhotoFolderList.add(picFolderInfo);

                        // The folder path comes from the first image's parent directory and stays
                        // unset when it has none.
                        File dir = new File(picInfo.getPath()).getParentFile();
                        if (dir != null) {
                            picFolderInfo.setPath(dir.getPath());
                        }
                    }

                    picFolderInfo.addImage(picInfo);
                    picFolderInfo.addImagePath(path);
                }
            } else {
                // Replaces the list built so far, so callers see null rather than the all-images
                // entry alone.
                mPhotoFolderList = null;
            }

        } catch (Exception e) {
            // 出错时返回已加载的部分数据
        } finally {
            // Runs after both success and an exception, so the cursor is closed on every path out.
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return mPhotoFolderList;
    }
}
