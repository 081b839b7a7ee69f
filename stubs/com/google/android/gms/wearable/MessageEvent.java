/*
 * Stand-in for the Google Play services Wearable MessageEvent: a message's path and bytes.
 */
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String mPath;
    private final byte[] mData;

    MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
