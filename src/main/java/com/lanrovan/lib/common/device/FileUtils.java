/*
 * File helpers over the app's cache and files directories: byte and bitmap writes, byte and text
 * reads, and recursive deletion. Byte and bitmap I/O reports failure through its return value
 * instead of throwing, with false for writes and null for reads. Their streams are closed in
 * finally blocks through IoUtils.closeQuietly.
 */
package com.lanrovan.lib.common.device;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrovan.lib.common.log.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The default directory is the application's cache directory.
     */
    public static File getDefaultDir(Context context) {
        return getAppCacheDir(context);
    }

    public static File getAppCacheDir(Context context) {
        return context.getApplicationContext().getCacheDir();
    }

    public static File getAppFilesDir(Context context) {
        return context.getApplicationContext().getFilesDir();
    }

    /**
     * 写入二进制数据到文件
     */
    public static boolean writeBytes(byte[] data, File file) {
        // Null or empty data writes nothing and returns false; an existing file is overwritten.
        if (data == null || data.length < 1 || file == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return true;
    }

    /**
     * 从文件读取二进制数据
     */
    public static byte[] readBytes(File file) {
        byte[] bytes = null;
        if (file == null || !file.exists()) {
            // Null is returned both for a missing file and when reading fails.
            return bytes;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            bytes = readStream(inputStream);
        } catch (IOException e) {

        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return bytes;
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 50 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return true;
    }

    /**
     * 从输入流中读取数据
     */
    public static byte[] readStream(InputStream input) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Reads in 2 KB chunks until end of stream; a 5000-byte input takes reads of 2048, 2048
        // and 904 bytes. The stream is left open for the caller to close.
        byte[] buffer = new byte[2048];
        int length;
        while ((length = input.read(buffer)) != -1) {
            bao.write(buffer, 0, length);
        }
        return bao.toByteArray();
    }

    /**
     * 删除文件夹里的所有文件，包括任何文件夹
     */
    public static boolean deleteRecursively(File fileOrDirectory) throws Throwable {
        // Nothing to delete counts as success.
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return true;
        }
        if (fileOrDirectory.isFile()) {
            return deleteFile(fileOrDirectory);
        } else {
            String[] paths = fileOrDirectory.list();
            boolean delete = true;
            // list() returns null when the directory cannot be read; that case reports true
            // without deleting it.
            if (paths == null) {
                return delete;
            }
            // Deletion continues past failures, and any failed child makes the overall result
            // false.
            for (int i = 0; i < paths.length; i++) {
                File temp = new File(fileOrDirectory, paths[i]);
                if (temp.isFile()) {
                    if (!deleteFile(temp)) {
                        delete = false;
                    }
                } else if (temp.isDirectory()) {
                    if (!deleteRecursively(temp)) {
                        delete = false;
                    }
                }
            }
            // The directory itself is removed last, once its children are gone.
            if (!deleteFile(fileOrDirectory)) {
                delete = false;
            }
            return delete;
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        // Returns true for null or missing files, otherwise the result of delete().
        return file == null || !file.exists() || file.delete();
    }

    /**
     * 从文件读取文本数据
     */
    public static String readText(String filePath) {
        final int buffSize = 8192;
        String content = null;
        try {
            FileReader reader = new FileReader(filePath);
            BufferedReader br = new BufferedReader(reader, buffSize);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is prefixed with a newline, so a file holding "a" and "b" on two lines
                // gives "\na\nb". Null is returned on IOException.
                sb.append("\n").append(line);
            }
            br.close();
            content = sb.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return content;
    }

}
