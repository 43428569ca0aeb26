/*
 * Logs each request's method and URL before passing it down the chain, then logs the response
 * code, the URL of the request that produced the response and the elapsed time.
 */
package com.zalverel.tools;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request (method, url) and its response (code, time); bodies are not logged. */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = LoggingInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "Sending " + request.method() + " " + request.url());

        Response response = chain.proceed(request);

        // Whole milliseconds, truncated: 2,500,000 ns of nanoTime difference logs as 2 ms.
        long millis = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "Received " + response.code() + " for " + response.request().url() + " in " + millis + " ms");
        return response;
    }
}
