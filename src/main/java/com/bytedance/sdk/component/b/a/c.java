package com.bytedance.sdk.component.b.a;

import java.io.IOException;

/**
 * The callback of an asynchronous call: exactly one of the two methods is called.
 */
public interface c {

    void a(b_2 call, IOException e);

    void a(b_2 call, n response);
}
