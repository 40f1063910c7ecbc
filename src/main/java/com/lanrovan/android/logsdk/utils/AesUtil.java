package com.lanrovan.android.logsdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the log upload body: AES-128 in CBC mode with PKCS#5 padding, the key and IV shared
 * with the log server.
 */
public class AesUtil {

    private static final byte[] KEY = "lanrovanLogSdk16".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "monitorLogIv0016".getBytes(StandardCharsets.US_ASCII);

    public static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }
}
