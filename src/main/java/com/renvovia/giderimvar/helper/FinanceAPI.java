/*
 * Each instance holds one listener, and get, post, put and delete each build a Request and pass it
 * to send. send enqueues the request on a single OkHttpClient shared by all instances and relays
 * the outcome to the listener through a Handler on the main looper. An instance can send several
 * requests, and every one reports to the same listener.
 */
package com.renvovia.giderimvar.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * Asynchronous requests to the backend. All three callbacks arrive on the main thread:
 * requestSuccess for every HTTP response, whatever its status, with the body already read into
 * memory (the screens change their views' data in it), requestFailure on a transport failure and
 * requestError when requestSuccess threw.
 */
public class FinanceAPI {
    /**
     * Static, so every FinanceAPI shares one client along with its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Listener listener;

    public interface Listener {
        void requestSuccess(Response response) throws Exception;

        void requestFailure(Request request, Exception e);

        void requestError(Exception e);
    }

    public FinanceAPI(Listener listener, Context context) {
        this.listener = listener;
    }

    public void get(String url) {
        send(new Request.Builder().url(url).build());
    }

    public void post(String url, RequestBody body) {
        send(new Request.Builder().url(url).post(body).build());
    }

    public void put(String url, RequestBody body) {
        send(new Request.Builder().url(url).put(body).build());
    }

    public void delete(String url, RequestBody body) {
        send(new Request.Builder().url(url).delete(body).build());
    }

    private void send(Request request) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                // A fresh Handler on the main looper moves the callback off OkHttp's worker
                // thread, so listeners may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.requestFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final Response buffered;
                try {
                    ResponseBody body = response.body();
                    // The whole body is read here on the worker thread and wrapped in a new
                    // in-memory body, so the main-thread listener can read it without network I/O
                    // on the UI thread.
                    buffered = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
                } catch (IOException e) {
                    // A failure while reading the body is reported like a transport failure,
                    // through the same path that posts to the main thread.
                    onFailure(response.request(), e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from requestSuccess, such as a JSONException from a
                        // malformed body, goes to requestError on the same listener instead of
                        // reaching the looper.
                        try {
                            listener.requestSuccess(buffered);
                        } catch (Exception e) {
                            listener.requestError(e);
                        }
                    }
                });
            }
        });
    }
}
