/*
 * Extends the multipart entity so that writing it can report progress: with a listener set,
 * writeTo wraps the output stream in a counter that calls the listener after each write with the
 * cumulative byte count plus an offset. Without a listener, the body is written unchanged.
 */
package com.lanrovan.lib.wacvolley.toolbox;

import com.lanrovan.lib.volleytools.toolbox.SimpleMultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadMultipartEntity extends SimpleMultipartEntity {
    private ProgressListener listener;
    private long offset;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (listener == null) {
            super.writeTo(outstream);
        } else {
            // A new counting wrapper is created on each writeTo call, so the count restarts from
            // offset every time the entity is written.
            super.writeTo(new CountingOutputStream(outstream, offset, listener));
        }
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;
        private long offset;

        //offset 开始字节
        public CountingOutputStream(final OutputStream out, long offset, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.offset = offset;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Reports only after the underlying write succeeds, so an IOException leaves those
            // bytes unreported. Each override writes to out directly, so every byte is counted
            // once; writes of 4096 and then 1000 bytes with offset 0 report 4096 and then 5096.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred + this.offset);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred + this.offset);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            out.write(buffer);
            this.transferred += buffer.length;
            this.listener.transferred(this.transferred + this.offset);
        }
    }
}
