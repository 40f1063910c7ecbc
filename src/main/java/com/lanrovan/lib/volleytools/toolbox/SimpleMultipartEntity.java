/*
 * Builds a multipart/form-data body from parts kept in insertion order. Each part is stored as its
 * encoded head plus either bytes in memory or a File that is read only when writing.
 * getContentLength adds up the same pieces that writeTo emits, and getContentType names the
 * boundary used in every head, so all three must come from the same instance.
 */
package com.lanrovan.lib.volleytools.toolbox;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data body: text fields, files and streams, written in the order added.
 */
public class SimpleMultipartEntity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] CRLF = "\r\n".getBytes(UTF_8);
    private static final String DEFAULT_TYPE = "application/octet-stream";

    /**
     * 32 hex characters from a random UUID, fixed for the life of the entity.
     */
    private final String boundary = UUID.randomUUID().toString().replace("-", "");
    private final List<Part> parts = new ArrayList<Part>();

    public void addPart(String key, String value) {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n";
        // A null value becomes an empty body that is still sent with its head.
        parts.add(new Part(head.getBytes(UTF_8), value == null ? new byte[0] : value.getBytes(UTF_8), null));
    }

    public void addPart(String key, File file) {
        addPart(key, file, null);
    }

    /**
     * A null type is written as application/octet-stream by fileHead, and the file name sent is
     * the file's own name.
     */
    public void addPart(String key, File file, String type) {
        addPart(key, file, type, file.getName());
    }

    public void addPart(String key, File file, String type, String fileName) {
        parts.add(new Part(fileHead(key, fileName, type), null, file));
    }

    /**
     * Reads the whole stream into memory now and closes it, so the part can be measured and
     * written any number of times later.
     */
    public void addPart(String key, String fileName, InputStream in, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        parts.add(new Part(fileHead(key, fileName, type), out.toByteArray(), null));
    }

    private byte[] fileHead(String key, String fileName, String type) {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
                + "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + (type == null ? DEFAULT_TYPE : type)
                + "\r\n\r\n";
        return head.getBytes(UTF_8);
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(UTF_8);
    }

    public long getContentLength() {
        // Example: one text part "ab" adds its head, 2 data bytes and 2 bytes of CRLF, and the
        // closing line adds 38 bytes (two dashes, the 32-character boundary, two dashes, CRLF).
        long length = closing().length;
        for (Part part : parts) {
            // A file part's size is read from the file at this moment; if the file changes before
            // writeTo, the bytes written no longer match this length.
            length += part.head.length + part.length() + CRLF.length;
        }
        return length;
    }

    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /**
     * Writes each part as head, data, then CRLF, and ends with the closing boundary. Each file
     * input is closed even on failure, but the output stream is left open for the caller.
     */
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            out.write(part.head);
            if (part.file != null) {
                InputStream in = new FileInputStream(part.file);
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(part.data);
            }
            out.write(CRLF);
        }
        out.write(closing());
        out.flush();
    }

    /**
     * The add methods set data for text and stream parts and file for file parts; writeTo and
     * length() choose between them by whether file is null.
     */
    private static final class Part {
        final byte[] head;
        final byte[] data;
        final File file;

        Part(byte[] head, byte[] data, File file) {
            this.head = head;
            this.data = data;
            this.file = file;
        }

        long length() {
            return file != null ? file.length() : data.length;
        }
    }
}
