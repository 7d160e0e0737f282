/*
 * Stand-in for the Volley fork's multipart body (com.android.volley.http.MultiDataEntity): e(name, value) adds a text
 * part, d(name, file) a file part, f(name, fileName, bytes) a file part from memory; sent as multipart/form-data.
 */
package com.android.volley.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MultiDataEntity extends RequestEntity {
    private final String boundary = "----NBBoundary" + Long.toHexString(System.nanoTime());
    private final List<Object[]> parts = new ArrayList<>();

    public void e(String name, String value) {
        parts.add(new Object[]{name, null, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8)});
    }

    public void d(String name, File file) {
        parts.add(new Object[]{name, file.getName(), file});
    }

    public void f(String name, String fileName, byte[] data) {
        parts.add(new Object[]{name, fileName, data});
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getContent() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Object[] part : parts) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
                if (part[1] != null) {
                    head.append("; filename=\"").append(part[1]).append("\"\r\nContent-Type: application/octet-stream");
                }
                out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(part[2] instanceof File ? Files.readAllBytes(((File) part[2]).toPath()) : (byte[]) part[2]);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
