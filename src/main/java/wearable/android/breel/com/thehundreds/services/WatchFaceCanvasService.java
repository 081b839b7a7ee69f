/*
 * Runs the watch face: each frame reads the local time, splits hours and minutes into four digits
 * and hands them to WatchfaceController to draw over the design. A Handler chain redraws every 40
 * ms while the face is visible and interactive; in ambient mode onTimeTick redraws. The phone
 * sends settings as one-key DataMap messages. Each is merged into a single config map, applied to
 * the controller and the hour format, and written back whole as a data item. On connecting, the
 * engine reads that item back, so settings outlast a restart of the face.
 */
package wearable.android.breel.com.thehundreds.services;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.SurfaceHolder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;

import wearable.android.breel.com.thehundreds.viewcontroller.WatchfaceController;
import wearable.android.breel.com.thehundreds.viewers.WatchFaceSettingsViewer;

/**
 * The watch face. Its engine draws the time through WatchfaceController and applies the settings
 * that the phone sends, keeping them as the config data item that the settings screen reads.
 */
public class WatchFaceCanvasService extends CanvasWatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    private class Engine extends CanvasWatchFaceService.Engine
            implements GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {

        /**
         * Used both to post and to cancel the redraw message, so only this one kind of message is
         * queued.
         */
        private static final int MSG_UPDATE_TIME = 0;
        // Under half a second, so the colon blinks and the tilt moves smoothly.
        private static final long INTERACTIVE_UPDATE_RATE_MS = 40;

        private WatchfaceController mController;
        private GoogleApiClient mGoogleApiClient;
        /**
         * Holds every key received so far; the data item is always written from this merged map,
         * never from the single incoming message.
         */
        private DataMap mConfig = new DataMap();
        private boolean mVisible, mLowBitAmbient, mTwentyFourHour;

        /**
         * Each message redraws and, while shouldTimerBeRunning holds, posts the next one 40 ms
         * later; once it fails the chain ends by itself.
         */
        private final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                invalidate();
                if (shouldTimerBeRunning()) {
                    sendEmptyMessageDelayed(MSG_UPDATE_TIME, INTERACTIVE_UPDATE_RATE_MS);
                }
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // The controller is created before connecting, because the connection's data item
            // callback applies config to it.
            mController = new WatchfaceController(WatchFaceCanvasService.this);
            mGoogleApiClient = new GoogleApiClient.Builder(WatchFaceCanvasService.this)
                    .addConnectionCallbacks(this)
                    .addApi(Wearable.API)
                    .build();
            mGoogleApiClient.connect();
        }

        @Override
        public void onDestroy() {
            // The redraw chain is cancelled first, so no queued message draws with a destroyed
            // controller.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mController.destroy();
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Kept in a field because onAmbientModeChanged passes it to the controller again on
            // each mode change.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mController.setLowBitAmbient(mLowBitAmbient);
            mController.setBurnInProtection(properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false));
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // The controller learns the mode before the low-bit flag is passed again; updateTimer
            // then starts the 40 ms chain when leaving ambient and stops it when entering.
            mController.setAmbientMode(inAmbientMode);
            mController.setLowBitAmbient(mLowBitAmbient);
            invalidate();
            updateTimer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Stored for shouldTimerBeRunning, which updateTimer reads just after.
            mVisible = visible;
            mController.setVisibility(visible);
            updateTimer();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            Calendar now = Calendar.getInstance();
            // In 12-hour mode 13:07 gives HOUR 1 and digits 0,1,0,7, and 00:07 gives HOUR 0,
            // turned into 12 and digits 1,2,0,7; in 24-hour mode 00:07 gives 0,0,0,7.
            int hour = now.get(mTwentyFourHour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
            if (!mTwentyFourHour && hour == 0) {
                hour = 12;
            }
            int minute = now.get(Calendar.MINUTE);
            // Division and remainder by 10 give the tens and units digits, so 23 gives 2 and 3.
            mController.drawWatchFace(canvas, bounds, hour / 10, hour % 10, minute / 10, minute % 10);
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // The listener is added only once connected and is removed again in onDestroy.
            Wearable.MessageApi.addListener(mGoogleApiClient, this);
            // Unlike the phone's request, this URI names no node.
            Uri uri = new Uri.Builder().scheme("wear").path(WatchFaceSettingsViewer.PATH_WITH_FEATURE).build();
            Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult result) {
                    // With no stored item, the controller keeps its own starting state.
                    if (result.getDataItem() != null) {
                        applyConfig(DataMap.fromByteArray(result.getDataItem().getData()));
                    }
                }
            });
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // Messages on any other path change nothing.
            if (!WatchFaceSettingsViewer.PATH_WITH_FEATURE.equals(messageEvent.getPath())) {
                return;
            }
            applyConfig(DataMap.fromByteArray(messageEvent.getData()));
            // The whole merged config is stored, so the phone's settings screen sees every setting
            // made so far.
            Wearable.DataApi.putDataItem(mGoogleApiClient,
                    PutDataRequest.create(WatchFaceSettingsViewer.PATH_WITH_FEATURE).setData(mConfig.toByteArray()));
            invalidate();
        }

        /**
         * Random mode goes first, since a design is taken only while random mode is off.
         */
        private void applyConfig(DataMap config) {
            // Each phone message carries one key, so merging keeps the earlier keys for the data
            // item written next.
            mConfig.putAll(config);
            String random = config.getString(WatchFaceSettingsViewer.KEY_RANDOM_MODE_SWTICH);
            if (random != null) {
                // Values travel as strings; Boolean.valueOf gives true only for "true" in any
                // letter case, and false for anything else.
                mController.setRandom(Boolean.valueOf(random));
            }
            String image = config.getString(WatchFaceSettingsViewer.KEY_IMAGE_UPDATE);
            if (image != null) {
                // "<name>_<id>", e.g. "stripes_2"
                int split = image.lastIndexOf('_');
                // For "stripes_2" the last underscore is at index 7, giving "stripes" and "2";
                // splitting at the last one lets a name such as "a_b_3" keep its inner underscore.
                mController.setNewDesign(image.substring(0, split), image.substring(split + 1));
            }
            String hourFormat = config.getString(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE);
            if (hourFormat != null) {
                // A config without this key leaves the current hour format as it is.
                mTwentyFourHour = Boolean.valueOf(hourFormat);
            }
        }

        private void updateTimer() {
            // Any pending message is removed first, so repeated calls never start a second redraw
            // chain.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            // When the face is hidden or in ambient mode the chain stays off, and redraws come
            // only from onTimeTick and the other invalidate calls.
            return mVisible && !isInAmbientMode();
        }
    }
}
