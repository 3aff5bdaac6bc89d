/*
 * Stand-in for the streaming SDK's broadcaster, which can't be had (a live camera encoder and its
 * streaming protocol). It announces the stream to the streaming server's application when the
 * broadcast starts and, when it ends, sends the server the recording made meanwhile, so that the
 * server's recorder gets the stream's video. Calls run on a background thread; an error reaches
 * the callback on the main thread.
 */
package com.wowza.gocoder.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WZBroadcast {

    public interface StatusCallback {
        void onError(Exception e);
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private String mUrl;
    private StatusCallback mCallback;

    public void startBroadcast(String server, String application, String streamName, StatusCallback callback) {
        mUrl = server + "/" + application + "/" + streamName;
        mCallback = callback;
        send("POST", null);
    }

    /** Sends the recording and ends the stream; nothing happens when no broadcast was started. */
    public void endBroadcast(File recording) {
        if (mUrl != null) {
            send("PUT", recording);
            mUrl = null;
        }
    }

    private void send(final String method, final File recording) {
        final String url = mUrl;
        final StatusCallback callback = mCallback;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        if (recording != null && recording.exists()) {
                            try (InputStream in = new FileInputStream(recording)) {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            }
                        }
                    }
                    if (connection.getResponseCode() >= 300) {
                        throw new IOException(method + " " + url + ": " + connection.getResponseCode());
                    }
                } catch (final IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
