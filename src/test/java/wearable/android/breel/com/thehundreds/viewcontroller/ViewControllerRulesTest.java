package wearable.android.breel.com.thehundreds.viewcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;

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

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offsetTablesAreReadInTheirOwnOrder() {
        OffsetParser offsets = new OffsetParser("offsets.json", app);
        // json/offsets.json gives 6 after a 1 and 3 before a 1
        assertEquals(6, offsets.getOffsetMinutes(1, 2));
        assertEquals(3, offsets.getOffsetMinutes(2, 1));
        assertEquals(6, offsets.getOffsetHours(1, 2));
        assertEquals(3, offsets.getOffsetHours(2, 1));
        assertEquals(4, offsets.getOffsetMinutesColon(1));
        assertEquals(2, offsets.getOffsetHoursColon(2));
        assertEquals(-1, offsets.getOffsetMinutes(10, 0));
    }

    @Test
    public void digitsAreScaledCentredAndShiftedByOffset() {
        OffsetParser offsets = new OffsetParser("offsets.json", app);
        Number two = new Number(app);
        two.prepareNumberImage(2);
        two.setDensityImage(2f);
        // a 60 x 100 image at density 2 is 24 x 40; minutes move left, hours right, by offset x 0.6
        assertEquals(new Rect(84, 80, 108, 120), two.getRectNumber(100, 100, 1, "minutes", offsets));
        assertEquals(new Rect(89, 80, 113, 120), two.getRectNumber(100, 100, 10, "hours", offsets));
        Number colon = new Number(app);
        colon.prepareNumberImage(10);
        colon.setDensityImage(2f);
        assertEquals(new Rect(96, 80, 104, 120), colon.getRectNumber(100, 100, 1, "minutes", offsets));
    }

    @Test
    public void selectedDesignKeepsItsPlaceUntilAKnownPairIsChosen() {
        DesignsParser designs = new DesignsParser("designs.json", app, () -> { });
        designs.setSelectedDesign("stripes", "2");
        designs.selectSelectedDesign();
        ShadowLooper.idleMainLooper();
        assertEquals("#00ccff", designs.getColor());
        assertNotNull(designs.getCurrentBGD());
        assertFalse(designs.isForeground());
        assertNull(designs.getCurrentFGD());

        designs.setSelectedDesign("dots", "9");
        designs.setSelectedDesign("waves", "1");
        designs.selectSelectedDesign();
        ShadowLooper.idleMainLooper();
        assertEquals("#00ccff", designs.getColor());

        designs.setSelectedDesign("dots", "1");
        designs.selectSelectedDesign();
        ShadowLooper.idleMainLooper();
        assertEquals("#ff3366", designs.getColor());
        assertTrue(designs.isForeground());
        assertNotNull(designs.getCurrentFGD());
    }

    @Test
    public void tiltIsShiftedClampedAndZeroWhileStopped() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        OrientationController tilt = new OrientationController(app);
        tilt.start();

        // pitched 52 degrees reads as 12 of 25; rolled 60 degrees and flat both clamp
        float[][] readings = {{0f, 7.72f, 6.03f}, {8.49f, 0f, 4.9f}};
        double[][] expected = {{0, 0.48}, {1, -1}};
        for (int i = 0; i < readings.length; i++) {
            for (int n = 0; n < 60; n++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(readings[i]).build());
            }
            ShadowLooper.idleMainLooper();
            assertArrayEquals(expected[i], tilt.getDiffValues(), 0.01);
        }
        tilt.stop();
        assertArrayEquals(new double[2], tilt.getDiffValues(), 0);
    }
}
