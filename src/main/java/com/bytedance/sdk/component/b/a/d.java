package com.bytedance.sdk.component.b.a;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;

/**
 * The dispatcher: at most a() calls at once (ready plus running), asynchronous calls run on b().
 * The collections are touched from executor threads, so they are thread-safe.
 */
public class d {

    private final int limit;
    private final ExecutorService executor;
    private final Deque<b> ready = new ConcurrentLinkedDeque<>();
    private final Deque<b> running = new ConcurrentLinkedDeque<>();

    public d(int limit, ExecutorService executor) {
        this.limit = limit;
        this.executor = executor;
    }

    /** The maximum number of calls at once. */
    public int a() {
        return limit;
    }

    /** The executor that runs asynchronous calls. */
    public ExecutorService b() {
        return executor;
    }

    /** The calls waiting to run. */
    public Deque<b> c() {
        return ready;
    }

    /** The calls running now. */
    public Deque<b> d() {
        return running;
    }
}
