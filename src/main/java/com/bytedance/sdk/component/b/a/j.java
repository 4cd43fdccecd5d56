package com.bytedance.sdk.component.b.a;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The client settings a request carries: its interceptors and the connect (b, c) and read (d, e)
 * timeouts, both in the one unit given.
 */
public class j {

    public final List<h> a;
    public final long b;
    public final TimeUnit c;
    public final long d;
    public final TimeUnit e;

    public j(List<h> interceptors, long connectTimeout, long readTimeout, TimeUnit unit) {
        this.a = interceptors;
        this.b = connectTimeout;
        this.c = unit;
        this.d = readTimeout;
        this.e = unit;
    }
}
