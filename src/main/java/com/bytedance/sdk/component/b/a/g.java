package com.bytedance.sdk.component.b.a;

/**
 * The URL of a request; a() gives the absolute URL.
 */
public class g {

    private final String url;

    public g(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }
}
