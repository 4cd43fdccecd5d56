/*
 * Checks how a call built by the call helper behaves against a JDK HttpServer on a free loopback
 * port. The tests cover interceptor nesting order, the result when the dispatcher's d() collection
 * already holds two entries, the private canceled flag set before and during the exchange, which
 * methods send their body, and a non-HTTP URL. The server records each request in requests and
 * appends "server" to order, and the logging interceptors write into order too, so one list shows
 * the interleaving. Each test gets a fresh server, executor and d(2, executor), and JUnit makes a
 * new instance per test, so both lists start empty.
 */
package com.bytedance.sdk.component.b.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.sdk.component.b.a.b;
import com.bytedance.sdk.component.b.a.c;
import com.bytedance.sdk.component.b.a.d;
import com.bytedance.sdk.component.b.a.h;
import com.bytedance.sdk.component.b.a.j;
import com.bytedance.sdk.component.b.a.l;
import com.bytedance.sdk.component.b.a.m;
import com.bytedance.sdk.component.b.a.n;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The rules of the Pangle network call, against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PangleCallTest {

    private HttpServer server;
    private String url;
    private ExecutorService executor;
    private d dispatcher;
    /** What the server saw: "METHOD body" per request, and "server" in the order log. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> order = Collections.synchronizedList(new ArrayList<>());
    /** Runs in the server while it handles a request. */
    private volatile Runnable onRequest = () -> { };

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The hook runs after recording the request but before the response is sent, so a cancel
        // done inside it lands while the client is still waiting.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + body);
            order.add("server");
            onRequest.run();
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        executor = Executors.newSingleThreadExecutor();
        // The 2 matches the two entries the limit test places in d() to reach the refusal case.
        dispatcher = new d(2, executor);
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts anything an asynchronous test left queued, so it does not outlive
        // the test.
        executor.shutdownNow();
        server.stop(0);
    }

    /**
     * Passes null as the third argument and keeps the interceptors in the given order; with no
     * interceptors the list is empty.
     */
    private a call(String method, String address, m body, h... interceptors) {
        return new a(new l(method, address, null, body,
                new j(Arrays.asList(interceptors), 5, 5, TimeUnit.SECONDS)), dispatcher);
    }

    /**
     * Writes name + ">" before passing the call on and "<" + name after it returns; for "1" and
     * "2" the list reads 1>, 2>, server, <2, <1.
     */
    private h logging(String name) {
        return chain -> {
            order.add(name + ">");
            n response = chain.a(chain.a());
            order.add("<" + name);
            return response;
        };
    }

    @Test
    public void interceptorsRunInListOrderAroundTheRequest() throws IOException {
        n response = call("GET", url, null, logging("1"), logging("2")).a();

        assertEquals("ok", response.c());
        assertEquals(Arrays.asList("1>", "2>", "server", "<2", "<1"), order);
    }

    @Test
    public void callPastTheDispatcherLimitReturnsNull() throws IOException {
        // Two never-executed calls are put straight into d(), so it holds two entries without any
        // request being in flight.
        dispatcher.d().add(call("GET", url, null));
        dispatcher.d().add(call("GET", url, null));

        // The test expects the third call to return null without reaching the server, and not to
        // be added, so the size stays 2.
        assertNull(call("GET", url, null).a());
        assertEquals(2, dispatcher.d().size());
        assertTrue(requests.isEmpty());

        // After one entry is removed, a call succeeds, and the size of 1 afterwards shows the
        // finished call did not stay in d().
        dispatcher.d().poll();
        assertNotNull(call("GET", url, null).a());
        assertEquals(1, dispatcher.d().size());
    }

    @Test
    public void cancelFlagMakesTheCallReturnNull() throws Exception {
        a before = call("GET", url, null);
        // Set before execution, the flag makes a() return null and no request reach the server.
        cancelFlag(before).set(true);
        assertNull(before.a());
        assertTrue(requests.isEmpty());

        // Cancelled while the server answers: the answer is dropped.
        a during = call("GET", url, null);
        // This flag is flipped from the server handler, so the request does arrive (one entry),
        // yet a() still returns null.
        onRequest = () -> cancelFlag(during).set(true);
        assertNull(during.a());
        assertEquals(1, requests.size());

        // Asynchronously the null is reported as an IOException.
        CompletableFuture<String> result = new CompletableFuture<>();
        // The same cancelled call run asynchronously is expected to fail with the message
        // "response is null" rather than deliver a response, and to leave d() empty.
        during.a(new c() {
            @Override
            public void a(b call, IOException e) {
                result.complete(e.getMessage());
            }

            @Override
            public void a(b call, n response) {
                result.complete("response");
            }
        });
        assertEquals("response is null", result.get(10, TimeUnit.SECONDS));
        assertTrue(dispatcher.d().isEmpty());
    }

    @Test
    public void onlyPostSendsItsBodyAndOnlyWhenNotEmpty() throws IOException {
        // There are four cases: a string body, a byte body, an empty string and a PUT. The
        // expected list shows the PUT arriving with no body and the empty POST with an empty one.
        call("POST", url, new m("text/plain", "abc")).a();
        call("POST", url, new m("application/octet-stream", new byte[] {'x', 'y'})).a();
        call("POST", url, new m("text/plain", "")).a();
        call("PUT", url, new m("text/plain", "abc")).a();

        assertEquals(Arrays.asList("POST abc", "POST xy", "POST ", "PUT "), requests);
    }

    @Test
    public void nonHttpUrlEndsInIOException() {
        // A file: URL is expected to make a() throw IOException and not to leave the call in d().
        a file = call("GET", "file:///", null);

        assertThrows(IOException.class, file::a);
        assertTrue(dispatcher.d().isEmpty());
    }

    /**
     * Reflection reaches the private field named "canceled"; if that field is renamed or retyped,
     * every caller fails with an AssertionError.
     */
    private static AtomicBoolean cancelFlag(a call) {
        try {
            Field field = a.class.getDeclaredField("canceled");
            field.setAccessible(true);
            return (AtomicBoolean) field.get(call);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
