/*
 * All reading happens in the constructor, so the getters only return stored values and the stream
 * is closed before any caller gets the object.
 */
package com.bytedance.sdk.component.b.a.a.a;

import com.bytedance.sdk.component.b.a.l;
import com.bytedance.sdk.component.b.a.n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The response read from a connection that has answered: code, headers and the whole body (the
 * error stream for codes of 400 and above), as UTF-8 text.
 */
class f implements n {

    private final int code;
    private final Map<String, List<String>> headers;
    private final String body;

    f(HttpURLConnection connection, l request) throws IOException {
        code = connection.getResponseCode();
        headers = connection.getHeaderFields();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // getErrorStream can return null when the server sent no error body, so the body is then
        // the empty string.
        if (in == null) {
            body = "";
        } else {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // Only the n bytes actually read are copied, since the last read usually fills
                // part of buf.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // Decoding once after the whole body is buffered keeps multi-byte UTF-8 characters
                // intact when they straddle two 8192-byte reads.
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // Closes the stream even when a read throws; the IOException still leaves the
                // constructor.
                in.close();
            }
        }
    }

    @Override
    public int a() {
        return code;
    }

    @Override
    public Map<String, List<String>> b() {
        return headers;
    }

    @Override
    public String c() {
        return body;
    }
}
