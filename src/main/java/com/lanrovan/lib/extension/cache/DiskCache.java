/*
 * Persists objects as MessagePack bytes in files under a subdirectory of the app's default
 * directory. Each file is named by the MD5 hex of its key, so any key string maps to a fixed
 * 32-character file name. save and load share one static MessagePack instance and register the
 * class before each write or read. loadAsync wraps load in an Observable that runs on the io
 * scheduler and delivers on the Android main thread, emitting null rather than an error when
 * nothing can be read.
 */
package com.lanrovan.lib.extension.cache;

import android.text.TextUtils;

import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.log.IoUtils;
import com.lanrovan.lib.extension.app.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.msgpack.MessagePack;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiskCache {
    private static final MessagePack messagePack = new MessagePack();

    public static MessagePack getMessagePack() {
        return messagePack;
    }

    public static boolean save(Object data, String path, String saveKey) {
        boolean result = false;
        if (data != null && !TextUtils.isEmpty(saveKey)) {
            try {
                // Registration must come before write so MessagePack can serialize the runtime
                // class; any failure here is caught and reported as false.
                messagePack.register(data.getClass());
                byte[] bytes = messagePack.write(data);
                File dir = new File(FileUtils.getDefaultDir(AppContextHolder.getAppContext()), path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File saveFile = new File(dir, md5Hex(saveKey));
                return FileUtils.writeBytes(bytes, saveFile);
            } catch (Throwable th) {
                // any failure counts as not saved
                return result;
            }
        } else {
            return false;
        }
    }

    public static <E> E load(Class<E> eClass, String path, String saveKey) {
        Object result = null;
        if (eClass != null && !TextUtils.isEmpty(saveKey)) {
            FileInputStream in = null;
            try {
                // The file must have been written from a compatible type, otherwise read throws
                // and null is returned.
                messagePack.register(eClass);
                File dir = new File(FileUtils.getDefaultDir(AppContextHolder.getAppContext()), path);
                File saveFile = new File(dir, md5Hex(saveKey));
                in = new FileInputStream(saveFile);
                result = messagePack.read(in, eClass);
            } catch (Throwable th) {
                // missing or unreadable cache yields null
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        return (E) result;
    }

    private static String md5Hex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            StringBuilder sb = new StringBuilder();
            byte[] b = digest.digest();
            for (byte aB : b) {
                // Each byte becomes two hex digits, high nibble then low, e.g. 0x3A gives "3" then
                // "a"; masking with 240 and 15 keeps negative bytes from sign-extending.
                sb.append(Integer.toHexString((aB & 240) >> 4));
                sb.append(Integer.toHexString(aB & 15));
            }
            return sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the raw key as the file name if MD5 is unavailable.
            return s;
        }
    }

    public static <T> Observable<T> loadAsync(final Class<T> eClass, final String path, final String saveKey) {
        IoUtils.assertTrue(eClass != null, "eClass can't be null !");
        IoUtils.assertTrue(!TextUtils.isEmpty(saveKey), "saveKey can't be empty !");
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                T result = null;
                try {
                    result = DiskCache.load(eClass, path, saveKey);
                } catch (Throwable th) {
                    // emit null when loading fails
                }
                // Emits exactly one value, possibly null, then completes; onError is not called
                // from here.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
