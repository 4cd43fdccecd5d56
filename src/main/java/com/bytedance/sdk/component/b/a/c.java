package com.bytedance.sdk.component.b.a;

import java.io.IOException;

/**
 * The callback of an asynchronous call: exactly one of the two methods is called.
 */
public interface c {

    void a(b call, IOException e);

    void a(b call, n response);
}
