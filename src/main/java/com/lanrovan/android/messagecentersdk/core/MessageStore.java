/*
 * Saves message beans under the "message" disk-cache directory through DiskCache and loads them
 * back as an rx Observable; deleteFile removes that whole directory.
 */
package com.lanrovan.android.messagecentersdk.core;

import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.extension.app.AppContextHolder;
import com.lanrovan.lib.extension.cache.DiskCache;

import java.io.File;

public class MessageStore {

    public static boolean save(Object bean, String saveKey) {
        return DiskCache.save(bean, "message", saveKey);
    }

    public static <T> rx.Observable<T> load(Class<T> targetClass, String saveKy) {
        return DiskCache.loadAsync(targetClass, "message", saveKy);
    }

    /**
     * Any error while deleting comes back as false instead of an exception, so callers only get a
     * flag.
     */
    public static boolean deleteFile() {
        boolean result;
        try {
            File line = new File(FileUtils.getDefaultDir(AppContextHolder.getAppContext()), "message");
            // Removes the directory with its cached pages; any thrown error yields false.
            result = FileUtils.deleteRecursively(line);
        } catch (Throwable e) {
            result = false;
        }

        return result;
    }
}
