package com.obdedex.com.util.image;

import android.net.Uri;

import b.a.a.a.a.k;
import b.a.a.a.a.t;

import com.obdedex.com.AppState;
import com.obdedex.com.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloader implements k{

    private OkHttpClient client;
    private final Cache cache;
    private CacheControl cacheControl;

    public OkHttpDownloader(File cacheDir, long maxSize) {

        cache = new Cache(cacheDir, maxSize);
        client = new OkHttpClient.Builder().a(cache)
                .b(new CacheInterceptor())
                .a(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // The connectivity check runs on every request, using the application
                        // context from AppState.
                        if (!NetworkUtils.isNetworkAvailable(AppState.getAppContext())) {
                            // 无网络时强制从缓存加载
                            request = request.f().a(CacheControl.b).d();
                        }

                        Response response = chain.proceed(request);

                        return response;
                    }
                })
                .a(30, TimeUnit.SECONDS)
                .c(true)
                .c();

        cacheControl = new CacheControl.Builder().a(Integer.MAX_VALUE, TimeUnit.DAYS).f();
    }

    public static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            return response.i()
                    .b("Pragma")
                    .b("Cache-Control")
                    .a("Cache-Control", "max-age=25920000")
                    .a();
        }
    }

    @Override
    public a_2 a(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A networkPolicy of 0 adds no cache control to the request.
        if (networkPolicy != 0) {
            if (t.c(networkPolicy)) {
                cacheControl = CacheControl.b;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!t.a(networkPolicy)) {
                    builder.a();
                }
                if (!t.b(networkPolicy)) {
                    builder.b();
                }
                cacheControl = builder.f();
            }
        }

        Request.Builder builder = new Request.Builder().a(uri.toString()).a();
        if (cacheControl != null) {
            builder.a(this.cacheControl);
        }

        Response response = client.a(builder.d()).b();
        ResponseBody body = response.h();
        // A non-success response has its body closed before b_2 is thrown with the status code.
        if (!response.d()) {
            body.close();
            throw new b_2(response.e(), networkPolicy, response.c());
        }

        // Cache response is only null when the response comes fully from the network. Both completely
        // cached and conditionally cached responses will have a non-null cache response.
        boolean loadedFromCache = response.l() != null;

        // contentLength() is -1 when the size is unknown. The body stream is handed to the caller,
        // who must close it.
        long contentLength = body.contentLength();
        return new a_2(body.byteStream(), loadedFromCache, contentLength);
    }

    @Override
    public void a() {
        if (cache != null) {
            try {
                // Failures while closing are only logged.
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
