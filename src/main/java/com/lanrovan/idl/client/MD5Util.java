/*
 * Returns the MD5 digest of the given byte arrays, fed in order as one stream, as a 32-character
 * lowercase hex string, or null if any step throws.
 */
package com.lanrovan.idl.client;

import java.security.MessageDigest;

public class MD5Util {
    public static String checkSum(byte[]... contents) {
        String s = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            for (byte[] content:contents) {
                messageDigest.update(content);
            }
            byte[] encryption = messageDigest.digest();
            StringBuffer strBuf = new StringBuffer(encryption.length * 2);
            for (int i = 0; i < encryption.length; i++) {
                // Each byte gives two digits, high nibble first; masking with 0x0F drops the sign
                // extension, so byte 0xAB gives "ab".
                strBuf.append(Character.forDigit(((encryption[i] >> 4) & 0x0F), 16));
                strBuf.append(Character.forDigit((encryption[i] & 0x0F), 16));
            }
            s = strBuf.toString();
        } catch (Exception e) {
        }
        return s;
    }
}
