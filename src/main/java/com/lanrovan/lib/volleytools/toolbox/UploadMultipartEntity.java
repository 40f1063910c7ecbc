/*
 * Extends the multipart body so its writes can be counted. When a listener is set, writeTo wraps
 * the output stream in CountingOutputStream, which passes every write through and then reports the
 * running byte total plus offset to the listener.
 */
package com.lanrovan.lib.volleytools.toolbox;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 用于上传文件, 添加了监听进度的方法
 * UploadMultipartEntity
 *<pre>
 * 功能说明:
 * 1. 包装原body, 监听写入数据的大小
 *</pre>
 */
public class UploadMultipartEntity extends SimpleMultipartEntity {

    public void setListener(ProgressListener listener) { 
        this.listener = listener; 
    }

    private ProgressListener listener;
    /**
     * Added to every reported total; it starts at 0.
     */
    private long offset;
    
    public interface ProgressListener {
        void transferred(long num);
        
    }

    static class CountingOutputStream extends FilterOutputStream {        
        private final ProgressListener listener;
        private long  transferred;
        private long offset;

        public CountingOutputStream(OutputStream out, long offset,
                ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.offset = offset;
        }
         
        @Override
        public void write(byte[] b, int off, int len) throws IOException 
        { 
            // Each override writes straight to the wrapped stream rather than through super, so
            // FilterOutputStream's byte-by-byte fallbacks are skipped and each byte is counted
            // once. For example, writes of 4096 and 100 bytes report 4096, then 4196.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred( this.transferred + this.offset);
        } 
        
        @Override
        public void write(int b) throws IOException { 
            out.write(b); 
            this.transferred ++;
            this.listener.transferred( this.transferred + this.offset );
        }
        
        @Override
        public void write(byte [] buffer) throws IOException {
            out.write(buffer);
            this.transferred += buffer.length;
            this.listener.transferred( this.transferred + this.offset);
        }
    }
    
    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        // The wrapper calls its listener without a null check, so wrapping is skipped when no
        // listener is set.
        if (listener == null) {
            super.writeTo(outStream);
        } else {
            super.writeTo(new CountingOutputStream(outStream, offset, listener));
        }
    } 
}
