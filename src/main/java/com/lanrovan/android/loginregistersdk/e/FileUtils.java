/*
 * Null-tolerant collection helpers, plus writing byte arrays into the app's private files
 * directory under names derived from a key.
 */
package com.lanrovan.android.loginregistersdk.e;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.lib.common.log.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    public static <E> E getItemAt(List<E> list, int index) {
        // Returns null for a null list or an out-of-range index, e.g. index 3 on a list of size 3,
        // or index -1.
        return (list != null && index >= 0 && index < list.size()) ? list.get(index) : null;
    }

    public static int sizeOf(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static File getAppFilesDir() {
        return LoginUtils.getContext().getFilesDir();
    }

    /**
     * 将指定的byte数组写到制定的文件
     *
     * @param bytes    要写的数组字节
     * @param file     目标文件
     */
    public static boolean writeBytes(byte[] bytes, File file) {
        // Null or empty data, or a null file, returns false without touching the disk.
        if (bytes == null || bytes.length < 1 || file == null) {
            return false;
        }

        boolean re = true;
        FileOutputStream outputStream = null;
        try {
            // Opening the stream truncates any existing file, so an earlier value is replaced
            // rather than appended to.
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            // Any write failure is reported only through the false return value.
            re = false;
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return re;
    }

    /**
     * 取得该key的存储文件
     */
    public static File getKeyFile(String key) {
        File dir = FileUtils.getAppFilesDir();
        // The MD5 of the key is used as the file name, so any key string maps to the same
        // fixed-form name each time. MsgPackStore relies on this to find a saved object again.
        return new File(dir, Md5Utils.md5(key));
    }
}
