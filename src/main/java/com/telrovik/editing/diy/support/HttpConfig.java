/*
 * Builds an OkHttpClient with a cookie store file under the external cache directory and 10-second
 * connect, read and write timeouts, and hands it to r.n. Then makes further r and e_2 calls, one
 * of them given a second cache directory.
 */
package com.telrovik.editing.diy.support;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.e_2;
import k.f.b.b;
import k.f.i.r;

import okhttp3.OkHttpClient;

public class HttpConfig {

    static {
        new OkHttpClient.Builder().build();
    }

    public static void initHttp(Application context) {
        // 设置Cookie持久化
        File cookieStore = new File(context.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new k.f.e.a(cookieStore))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        r.n(client);

        r.q(true, true);
        //设置Http缓存
        e_2.h(new File(context.getExternalCacheDir(), "RxHttpCache"), 100000, b.REQUEST_NETWORK_FAILED_READ_CACHE);
        e_2.j("time");
    }
}
