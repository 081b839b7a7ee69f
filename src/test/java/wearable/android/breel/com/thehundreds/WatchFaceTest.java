/*
 * Tests the watch side: it creates the face's engine as the system UI would and checks 320 by 320
 * frames at fixed pixels or along the time's row. Settings reach the engine as one-key messages,
 * sent through DataMapManager from a second client or through the real settings screen. Each test
 * sets the clock by changing the default time zone, and restoreZone puts it back afterwards.
 * Further tests cover the colon's blink, tilt from the accelerometer, the random design, the
 * ambient variants and the manifest's service entries.
 */
package wearable.android.breel.com.thehundreds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.companion.WatchFaceCompanion;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.TimeZone;

import wearable.android.breel.com.thehundreds.services.WatchFaceBackgroundService;
import wearable.android.breel.com.thehundreds.services.WatchFaceCanvasService;
import wearable.android.breel.com.thehundreds.utils.DataMapManager;
import wearable.android.breel.com.thehundreds.viewers.WatchFaceSettingsViewer;

/** The watch's jobs, from the watch face engine's start as the system UI drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {

    /**
     * Expected colours of the dots_1 design's background, foreground and digits, and of the digits
     * under burn-in protection.
     */
    private static final int DOTS_BG = Color.parseColor("#581c87"), DOTS_FG = Color.parseColor("#fda4af");
    private static final int DOTS_DIGITS = Color.parseColor("#ff3366"), BURN_DIGITS = Color.parseColor("#9e9e9e");
    // a point of the background above the time, and one of the foreground below it
    private static final int BG_X = 160, BG_Y = 60, FG_X = 160, FG_Y = 280, TIME_Y = 160;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The zone in force before the test; it is restored afterwards because setClock changes the
     * JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Idling lets the connection callback register the message listener and read any stored
     * config.
     */
    private CanvasWatchFaceService.Engine startEngine() {
        CanvasWatchFaceService.Engine engine = Robolectric.setupService(WatchFaceCanvasService.class).onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);
        ShadowLooper.idleMainLooper();
        return engine;
    }

    /**
     * Each call draws into a fresh frame, so earlier frames stay intact for comparison.
     */
    private static Bitmap draw(CanvasWatchFaceService.Engine engine) {
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, 320, 320));
        return frame;
    }

    /** Sets the default time zone so that the local time now reads hour:minute. */
    private static void setClock(int hour, int minute) {
        // Minutes since UTC midnight, from 0 to 1439.
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        // floorMod keeps the offset within 0..1439. At 10:00 UTC, 13:07 gives 787 - 600 = 187,
        // zone GMT+03:07. 00:07 gives 7 - 600 = -593, which becomes 847, zone GMT+14:07.
        long offset = Math.floorMod(hour * 60 + minute - utcMinutes, 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    /**
     * Counts the pixels in one row that match the colour exactly.
     */
    private static int count(Bitmap frame, int y, int colour) {
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            if (frame.getPixel(x, y) == colour) n++;
        }
        return n;
    }

    /**
     * Walks along the row from `from` by `step` to the first pixel that is not fully transparent;
     * step 1 finds a left edge and -1 a right edge.
     */
    private static int edge(Bitmap frame, int y, int from, int step) {
        int x = from;
        while (Color.alpha(frame.getPixel(x, y)) == 0) x += step;
        return x;
    }

    /**
     * Sleeps in 5 ms steps until the millisecond within the current second lies between start and
     * start + 300, e.g. 0..300 or 500..800.
     */
    private static void waitForHalfSecond(int start) throws InterruptedException {
        while (System.currentTimeMillis() % 1000 < start || System.currentTimeMillis() % 1000 > start + 300) Thread.sleep(5);
    }

    private void sendFromPhone(String key, String value) {
        // A separate client plays the phone; "watch" is only the target node id handed to
        // sendMessage.
        GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();
        ShadowLooper.idleMainLooper();
        new DataMapManager(phone, "watch").sendMessage(key, value);
        // Idling delivers the message, so the engine has applied and stored it before this method
        // returns.
        ShadowLooper.idleMainLooper();
    }

    private static boolean greyscale(int colour) {
        return Color.red(colour) == Color.green(colour) && Color.green(colour) == Color.blue(colour);
    }

    @Test
    public void drawsTwelveOrTwentyFourHourTimeOverTheDesign() {
        CanvasWatchFaceService.Engine engine = startEngine();
        engine.onAmbientModeChanged(true); // the colon stays lit, so frames compare whole
        // In 12-hour mode 13:07 and 00:07 are drawn as 1:07 and 12:07.
        setClock(13, 7);
        Bitmap twelveAtThirteen = draw(engine);
        setClock(0, 7);
        Bitmap twelveAtZero = draw(engine);
        // An opaque background pixel shows that the frames hold the design rather than an empty
        // canvas.
        assertNotEquals(0, Color.alpha(twelveAtThirteen.getPixel(BG_X, BG_Y)));

        // In 24-hour mode, 01:07 and 12:07 must match those frames exactly, while 13:07 now
        // differs.
        sendFromPhone(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE, "true");
        setClock(1, 7);
        assertTrue(twelveAtThirteen.sameAs(draw(engine)));
        setClock(12, 7);
        assertTrue(twelveAtZero.sameAs(draw(engine)));
        setClock(13, 7);
        assertFalse(twelveAtThirteen.sameAs(draw(engine)));
    }

    @Test
    public void colonBlinksEveryHalfSecond() throws InterruptedException {
        CanvasWatchFaceService.Engine engine = startEngine();
        Bitmap lit = null, unlit = null;
        // At most two tries; each pair is drawn in the 0..300 ms and then the 500..800 ms window
        // of one second.
        for (int i = 0; i < 2; i++) {
            waitForHalfSecond(0);
            // The first frame of each pair is discarded; only the second is compared.
            draw(engine);
            lit = draw(engine);
            waitForHalfSecond(500);
            draw(engine);
            unlit = draw(engine);
            if (!lit.sameAs(unlit)) break; // unless a minute turned between the two
        }
        // only the colon differs: a small patch on the time's line
        int left = 320, right = -1, top = 320, bottom = -1;
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 320; y++) {
                if (lit.getPixel(x, y) != unlit.getPixel(x, y)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The changed area must be under 20 pixels each way and must span the time's row.
        assertTrue(right >= left && right - left < 20 && top <= TIME_Y && TIME_Y <= bottom && bottom - top < 20);
    }

    @Test
    public void tiltMovesLayersOppositeWaysWhileVisibleAndInteractive() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is registered before the engine starts, so the engine can find it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        CanvasWatchFaceService.Engine engine = startEngine();
        // Random mode is switched off and dots_1 chosen, so both frames show the same design.
        sendFromPhone(WatchFaceSettingsViewer.KEY_RANDOM_MODE_SWTICH, "false");
        sendFromPhone(WatchFaceSettingsViewer.KEY_IMAGE_UPDATE, "dots_1");
        Bitmap level = draw(engine);

        // For the reading {4.9, 0, 8.5}, 4.9² + 8.5² ≈ 96.3 gives a length near 9.81, and 4.9 /
        // 9.81 ≈ 0.5 is the sine of 30 degrees; the same reading is sent thirty times, and three
        // frames are drawn before the third is measured.
        for (int i = 0; i < 30; i++) {
            // tilted 30 degrees about the watch's y axis
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {4.9f, 0f, 8.5f}).build());
        }
        ShadowLooper.idleMainLooper();
        draw(engine);
        draw(engine);
        Bitmap tilted = draw(engine);
        // the background's left edge by the time, the foreground's right edge under the background
        assertTrue(edge(tilted, TIME_Y, 0, 1) < edge(level, TIME_Y, 0, 1));
        assertTrue(edge(tilted, 290, 319, -1) > edge(level, 290, 319, -1));

        Looper main = Looper.getMainLooper();
        // While the face is visible and interactive, a sensor listener is registered and the next
        // 40 ms redraw is queued.
        assertFalse(shadowSensors.getListeners().isEmpty());
        assertFalse(shadowOf(main).getNextScheduledTaskTime().isZero()); // the next redraw
        // Entering ambient unregisters the listener, and updateTimer removes the redraw message,
        // leaving nothing scheduled.
        engine.onAmbientModeChanged(true);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowSensors.getListeners().isEmpty());
        assertTrue(shadowOf(main).getNextScheduledTaskTime().isZero());
        // Leaving ambient registers the listener again; hiding the face then removes it and the
        // redraw message.
        engine.onAmbientModeChanged(false);
        assertFalse(shadowSensors.getListeners().isEmpty());
        engine.onVisibilityChanged(false);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowSensors.getListeners().isEmpty());
        assertTrue(shadowOf(main).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void randomDesignAdvancesOnWaking() throws InterruptedException {
        CanvasWatchFaceService.Engine engine = startEngine();
        // The background colour before and after a trip through ambient mode must differ.
        int before = draw(engine).getPixel(BG_X, BG_Y);
        Thread.sleep(2100); // a new design is prepared at most every two seconds
        engine.onAmbientModeChanged(true);
        ShadowLooper.idleMainLooper();
        engine.onAmbientModeChanged(false);
        assertNotEquals(before, draw(engine).getPixel(BG_X, BG_Y));
    }

    @Test
    public void ambientLowBitAndBurnInModes() {
        CanvasWatchFaceService.Engine engine = startEngine();
        sendFromPhone(WatchFaceSettingsViewer.KEY_RANDOM_MODE_SWTICH, "false");
        sendFromPhone(WatchFaceSettingsViewer.KEY_IMAGE_UPDATE, "dots_1");
        Bundle properties = new Bundle();
        // An empty bundle turns both low-bit and burn-in off.
        engine.onPropertiesChanged(properties);

        engine.onAmbientModeChanged(true);
        Bitmap ambient = draw(engine);
        // Plain ambient gives opaque grey pixels in both the background and the foreground.
        assertTrue(greyscale(ambient.getPixel(BG_X, BG_Y)) && Color.alpha(ambient.getPixel(BG_X, BG_Y)) == 255);
        assertTrue(greyscale(ambient.getPixel(FG_X, FG_Y)) && Color.alpha(ambient.getPixel(FG_X, FG_Y)) == 255);

        // The bundle is reused, so each later call sets both flags; low-bit ambient clears the
        // design and leaves white digits.
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(properties);
        Bitmap lowBit = draw(engine);
        assertEquals(Color.TRANSPARENT, lowBit.getPixel(BG_X, BG_Y));
        assertEquals(Color.TRANSPARENT, lowBit.getPixel(FG_X, FG_Y));
        assertTrue(count(lowBit, TIME_Y, Color.WHITE) > 0);

        // Burn-in protection alone also clears the background, and it draws the digits grey
        // instead of white.
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false);
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_BURN_IN_PROTECTION, true);
        engine.onPropertiesChanged(properties);
        Bitmap burnIn = draw(engine);
        assertEquals(Color.TRANSPARENT, burnIn.getPixel(BG_X, BG_Y));
        assertEquals(0, count(burnIn, TIME_Y, Color.WHITE));
        assertTrue(count(burnIn, TIME_Y, BURN_DIGITS) > 0);

        // Back in interactive mode the dots_1 colours return, so the ambient settings do not
        // linger.
        engine.onAmbientModeChanged(false);
        Bitmap interactive = draw(engine);
        assertEquals(DOTS_BG, interactive.getPixel(BG_X, BG_Y));
        assertTrue(count(interactive, TIME_Y, DOTS_DIGITS) > 0);
    }

    @Test
    public void settingsFromThePhoneAreAppliedKeptAndAppliedAgainAtStart() {
        CanvasWatchFaceService.Engine engine = startEngine();
        Intent intent = new Intent(app, WatchFaceSettingsActivity.class).putExtra(WatchFaceCompanion.EXTRA_PEER_ID, "watch");
        // The real settings screen acts as the phone here, and its messages reach this engine.
        WatchFaceSettingsActivity phone = Robolectric.buildActivity(WatchFaceSettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Random mode starts on, so this click turns it off; the broadcast is the one the gallery
        // sends when the dots_1 page is tapped.
        phone.findViewById(R.id.switchBtn).performClick();
        LocalBroadcastManager.getInstance(phone).sendBroadcast(
                new Intent("GALLERY_IMAGE_RECEIVED").putExtra("path", "thumbnails/dots_1.png"));
        ShadowLooper.idleMainLooper();
        // The engine has applied both messages and draws the dots_1 design.
        Bitmap frame = draw(engine);
        assertEquals(DOTS_BG, frame.getPixel(BG_X, BG_Y));
        assertEquals(DOTS_FG, frame.getPixel(FG_X, FG_Y));
        assertTrue(count(frame, TIME_Y, DOTS_DIGITS) > 0);

        // A reopened screen reads the watch's stored item, which holds both keys because the
        // engine merges them.
        WatchFaceSettingsActivity reopened = Robolectric.buildActivity(WatchFaceSettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(((ToggleButton) reopened.findViewById(R.id.switchBtn)).isChecked());
        // A new engine reads the same item when it connects and starts on dots_1.
        assertEquals(DOTS_BG, draw(startEngine()).getPixel(BG_X, BG_Y));
    }

    @Test
    public void servicesAreDeclaredAndBackgroundServiceIsNotSticky() throws Exception {
        // The watch face is found as the service answering the wallpaper service action within
        // this package.
        Intent watchFace = new Intent("android.service.wallpaper.WallpaperService").setPackage(app.getPackageName());
        assertEquals(WatchFaceCanvasService.class.getName(),
                app.getPackageManager().queryIntentServices(watchFace, 0).get(0).serviceInfo.name);
        // getServiceInfo throws if the background service is not declared in the manifest.
        app.getPackageManager().getServiceInfo(new ComponentName(app, WatchFaceBackgroundService.class), 0);
        Service background = Robolectric.setupService(WatchFaceBackgroundService.class);
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents are pending.
        assertEquals(Service.START_NOT_STICKY, background.onStartCommand(new Intent(), 0, 1));
    }
}
