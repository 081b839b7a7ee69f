/*
 * Stand-in for the Google Play services Wearable DataApi, in process: a data item put at a path is
 * kept for the application and read back by that path, whatever node the reader names.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DataApi {

    public interface DataItemResult {
        DataItem getDataItem();
    }

    private final Map<Context, Map<String, DataItem>> mItems = new WeakHashMap<Context, Map<String, DataItem>>();

    DataApi() {
    }

    public synchronized void putDataItem(GoogleApiClient client, PutDataRequest request) {
        items(client).put(request.mPath, new DataItem(request.mData));
    }

    public synchronized PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        final DataItem item = items(client).get(uri.getPath());
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }
        });
    }

    private Map<String, DataItem> items(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (!mItems.containsKey(application)) {
            mItems.put(application, new HashMap<String, DataItem>());
        }
        return mItems.get(application);
    }
}
