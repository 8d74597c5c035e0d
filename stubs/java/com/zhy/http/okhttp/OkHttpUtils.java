// Stand-in for okhttputils' OkHttpUtils: the request builders the app starts from (stubs/).
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    public static PostFormBuilder post() { return new PostFormBuilder(); }

    public static OtherRequestBuilder put() { return new OtherRequestBuilder(); }
}
