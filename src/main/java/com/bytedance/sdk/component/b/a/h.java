package com.bytedance.sdk.component.b.a;

import java.io.IOException;

/**
 * An interceptor: it sees the request through the chain and proceeds with chain.a(request), or
 * answers by itself.
 */
public interface h {

    n a(a chain) throws IOException;

    /** The chain an interceptor is given. */
    interface a {

        /** The current request. */
        l a();

        /** Hands the request on to the next interceptor and returns its response. */
        n a(l request) throws IOException;
    }
}
