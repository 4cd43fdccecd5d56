package com.bytedance.sdk.component.b.a;

import java.util.List;
import java.util.Map;

/**
 * A request: method c(), URL b(), headers d(), body f() (null for none) and the client settings a
 * (may be null).
 */
public class l {

    public final j a;
    private final String method;
    private final g url;
    private final Map<String, List<String>> headers;
    private final m body;

    public l(String method, String url, Map<String, List<String>> headers, m body, j client) {
        this.a = client;
        this.method = method;
        this.url = new g(url);
        this.headers = headers;
        this.body = body;
    }

    public g b() {
        return url;
    }

    public String c() {
        return method;
    }

    public Map<String, List<String>> d() {
        return headers;
    }

    public m f() {
        return body;
    }
}
