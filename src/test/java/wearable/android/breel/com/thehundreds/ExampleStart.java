/*
 * Drives the watch face engine and the phone's settings screen in the Robolectric test environment
 * and writes PNG snapshots of what each one draws.
 */
package wearable.android.breel.com.thehundreds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.wearable.companion.WatchFaceCompanion;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;

import wearable.android.breel.com.thehundreds.services.WatchFaceCanvasService;

/**
 * Starts the program as its hosts would: the Wear app opens the settings screen with the watch's
 * node id, and the watch's system UI creates the watch face's engine. Writes what each shows to
 * target/: settings.png, watchface.png and watchface-ambient.png.
 * Run with: mvn -B test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws IOException {
        // The engine gets the same callbacks the system UI would send, and making it visible
        // starts its redraw chain.
        CanvasWatchFaceService.Engine engine = Robolectric.setupService(WatchFaceCanvasService.class).onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchFaceSettingsActivity.class)
                .putExtra(WatchFaceCompanion.EXTRA_PEER_ID, "watch-node");
        Activity settings = Robolectric.buildActivity(WatchFaceSettingsActivity.class, intent).setup().get();
        // Runs the queued connection and data item callbacks, so the screen shows its starting
        // values before it is drawn.
        ShadowLooper.idleMainLooper();
        save(draw(settings.getWindow().getDecorView()), "settings.png");

        // One 320 by 320 frame is reused; the ambient render overwrites the interactive one only
        // after that one has been saved.
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, 320, 320));
        save(frame, "watchface.png");
        // Switches the controller to ambient drawing and stops the 40 ms redraw chain before the
        // second frame.
        engine.onAmbientModeChanged(true);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, 320, 320));
        save(frame, "watchface-ambient.png");
    }

    static Bitmap draw(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, String name) throws IOException {
        // The target/ directory must already exist; the stream is closed even if compressing
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/" + name);
    }
}
