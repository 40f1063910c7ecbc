package com.lanrovan.lib.common.device;

public class FileNameUtils {

    /**
     * A file name for a URL: its MD5, so any URL gives a short name without path characters.
     */
    public static String getFileName(String url) {
        return Md5Utils.md5(url);
    }
}
