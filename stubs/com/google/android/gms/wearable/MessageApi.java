/*
 * Stand-in for the Google Play services Wearable MessageApi, in process: a message sent by a
 * connected client reaches, on the main thread, the listeners of the other connected clients of
 * the same application.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private final Map<MessageListener, GoogleApiClient> mListeners = new LinkedHashMap<MessageListener, GoogleApiClient>();

    MessageApi() {
    }

    public synchronized void addListener(GoogleApiClient client, MessageListener listener) {
        mListeners.put(listener, client);
    }

    public synchronized void removeListener(GoogleApiClient client, MessageListener listener) {
        mListeners.remove(listener);
    }

    /**
     * nodeId is ignored and nothing is returned here, while the library's sendMessage sends to the
     * named node and returns a PendingResult.
     */
    public synchronized void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!client.isConnected()) {
            return;
        }
        final MessageEvent event = new MessageEvent(path, data);
        for (final Map.Entry<MessageListener, GoogleApiClient> entry : mListeners.entrySet()) {
            GoogleApiClient receiver = entry.getValue();
            if (receiver != client && receiver.isConnected()
                    && receiver.getContext().getApplicationContext() == client.getContext().getApplicationContext()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onMessageReceived(event);
                    }
                });
            }
        }
    }
}
