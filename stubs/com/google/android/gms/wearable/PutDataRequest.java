/*
 * Stand-in for the Google Play services Wearable PutDataRequest: bytes to store at a path.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {

    final String mPath;
    byte[] mData;

    private PutDataRequest(String path) {
        mPath = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }
}
