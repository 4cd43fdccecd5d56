package com.bytedance.sdk.component.b.a;

/**
 * A request body: a string d or a byte array e (which one is f), with its content type c.
 */
public class m {

    public final String c;
    public final String d;
    public final byte[] e;
    public final a f;

    public enum a { BYTE_ARRAY_TYPE, STRING_TYPE }

    public m(String contentType, String body) {
        this.c = contentType;
        this.d = body;
        this.e = null;
        this.f = a.STRING_TYPE;
    }

    public m(String contentType, byte[] body) {
        this.c = contentType;
        this.d = null;
        this.e = body;
        this.f = a.BYTE_ARRAY_TYPE;
    }
}
