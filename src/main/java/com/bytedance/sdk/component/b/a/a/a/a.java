/*
 * Sends one HTTP request through HttpURLConnection and returns the connection wrapped with its
 * request in an f. a() moves the call from b.c() into b.d() and checks the size limit b.a() and
 * the canceled flag. It then either runs the request's list of h in order, ending in a(l), or
 * calls a(l) directly. a(l) applies headers, timeouts, method and any POST body, and removes the
 * call from b.d() on every exit. a(callback) runs a() on b.b() and hands the result or the failure
 * to the callback.
 */
package com.bytedance.sdk.component.b.a.a.a;

import android.text.TextUtils;

import com.bytedance.sdk.component.b.a.h;
import com.bytedance.sdk.component.b.a.l;
import com.bytedance.sdk.component.b.a.m;
import com.bytedance.sdk.component.b.a.n;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One call bound to its request and dispatcher b. It runs synchronously through a() or on b.b()
 * through a(callback). When canceled is set, the call returns null instead of a response.
 */
public class a implements com.bytedance.sdk.component.b.a.b {

    /**
     * The call's own request: a() starts from it. The body checks and the Content-Type check read
     * it even when the chain passes a(l) a different request.
     */
    l request;
    com.bytedance.sdk.component.b.a.d b;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning builds a fresh call on the same request and dispatcher, with its own new
        // canceled flag.
        return b();
    }

    private AtomicBoolean canceled = new AtomicBoolean(false);

    a(l request , com.bytedance.sdk.component.b.a.d dispatcher){
        this.request = request;
        this.b = dispatcher;
    }

    @Override
    public n a() throws IOException {
        // The call moves from b.c() to b.d() before the limit check, so the sum counts it exactly
        // once. If the sum exceeds b.a(), or canceled is set, it leaves b.d() and returns null.
        b.c().remove(this);
        b.d().add(this);
        if(!(b.c().size() + b.d().size() <= b.a()) || canceled.get()){
            b.d().remove(this);
            return null;
        }
        try {
            // When the request carries a non-empty list of h, a copy gets one element appended
            // that makes the network call with chain.a(). The request's own list stays unchanged,
            // and the chain starts at element 0.
            if(request.a != null && request.a.a != null && request.a.a.size() >0 ){
                List<h> tmp = new ArrayList<>(request.a.a);
                tmp.add(new h() {
                    @Override
                    public n a(h.a chain) throws IOException {
                        return com.bytedance.sdk.component.b.a.a.a.a.this.a(chain.a());
                    }
                });
                return tmp.get(0).a(new b(tmp, request));
            }else{
                return a(request);
            }
        }catch (Throwable e){
            // Any Throwable from the chain or the request, runtime errors included, reaches the
            // caller as an IOException that carries only its message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * True only for a POST whose body has the byte-array type and at least one byte. The method is
     * read from the call's request, not from the one passed to a(l).
     */
    private boolean hasByteBody(m body) {
        if(body ==null || request == null) {
            return false;
        }
        if(!("POST".equalsIgnoreCase(request.c()))){
            return false;
        }
        if(body.f !=  m.a.BYTE_ARRAY_TYPE) {
            return false;
        }
        if( body.e == null ||  body.e.length <=0) {
            return false;
        }
        return true;
    }

    /**
     * The same gate for string bodies: POST, string type, and a non-null, non-empty d.
     */
    private boolean hasStringBody(m body) {
        if(body ==null || request == null) {
            return false;
        }
        if(!("POST".equalsIgnoreCase(request.c()))){
            return false;
        }
        if(body.f !=  m.a.STRING_TYPE) {
            return false;
        }
        return !TextUtils.isEmpty(body.d);
    }

    public n a(l proxyRequest) throws IOException {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(proxyRequest.b().a().toString()).openConnection());
            // Each value of each header key is added separately, so a key with two values is sent
            // twice.
            if(proxyRequest.d() != null && proxyRequest.d().size() >0){
                for(Map.Entry<String,List<String>> entry : proxyRequest.d().entrySet()) {
                    for(String value : entry.getValue()) {
                        urlConnection.addRequestProperty(entry.getKey(),value);
                    }
                }
            }
            // Each timeout is set only when its unit is non-null; the amount goes through that
            // unit's toMillis and is cast to int.
            if(proxyRequest.a != null){
                if(proxyRequest.a.c != null){
                    urlConnection.setConnectTimeout((int)proxyRequest.a.c.toMillis(proxyRequest.a.b));
                }
                if(proxyRequest.a.e != null){
                    urlConnection.setReadTimeout((int)proxyRequest.a.e.toMillis(proxyRequest.a.d));
                }
            }

            // A request with no body is always sent as GET, whatever c() returns.
            if(proxyRequest.f() == null){
                urlConnection.setRequestMethod("GET");
            }else{
                // The body's content type is added only when the call's request has no
                // Content-Type header, so a caller-set header is not sent twice.
                if(!hasContentTypeHeader()){
                    if(proxyRequest.f().c != null){
                        urlConnection.addRequestProperty("Content-Type",proxyRequest.f().c.toString());
                    }
                }
                urlConnection.setRequestMethod(proxyRequest.c());
                // Only POST writes a body. A byte body takes precedence over a string body, and a
                // string body is encoded with the platform default charset.
                if("POST".equalsIgnoreCase(proxyRequest.c())){
                    OutputStream outputStream = PangleNetworkBridge.urlConnectionGetOutputStream(urlConnection);
                    try {
                        if(hasByteBody(proxyRequest.f())){
                            outputStream.write(proxyRequest.f().e);
                        }else if(hasStringBody(proxyRequest.f())){
                            outputStream.write(proxyRequest.f().d.getBytes());
                        }
                        outputStream.flush();
                    } catch (IOException e) {
                        PangleNetworkBridge.httpUrlConnectionDisconnect(urlConnection);
                        throw e;
                    } finally {
                        outputStream.close();
                    }
                }
            }
            urlConnection.connect();
            // Reading the response code forces the exchange, so canceled is checked only after the
            // server has answered.
            PangleNetworkBridge.httpUrlConnectionGetResponseCode(urlConnection);
            if(canceled.get()){
                PangleNetworkBridge.httpUrlConnectionDisconnect(urlConnection);
                return null;
            }
            return new f(urlConnection, proxyRequest);
        }catch (Exception e){
            throw new IOException(e.getMessage());
        }finally {
            // Runs on a response, on a null return and on a failure, so the call never stays in
            // b.d() after a(l) ends.
            b.d().remove(this);
        }
    }

    /**
     * The key is matched exactly as written, and on the call's request rather than on the chain's
     * request.
     */
    private boolean hasContentTypeHeader() {
        if( request.d() == null ){
            return false;
        }
        return request.d().containsKey("Content-Type");
    }

    @Override
    public void a(final com.bytedance.sdk.component.b.a.c callback) {
        b.b().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    n temp = a.this.a();
                    if(temp == null){
                        callback.a(a.this,new IOException("response is null"));
                    }else{
                        callback.a(a.this,temp);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                    callback.a(a.this,e);
                }
            }
        });

    }

    public  com.bytedance.sdk.component.b.a.b b(){
        return new a(request, b);
    }
}
