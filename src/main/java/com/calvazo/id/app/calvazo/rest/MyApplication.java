/*
 * Application subclass that stores itself as a static instance in onCreate and builds shared
 * networking objects: a lazily created Retrofit client over an OkHttp client, plus data source
 * factories built from the userAgent string that onCreate sets, so those factories need onCreate
 * to have run first.
 */
package com.calvazo.id.app.calvazo.rest;

import android.app.Application;

import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.g.k;
import com.google.android.exoplayer2.g.m;
import com.google.android.exoplayer2.g.o;
import com.google.android.exoplayer2.g.q;
import com.google.android.exoplayer2.h.u;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {
    private static MyApplication instance;
    private Retrofit retrofit;

    /**
     * Returns null until the system has called onCreate.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    protected String userAgent;

    private OkHttpClient createOkHttpClient() {
        HttpLoggingInterceptor interceptor =
                new HttpLoggingInterceptor();
        // BODY level logs headers and full request and response bodies for each call.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order added, so the pass-through one runs before the logger;
        // connect and read each time out after 15 seconds.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Passes the request on unchanged
                        Request.Builder requestBuilder = original.newBuilder();

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(interceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        return httpClient;
    }

    /**
     * Passes the same bandwidth meter both directly and to the factory from
     * createHttpDataSourceFactory.
     */
    public f.a_2 createDataSourceFactory(k bandwidthMeter) {

        return new m(this, bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    public q.b_2 createHttpDataSourceFactory(k bandwidthMeter) {

        return new o(userAgent, bandwidthMeter);
    }

    public Retrofit getRetrofit() {
        // Built on first call and reused after that; the base URL comes from the calvazo.api.url
        // system property, with the default used when it is unset.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("calvazo.api.url", "http://api.service.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(createOkHttpClient())
                    .build();
        }
        return retrofit;
    }

    public boolean usesExtensions() {
        return "".equals("withExtensions");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userAgent = u.a(this, "ExoPlayerDemo");
    }

}
