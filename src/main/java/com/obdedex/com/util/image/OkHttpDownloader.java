/*
 * Implements Picasso's Downloader on an OkHttp client whose HTTP disk cache lives in the given
 * directory. Two interceptors shape caching: the application interceptor switches requests to
 * cache-only when the device has no network, and the network interceptor rewrites each network
 * response to be cacheable for a long time. load turns Picasso's network policy bits into a
 * CacheControl, runs the call synchronously and reports whether the bytes came from the cache.
 */
package com.obdedex.com.util.image;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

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

public class OkHttpDownloader implements Downloader {

    private OkHttpClient client;
    private final Cache cache;
    private CacheControl cacheControl;

    public OkHttpDownloader(File cacheDir, long maxSize) {

        cache = new Cache(cacheDir, maxSize);
        client = new OkHttpClient.Builder().cache(cache)
                .addNetworkInterceptor(new CacheInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // With FORCE_CACHE OkHttp answers from the disk cache, or with a 504 when
                        // nothing is stored, which load then reports as a ResponseException.
                        if (!NetworkUtils.isNetworkAvailable(AppState.getAppContext())) {
                            // 无网络时强制从缓存加载
                            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                        }

                        okhttp3.Response response = chain.proceed(request);

                        return response;
                    }
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        cacheControl = new CacheControl.Builder().maxAge(Integer.MAX_VALUE, TimeUnit.DAYS).build();
    }

    public static class CacheInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response response = chain.proceed(chain.request());

            return response.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "max-age=25920000")
                    .build();
        }
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 leaves OkHttp's normal HTTP caching in charge. An offline-only policy
        // forces cache use; otherwise a policy that forbids disk reads adds noCache, making OkHttp
        // check with the server, and one that forbids disk writes adds noStore.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString()).get();
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        // A non-success response has its body closed before ResponseException is thrown with the
        // status code.
        if (!response.isSuccessful()) {
            body.close();
            throw new Downloader.ResponseException(response.message(), networkPolicy, response.code());
        }

        // Cache response is only null when the response comes fully from the network. Both completely
        // cached and conditionally cached responses will have a non-null cache response.
        boolean loadedFromCache = response.cacheResponse() != null;

        long contentLength = body.contentLength();
        // The caller takes over the body stream; contentLength is -1 when the server sent no
        // length.
        return new Downloader.Response(body.byteStream(), loadedFromCache, contentLength);
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
