package wearable.android.breel.com.thehundreds.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import wearable.android.breel.com.thehundreds.viewers.WatchFaceSettingsViewer;

/**
 * Sends one setting at a time to the watch as a DataMap message on the config path.
 */
public class DataMapManager {

    private GoogleApiClient mGoogleApiClient;
    private String mPeerId;

    public DataMapManager(GoogleApiClient googleApiClient, String peerId) {
        mGoogleApiClient = googleApiClient;
        mPeerId = peerId;
    }

    public void sendMessage(String key, String value) {
        DataMap config = new DataMap();
        config.putString(key, value);
        Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, WatchFaceSettingsViewer.PATH_WITH_FEATURE, config.toByteArray());
    }
}
