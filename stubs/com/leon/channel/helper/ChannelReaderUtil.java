package com.leon.channel.helper;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Stand-in for the channel-reader library (not served): reads the market channel written into
 * the installed APK as its zip file comment; null when the APK has none or can't be read.
 */
public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        try {
            RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r");
            try {
                // The end-of-central-directory record (22 bytes, signature PK\5\6) ends with the
                // comment length and the comment.
                long length = apk.length();
                for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xFFFF); pos--) {
                    apk.seek(pos);
                    if (apk.readInt() == 0x504b0506) {
                        apk.seek(pos + 20);
                        int commentLength = (apk.read() & 0xff) | ((apk.read() & 0xff) << 8);
                        if (commentLength == 0) {
                            return null;
                        }
                        byte[] comment = new byte[commentLength];
                        apk.readFully(comment);
                        return new String(comment, Charset.forName("UTF-8")).trim();
                    }
                }
                return null;
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
