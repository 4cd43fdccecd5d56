/*
 * Runs one HTTP call end to end under Robolectric against a JDK HttpServer on a free loopback
 * port, which echoes back the method, URI, Content-Type and body it received. A single request
 * object, built with one logging interceptor, is executed twice through the same d and
 * single-thread executor: first with a(), which returns the response to the caller, then with
 * a(c), whose outcome arrives on a callback that the test waits for with a latch. The finally
 * block shuts down the executor and stops the server whether or not either call succeeds.
 */
package com.bytedance.sdk.component.b.a.a.a;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Example of the Pangle network call (run: mvn -q test -Dtest=PangleCallExample): a local server
 * on 127.0.0.1 answers a POST with a string body that passes one interceptor, made once with a()
 * and once with a(callback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PangleCallExample {

    @Test
    public void main() throws Exception {
        // Port 0 asks the system for a free port, which is read back through
        // getAddress().getPort() when the URL is built; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole request body is read before any headers are sent, so the echoed text shows
            // exactly what the client transmitted.
            String got = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = ("server got " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " (" + exchange.getRequestHeaders().getFirst("Content-Type") + "): " + got)
                    .getBytes(StandardCharsets.UTF_8);
            // The length passed is the UTF-8 byte count of the answer, not its character count, so
            // the declared Content-Length matches what is written.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            // Closing the exchange ends the response; without it the client could keep waiting for
            // more bytes.
            exchange.close();
        });
        server.start();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The interceptor prints two values read through chain, then returns
            // chain.a(chain.a()). PangleCallTest shows that this pattern lets the call go on to
            // the next interceptor and the server.
            h logger = chain -> {
                System.out.println("interceptor: " + chain.a().c() + " " + chain.a().b().a());
                return chain.a(chain.a());
            };
            // The port is taken from the running server. The body built from "application/json"
            // and the JSON text comes back in the echo as the Content-Type and the body.
            l request = new l("POST", "http://127.0.0.1:" + server.getAddress().getPort() + "/ad",
                    null, new m("application/json", "{\"ad\":1}"),
                    new j(Collections.singletonList(logger), 5, 5, TimeUnit.SECONDS));
            // This executor is the one shut down in finally; the same dispatcher serves both runs
            // below.
            d dispatcher = new d(4, executor);

            // The synchronous run prints response.a() and response.c(); PangleCallTest expects c()
            // to hold the body text the server sent.
            n response = new a(request, dispatcher).a();
            System.out.println("a():         " + response.a() + " " + response.c());

            // A count of one suffices because exactly one of the two callbacks counts it down,
            // whether the call fails or succeeds.
            CountDownLatch done = new CountDownLatch(1);
            new a(request, dispatcher).a(new c() {
                @Override
                public void a(b call, IOException e) {
                    System.out.println("a(callback): failed: " + e.getMessage());
                    done.countDown();
                }

                @Override
                public void a(b call, n response) {
                    System.out.println("a(callback): " + response.a() + " " + response.c());
                    done.countDown();
                }
            });
            // The wait gives up after 10 seconds if neither callback fires, so the example cannot
            // hang; its boolean result is not checked.
            done.await(10, TimeUnit.SECONDS);
        } finally {
            // shutdown lets an already submitted task finish, while stop(0) closes the server
            // without a grace delay.
            executor.shutdown();
            server.stop(0);
        }
    }
}
