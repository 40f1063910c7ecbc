/*
 * Serializes objects with MessagePack into per-key files from FileUtils.getKeyFile and reads them
 * back by the same key. A single static MessagePack instance serves both directions.
 */
package com.lanrovan.android.loginregistersdk.e;

import android.text.TextUtils;

import com.lanrovan.lib.common.log.IoUtils;
import com.lanrovan.lib.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;

import org.msgpack.MessagePack;

public final class MsgPackStore {

    private static final String TAG = MsgPackStore.class.getSimpleName();

    private static final MessagePack packer = new MessagePack();

    private MsgPackStore() {
    }

    /**
     * 将实体序列化，并保存到指定key
     */
    public static boolean save(Object object, String key) {
        if (object != null && !TextUtils.isEmpty(key)) {
            try {
                // The class is registered before writing, because MessagePack needs it registered
                // before it can serialize that type.
                packer.register(object.getClass());
                byte[] data = packer.write(object);
                File file = FileUtils.getKeyFile(key);
                // Returns false for a null object, an empty key, any thrown error, or a failed
                // file write.
                return FileUtils.writeBytes(data, file);
            } catch (Throwable e) {
                Logger.error(TAG, "save2DataDir", e);
            }
        }
        return false;
    }

    /**
     * 从指定key对应的文件读取并反序列化实体
     */
    public static <E> E load(Class<E> entityType, String key) {
        if (entityType != null && !TextUtils.isEmpty(key)) {
            FileInputStream in = null;
            try {
                // Registering the target type here lets load work even if save was never called
                // for it in this process.
                packer.register(entityType);
                in = new FileInputStream(FileUtils.getKeyFile(key));
                // Returns null for a null type, an empty key, a missing file or data that does not
                // decode into the requested type.
                return packer.read(in, entityType);
            } catch (Throwable e) {
                Logger.error(TAG, "read4DataDir", e);
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        return null;
    }

}
