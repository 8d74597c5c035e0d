// Stand-in for okhttputils' OtherRequestBuilder: a PUT with a given body, the only use the app makes of it (stubs/).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequestBuilder {

    private final Request.Builder request = new Request.Builder();

    public OtherRequestBuilder url(String url) { request.url(url); return this; }

    public OtherRequestBuilder addHeader(String key, String value) { request.header(key, value); return this; }

    /**
     * Always PUT; okhttputils uses the method the builder was created with.
     */
    public OtherRequestBuilder requestBody(RequestBody body) { request.put(body); return this; }

    public RequestCall build() { return new RequestCall(request.build()); }
}
