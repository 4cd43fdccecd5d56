// Stand-in for Glide (com.bumptech.glide.RequestManager): starts a load.
package com.bumptech.glide;

public class RequestManager {

    RequestManager() {
    }

    public RequestBuilder load(String path) {
        return new RequestBuilder(path);
    }
}
