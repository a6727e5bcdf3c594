/*
 * Runs one shared download-and-decode pipeline. load turns the URL into an OkHttp request and
 * enqueues it. The callback, on OkHttp's own thread, reads the whole body and decodes it. Every
 * outcome is posted through mainHandler. All failures go through deliverFailure, so bad URLs,
 * transport errors, HTTP errors and undecodable bodies reach the listener the same way, always
 * after load has returned.
 */
package com.dorrinia.android.robohome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a picture by URL in the background and hands the decoded bitmap to the listener on
 * the main thread. There is one listener at a time: the one set last gets every later result.
 */
public class ImageLoader {

    public interface ImageLoadListener {
        void onImageLoaded(Bitmap bitmap);

        /**
         * message says what went wrong: the HTTP status, the I/O error or an undecodable body.
         */
        void onLoadFailed(String message);
    }

    /**
     * volatile, so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile ImageLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ImageLoadListener listener;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the download of url; the result goes to the listener set at the time it arrives.
     */
    public void load(final String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // Builder.url throws for text that is not an http or https URL. Even this failure is
            // posted rather than delivered at once, so the listener never runs inside load.
            deliverFailure("bad url " + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null; String.valueOf passes the text "null" to the listener
                // instead.
                deliverFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body on every return, including the early ones, frees the
                // connection. A null body is allowed here and is simply skipped when closing.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliverFailure("HTTP " + response.code());
                        return;
                    }
                    byte[] bytes;
                    try {
                        bytes = body.bytes();
                    } catch (IOException e) {
                        deliverFailure(String.valueOf(e.getMessage()));
                        return;
                    }
                    // decodeByteArray returns null for bytes it cannot decode, even when the HTTP
                    // status was successful.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        deliverFailure("not an image: " + url);
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read into a local once, so a setListener(null) on
                            // another thread between the check and the call cannot make the call
                            // fail.
                            ImageLoadListener current = listener;
                            if (current != null) {
                                current.onImageLoaded(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    private void deliverFailure(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoadListener current = listener;
                if (current != null) {
                    current.onLoadFailed(message);
                }
            }
        });
    }
}
