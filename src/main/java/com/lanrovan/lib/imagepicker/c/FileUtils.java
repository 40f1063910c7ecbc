package com.lanrovan.lib.imagepicker.c;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 类描述: 文件工具类
 */
public class FileUtils {

    /**
     * Evaluated once when the class loads, so later storage changes are not reflected. The
     * dot-prefixed names mark these directories as hidden in listings.
     */
    public static final String photoDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/lanrovan/.imagepicker/.photos";

    /**
     * 根据传入的名称，获取磁卡上的文件路径
     *
     * @param fileName 文件名称
     * @return 文件路径，若没保存到本地，则返回空
     */
    public static String getLanrovanFilePath(String fileName) {
        // Null when there is no storage directory or the lanrovan directory cannot be created.
        // Otherwise ".jpeg" is appended, e.g. "abc" gives <storage>/lanrovan/abc.jpeg.
        String ret = null;

        File dir = Environment.getExternalStorageDirectory();
        if (dir != null) {
            File lanrovanDir = new File(dir.getAbsolutePath() + File.separator + "lanrovan");
            if (lanrovanDir.exists() || lanrovanDir.mkdirs()) {
                ret = lanrovanDir.getAbsolutePath() + File.separator + fileName + ".jpeg";
            }
        }

        return ret;
    }

    /**
     * 保存图片到指定目录
     *
     * @param bitmap   要保存的图片
     * @param savePath 图片的保存路径
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String savePath) {
        OutputStream outputStream = null;
        boolean ret = false;

        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            // Never overwrites. An existing file makes this return false without writing.
            if (!file.exists()) {
                try {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    ret = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the stream is always released.
                    closeQuietly(outputStream);
                }
            }
        }

        return ret;
    }

    /**
     * 安静地关闭流，异常的捕获由工具类捕获掉
     *
     * @param outputStream 需要关闭的流
     */
    private static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知媒体库扫描图片
     *
     * @param context  上下文
     * @param fileName 图片路径
     */
    public static void scanMediaFile(Context context, String fileName) {
        Uri uri = Uri.fromFile(new File(fileName));
        // Asks the media scanner to index the file, so it can appear in MediaStore queries such as
        // those in ImageFolderLoader.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * 生成文件名称
     *
     * @return 文件名称
     */
    public static String generateFileName() {
        // Millisecond timestamp name, e.g. 1500000000000.jpg. Two calls within the same
        // millisecond give the same name.
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * 获取Photo目录的照片对象
     *
     * @param photoPath 照片文件名
     * @return 照片文件对象
     */
    public static File getPhotoFile(String photoPath) {
        return getFileInDir(photoDirPath, photoPath);
    }

    /**
     * 获取目录下的文件对象，目录不存在时先创建
     *
     * @param dirPath  目录路径
     * @param filePath 文件名，为空时返回null
     * @return 文件对象
     */
    public static File getFileInDir(String dirPath, String filePath) {
        File photo = null;
        // A null or empty name gives null and creates no directory.
        if (filePath != null && filePath.length() > 0) {
            File dir = new File(dirPath);

            if (!dir.exists()) {
                // The result of mkdirs is not checked. The File is returned even if the directory
                // is missing.
                dir.mkdirs();
            }

            photo = new File(dirPath, filePath);
        }

        return photo;
    }
}
