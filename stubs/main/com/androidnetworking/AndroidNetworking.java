package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Fast Android Networking, which no registry here serves: posts a form with OkHttp
 * off the main thread and answers on the main thread. An HTTP error status or a failed
 * connection goes to onError.
 */
public class AndroidNetworking {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The shared client needs no set-up.
     */
    public static void initialize(Context context) {
    }

    public static PostRequestBuilder post(String url) {
        return new PostRequestBuilder(url);
    }

    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /**
         * Every request runs at once; the priority is not used.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).post(form.build()).build());
        }
    }

    public static class ANRequest {
        private final Request request;

        ANRequest(Request request) {
            this.request = request;
        }

        public void getAsString(StringRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> listener.onError(new ANError(e)));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String body = response.body().string();
                        // Here an error status keeps only "HTTP code" as the cause. The library's
                        // ANError also exposes the error code and body.
                        if (response.isSuccessful())
                            main.post(() -> listener.onResponse(body));
                        else
                            main.post(() -> listener.onError(new ANError(new IOException("HTTP " + response.code()))));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
