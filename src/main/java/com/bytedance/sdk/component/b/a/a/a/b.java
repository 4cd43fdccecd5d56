package com.bytedance.sdk.component.b.a.a.a;

import com.bytedance.sdk.component.b.a.h;
import com.bytedance.sdk.component.b.a.l;
import com.bytedance.sdk.component.b.a.n;

import java.io.IOException;
import java.util.List;

/**
 * The interceptor chain at one index of the list: a() gives the request, a(request) calls the
 * interceptor at the next index with the chain moved on by one.
 */
class b implements h.a {

    private final List<h> interceptors;
    private final int index;
    private final l request;

    b(List<h> interceptors, l request) {
        this(interceptors, 0, request);
    }

    private b(List<h> interceptors, int index, l request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public l a() {
        return request;
    }

    @Override
    public n a(l request) throws IOException {
        return interceptors.get(index + 1).a(new b(interceptors, index + 1, request));
    }
}
