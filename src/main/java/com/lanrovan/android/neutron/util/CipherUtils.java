/*
 * Decrypts Base64 AES text with a key derived from a string; the 16-byte MD5 digest gives an
 * AES-128 key whatever the string's length.
 */
package com.lanrovan.android.neutron.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置数据解密：Base64 编码的 AES/ECB/PKCS5Padding 密文，密钥为 key 字符串 UTF-8 字节的 MD5。
 */
public class CipherUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // A wrong key or damaged data usually fails the padding check in doFinal and throws to the
        // caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF8);
    }
}
