/*
 * Robolectric tests that pin the watch face's rules by feeding the view-controller classes asset
 * files and reading back what they compute. The offset and digit tests read json/offsets.json from
 * the app's own assets and check the pixel rectangles a Number is given. The design tests drive
 * DesignsParser through setSelectedDesign, selectSelectedDesign or prepareRandomDesign, then idle
 * the main looper before reading its colour and drawables. withJson builds a throwaway asset zip,
 * so missing, malformed or minimal design files can be tried apart from the app's assets. The tilt
 * test pushes accelerometer events through Robolectric's shadow sensor manager into an
 * OrientationController.
 */
package wearable.android.breel.com.thehundreds.viewcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The rules the watch face rests on: offset tables, digit placement, design selection and tilt. */
@RunWith(RobolectricTestRunner.class)
public class ViewControllerRulesTest {

    /**
     * The test application; its assets are the module's own, so offsets.json and designs.json
     * below are the shipped files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offsetTablesAreReadInTheirOwnOrder() {
        OffsetParser offsets = new OffsetParser("offsets.json", app);
        // json/offsets.json gives 6 after a 1 and 3 before a 1
        assertEquals(6, offsets.getOffsetMinutes(1, 2));
        assertEquals(3, offsets.getOffsetMinutes(2, 1));
        assertEquals(6, offsets.getOffsetHours(1, 2));
        assertEquals(3, offsets.getOffsetHours(2, 1));
        // The colon tables take a single digit; the hours colon offset of 2 for digit 2 is the one
        // the digit test below relies on.
        assertEquals(4, offsets.getOffsetMinutesColon(1));
        assertEquals(2, offsets.getOffsetHoursColon(2));
        assertEquals(-1, offsets.getOffsetMinutes(10, 0));
    }

    @Test
    public void digitsAreScaledCentredAndShiftedByOffset() {
        OffsetParser offsets = new OffsetParser("offsets.json", app);
        Number two = new Number(app);
        two.prepareNumberImage(2);
        // The expected sizes below hold only for density 2, so the density is set before any
        // rectangle is asked for.
        two.setDensityImage(2f);
        // a 60 x 100 image at density 2 is 24 x 40; minutes move left, hours right, by offset x 0.6
        assertEquals(new Rect(84, 80, 108, 120), two.getRectNumber(100, 100, 1, "minutes", offsets));
        // With 10, the value that prepares the colon image, as the third argument, the hours colon
        // offset for 2 is 2, and 2 x 0.6 = 1.2 to the right gives 89.
        assertEquals(new Rect(89, 80, 113, 120), two.getRectNumber(100, 100, 10, "hours", offsets));
        Number colon = new Number(app);
        colon.prepareNumberImage(10);
        colon.setDensityImage(2f);
        // The colon, 8 wide once scaled, sits centred from 96 to 104 with no offset shift.
        assertEquals(new Rect(96, 80, 104, 120), colon.getRectNumber(100, 100, 1, "minutes", offsets));
    }

    @Test
    public void selectedDesignKeepsItsPlaceUntilAKnownPairIsChosen() {
        // The third argument is a no-op lambda; these tests read the parser's getters instead of
        // waiting on it.
        DesignsParser designs = new DesignsParser("designs.json", app, () -> { });
        designs.setSelectedDesign("stripes", "2");
        designs.selectSelectedDesign();
        // Runs whatever work the selection posted to the main thread, so the getters below see its
        // result.
        ShadowLooper.idleMainLooper();
        assertEquals("#00ccff", designs.getColor());
        assertNotNull(designs.getCurrentBGD());
        assertFalse(designs.isForeground());
        assertNull(designs.getCurrentFGD());

        // Two pairs in a row that the assertions show are not taken, dots 9 and then waves 1, must
        // leave stripes 2 in force.
        designs.setSelectedDesign("dots", "9");
        designs.setSelectedDesign("waves", "1");
        designs.selectSelectedDesign();
        ShadowLooper.idleMainLooper();
        assertEquals("#00ccff", designs.getColor());

        // A matching pair replaces stripes 2, this time with a foreground drawable.
        designs.setSelectedDesign("dots", "1");
        designs.selectSelectedDesign();
        ShadowLooper.idleMainLooper();
        assertEquals("#ff3366", designs.getColor());
        assertTrue(designs.isForeground());
        assertNotNull(designs.getCurrentFGD());
    }

    /** A context whose assets are the given json/ files, as name and text pairs. */
    private Context withJson(String... namesAndTexts) throws IOException {
        // Arguments alternate between file name and text, so an odd count fails on namesAndTexts[i
        // + 1]; each text lands under assets/json/ in the zip.
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry("assets/json/" + namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        // Only getAssets is overridden; every other call goes to the application, so the parsers
        // read the zip's files.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void missingOrBrokenJsonGivesNullAndTheParsersStillBuild() throws IOException {
        Context broken = withJson("broken.json", "not json");
        // Neither a file absent from the assets nor text that cannot be parsed throws; both give
        // null.
        assertNull(BasicJSONParser.loadJSON("missing.json", app));
        assertNull(BasicJSONParser.loadJSON("broken.json", broken));
        // The test passes if both constructors return despite a null load.
        new DesignsParser("broken.json", broken, () -> { });
        new OffsetParser("broken.json", broken);
    }

    @Test
    public void aVersionWithoutColorIsWhiteAndTheRandomDeckMovesOn() throws Exception {
        // Two designs of one version each, a without a colour and b with #123456; noid.json has a
        // version with no id.
        Context context = withJson(
                "designs.json", "{'designs': [{'name': 'a', 'versions': [{'id': '1', 'foreground': false}]},"
                        + " {'name': 'b', 'versions': [{'id': '1', 'foreground': false, 'color': '#123456'}]}]}",
                "noid.json", "{'designs': [{'name': 'a', 'versions': [{'foreground': false}]}]}");
        DesignsParser designs = new DesignsParser("designs.json", context, () -> { });
        designs.setSelectedDesign("a", "1");
        designs.selectSelectedDesign();
        ShadowLooper.idleMainLooper();
        assertEquals("#ffffff", designs.getColor());

        // a new random design at most every 2 s; each deck of two shows both versions
        List<String> colors = new ArrayList<>();
        for (int call = 0; call < 4; call++) {
            // Each call after the first waits 2.1 s, just past the 2 s limit, so every
            // prepareRandomDesign(true) picks again.
            if (call > 0) Thread.sleep(2100);
            designs.prepareRandomDesign(true);
            ShadowLooper.idleMainLooper();
            colors.add(designs.getColor());
        }
        // With two versions in all, calls 0 and 1 make one deck and calls 2 and 3 the next, so
        // each pair holds white and #123456 in some order.
        assertNotEquals(colors.get(0), colors.get(1));
        assertNotEquals(colors.get(2), colors.get(3));

        // a default version without an id is given up, not retried without end
        new DesignsParser("noid.json", context, () -> { }).selectSelectedDesign();
    }

    @Test
    public void tiltIsShiftedClampedAndZeroWhileStopped() {
        // The accelerometer is registered with the shadow manager before the controller is built
        // and started.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        OrientationController tilt = new OrientationController(app);
        tilt.start();

        // pitched 52 degrees reads as 12 of 25; rolled 60 degrees and flat both clamp
        float[][] readings = {{0f, 7.72f, 6.03f}, {8.49f, 0f, 4.9f}};
        double[][] expected = {{0, 0.48}, {1, -1}};
        for (int i = 0; i < readings.length; i++) {
            // The same reading is sent 60 times before the assertion, so the values settle on it.
            for (int n = 0; n < 60; n++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(readings[i]).build());
            }
            ShadowLooper.idleMainLooper();
            // A tolerance of 0.01 lets 0.48 pass for anything from 0.47 to 0.49.
            assertArrayEquals(expected[i], tilt.getDiffValues(), 0.01);
        }
        tilt.stop();
        // After stop both values must be exactly zero, since new double[2] is {0, 0} and the delta
        // is 0.
        assertArrayEquals(new double[2], tilt.getDiffValues(), 0);
    }
}
