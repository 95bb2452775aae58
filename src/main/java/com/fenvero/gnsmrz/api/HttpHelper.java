/*
 * Sends HTTP requests through OkHttpUtils and hands each response to a ResponseCallback. Every
 * request is tagged with this helper instance, so all requests from one helper share a tag. Form
 * posts carry a channel value plus the payload in a param field.
 */
package com.fenvero.gnsmrz.api;

import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.zhy.http.okhttp.OkHttpUtils;

public final class HttpHelper {
    /**
     * Used only as a prefix for the logged request parameters.
     */
    public String serviceName = "publicService getdata()";

    public HttpHelper() {
    }

    public HttpHelper(String serviceName) {
        super();
        this.serviceName = serviceName;
    }

    public final void doGet(String url, ResponseCallback responseCallback) {
        // Unlike the post methods, this logs nothing and sends no channel.
        OkHttpUtils.get().tag(this).url(url).build().execute(responseCallback);
    }

    public final void post(String param, String url, ResponseCallback callback) {
        MiscUtils.logLong("[" + serviceName + "-参数]", param);
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", "11")
                .addParam("param", param)
                .build()
                .execute(callback);
    }

    /**
     * Identical to post except for the channel value sent.
     */
    public final void postV2(String param, String url, ResponseCallback callback) {
        MiscUtils.logLong("[" + serviceName + "-参数]", param);
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", "2018082402")
                .addParam("param", param)
                .build()
                .execute(callback);
    }

    /**
     * Posts to the fixed face-check URL with the photo string as an extra field; the timeouts are
     * in milliseconds, giving 500 s to connect and read and 50 s to write.
     */
    public final void uploadFace(String param, String byteStr, ResponseCallback callback) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(ApiUrls.checkBaseFaceUrl)
                .addParam("channel", "11")
                .addParam("param", param)
                .addParam("photo", byteStr)
                .build()
                .connTimeOut(500000)
                .readTimeOut(500000)
                .writeTimeOut(50000)
                .execute(callback);
    }

    public final void uploadFaceCode(String param, String ticket, ResponseCallback callback) {
        MiscUtils.logLong("---",param);
        MiscUtils.logLong("--",ticket);
        // Sends the ticket under the photo field name to the face-code URL, with the same timeouts
        // as uploadFace.
        OkHttpUtils
                .post()
                .tag(this)
                .url(ApiUrls.checkBaseFaceCodeUrl)
                .addParam("channel", "11")
                .addParam("param", param)
                .addParam("photo", ticket)
                .build()
                .connTimeOut(500000)
                .readTimeOut(500000)
                .writeTimeOut(50000)
                .execute(callback);
    }
}
