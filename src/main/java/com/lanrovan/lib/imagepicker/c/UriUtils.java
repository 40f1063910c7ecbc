package com.lanrovan.lib.imagepicker.c;

import android.net.Uri;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 类描述: Uri转换类
 */
public class UriUtils {

    /**
     * Uri地址分析
     *
     * @param uri 地址，网络地址或者本地地址
     * @return Uri
     */
    public static Uri parseUri(String uri) {
        Uri ret;

        if (uri.startsWith("http")) {
            ret = Uri.parse(uri);
        } else {
            ret = Uri.parse("file://" + uri);
        }

        return ret;
    }

    /**
     * Uri转File
     *
     * @param uri Uri对象
     * @return File对象
     */
    public static File toFile(Uri uri) {
        File ret = null;

        String uriString = uri.toString();
        if (uriString.startsWith("file://")) {
            ret = new File(uriString.substring(7, uriString.length()));
        }

        return ret;
    }

    /**
     * Uri转URL
     *
     * @param uri Uri对象
     * @return URL对象
     */
    public static URL toUrl(Uri uri) {
        URL ret = null;
        try {
            // java.net.URL rejects protocols it has no handler for, such as content, so those
            // return null.
            ret = new URL(uri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * 从 res:// 形式的Uri中取出最后一段作为资源ID
     *
     * @param uri Uri对象
     * @return 资源ID，非 res:// 时返回-1
     */
    public static int getResId(Uri uri) {
        int resId = -1;
        String uriString = uri.toString();

        if (uriString.startsWith("res://")) {
            String[] arr = uriString.split("/");
            resId = Integer.valueOf(arr[arr.length - 1]);
        }

        return resId;
    }
}
