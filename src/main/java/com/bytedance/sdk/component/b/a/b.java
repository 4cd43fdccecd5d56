package com.bytedance.sdk.component.b.a;

import java.io.IOException;

/**
 * A network call: run it synchronously with a(), or on the dispatcher's executor with a(callback).
 */
public interface b {

    /** Runs the call and returns its response, or null when it did not run. */
    n a() throws IOException;

    /** Runs the call on the dispatcher's executor and reports its one result to the callback. */
    void a(c callback);
}
