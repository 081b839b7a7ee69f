/*
 * Reads the watch's node id from the launching intent, connects a Wearable API client and hands
 * both to the viewer that runs the screen's controls. Once connected, it fetches the config data
 * item stored at the viewer's path on that node. It passes that item to the viewer as the starting
 * values, or an empty map when there is none.
 */
package wearable.android.breel.com.thehundreds;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.companion.WatchFaceCompanion;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import wearable.android.breel.com.thehundreds.viewers.WatchFaceSettingsViewer;

/**
 * The phone's settings screen, started by the Wear app with the watch's node id. Once connected it
 * sets the toggles from the config the watch keeps.
 */
public class WatchFaceSettingsActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient mGoogleApiClient;
    private WatchFaceSettingsViewer mViewer;
    private String mPeerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_face_settings);
        // The node id is both the authority of the data item URI below and the viewer's message
        // target.
        mPeerId = getIntent().getStringExtra(WatchFaceCompanion.EXTRA_PEER_ID);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(Wearable.API)
                .build();
        // The viewer exists before connect() is called, because onConnected uses it.
        mViewer = new WatchFaceSettingsViewer(this, mGoogleApiClient, mPeerId);
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        // The viewer is released while the client is still connected, and only then is the client
        // closed.
        mViewer.destroy();
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Uri uri = new Uri.Builder().scheme("wear").authority(mPeerId).path(WatchFaceSettingsViewer.PATH_WITH_FEATURE).build();
        Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                // A missing item still calls setDefaults, with an empty map, so the controls are
                // set up on a first run too.
                mViewer.setDefaults(result.getDataItem() != null
                        ? DataMap.fromByteArray(result.getDataItem().getData()) : new DataMap());
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
