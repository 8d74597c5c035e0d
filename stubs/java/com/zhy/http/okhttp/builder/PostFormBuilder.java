// Stand-in for okhttputils' PostFormBuilder: a form post, multipart once a file is added (stubs/).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Only url, addHeader, addParams and addFile; okhttputils' builder also takes params and headers
 * maps, a tag and an id.
 */
public class PostFormBuilder {

    private final Request.Builder request = new Request.Builder();
    private final Map<String, String> params = new LinkedHashMap<>(); // a repeated key keeps its last value
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostFormBuilder url(String url) { request.url(url); return this; }

    public PostFormBuilder addHeader(String key, String value) { request.header(key, value); return this; }

    public PostFormBuilder addParams(String key, String value) { params.put(key, value); return this; }

    public PostFormBuilder addFile(String name, String filename, File file) {
        String type = URLConnection.guessContentTypeFromName(filename);
        RequestBody body = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
        files.add(MultipartBody.Part.createFormData(name, filename, body));
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            params.forEach(form::add);
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            params.forEach(multi::addFormDataPart);
            files.forEach(multi::addPart);
            body = multi.build();
        }
        return new RequestCall(request.post(body).build());
    }
}
