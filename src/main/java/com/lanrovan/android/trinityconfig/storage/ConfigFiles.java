/*
 * Manages per-name config directories under the app's files directory and files inside them named
 * as name-version. For example, "rules-12" has the name "rules" and version 12. getConfigDir
 * creates a directory when needed, findLatestFile picks the file with the highest parsed version,
 * and parseVersion and parseName split a file name at its hyphen.
 */
package com.lanrovan.android.trinityconfig.storage;

import android.content.Context;

import com.lanrovan.lib.common.device.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 配置文件管理类
 */

public class ConfigFiles {

    public static File getConfigDir(Context context, String name) {
        // An empty name is rejected too; with it, the path would resolve to the files directory
        // itself.
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("name is required");
        }

        File file = new File(FileUtils.getAppFilesDir(context), name);

        // mkdirs also creates any missing parent directories. If creation fails, this throws
        // rather than returning a directory that does not exist.
        if (!file.exists() && !file.mkdirs()) {
            throw new RuntimeException(name + " config dir create failed");
        }

        return file;
    }

    public static File findLatestFile(File dir) {
        if (dir == null || !dir.exists()) {
            return null;
        }

        String[] files = dir.list();

        int latestVersion = -1;
        String latestFileName = null;

        if (files == null || files.length == 0) {
            return null;
        }

        // Names that do not parse are skipped. On a tie the first name listed wins, because only a
        // strictly greater version replaces the current pick. Example: a-3, b-7 and notes give
        // b-7, while a directory holding only notes gives null.
        for (String fileName : files) {
            int version = parseVersion(fileName);
            if (version != -1 && version > latestVersion) {
                latestVersion = version;
                latestFileName = fileName;
            }
        }

        File latestFile = null;

        if (latestFileName != null) {
            latestFile = new File(dir, latestFileName);
        }

        return latestFile;
    }

    public static List<File> listFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return null;
        }

        String[] files = dir.list();

        List<File> fileList = new ArrayList<>();
        for (String fileName : files) {
            File file = new File(dir, fileName);
            fileList.add(file);
        }

        return fileList;
    }

    /**
     * Only names with exactly one hyphen can parse: "rules-12" gives 12, but "rules-v2" and
     * "my-rules-3" give -1.
     */
    public static int parseVersion(String fileName) {
        String[] values = fileName.split("-");
        if (values.length == 2) {
            try {
                return Integer.valueOf(values[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Uses the same split as parseVersion but does not check the number, so "rules-x" gives
     * "rules".
     */
    public static String parseName(String fileName) {
        String[] values = fileName.split("-");
        return values.length == 2 ? values[0] : null;
    }
}
