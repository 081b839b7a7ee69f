/*
 * Reads the accelerometer and turns it into a tilt value for parallax. Each sensor event is copied
 * and posted to a Handler. The Handler low-pass filters the readings into a gravity estimate and
 * normalises it. It then derives roll and pitch in degrees, shifts pitch by 40°, clamps both to
 * ±25° and publishes them scaled to −1..1 in diffValues. start() and stop() register and
 * unregister the listener and toggle the flag that getDiffValues checks.
 */
package wearable.android.breel.com.thehundreds.viewcontroller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class OrientationController {

    private SensorManager mSensorService;
    private boolean updatingValues;
    /**
     * Index 0 holds roll/25 and index 1 holds pitch/25. Only the handler writes it, and
     * getDiffValues hands out this same array rather than a copy.
     */
    private double[] diffValues = new double[2];
    private Sensor mSensor;
    private HandlerOnSensorChanged mHandlerSensor;
    private static final int MSG_UPDATE_VALUES = 0;
    private SensorEventListener mySensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Sends a copy of the values, so the handler works on its own snapshot rather than the
            // event's array after the callback returns.
            Message.obtain(mHandlerSensor, MSG_UPDATE_VALUES, event.values.clone()).sendToTarget();
        }

    };

    public OrientationController(Context context) {
        mSensorService = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        updatingValues = false;
        // A no-argument Handler binds to the looper of the thread running this constructor, so
        // onSensorChangedEvent runs on that thread.
        mHandlerSensor = new HandlerOnSensorChanged();
    }

    public void start() {
        if (mSensor != null) {
            // The flag guards against registering the same listener twice when start is called
            // repeatedly. The log and flag update still run each time.
            if (!updatingValues)
                mSensorService.registerListener(mySensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
            Log.i("Sensor", "Registered GRAVITY Sensor");
            updatingValues = true;
        } else
            Log.e("Sensor", "Unable to register GRAVITY Sensor");
    }

    public void stop() {
        if (mSensor != null) {
            mSensorService.unregisterListener(mySensorEventListener);
            Log.i("Sensor", "Unregistered GRAVITY Sensor");
            updatingValues = false;
        } else
            Log.e("Sensor", "Unable to register GRAVITY Sensor");

    }

    public double[] getDiffValues() {
        // While stopped, this returns a fresh zero pair, so callers see no tilt. After a restart,
        // the old diffValues are returned until a new event changes them.
        return updatingValues ? diffValues : new double[2];
    }

    class HandlerOnSensorChanged extends Handler {

        /**
         * Each sample keeps 70% of the previous estimate and adds 30% of the new reading. For
         * example, previous 0 and reading 9.8 gives 2.94.
         */
        private static final float GRAVITY_FILTER = 0.7f;
        private static final double MAX_VAL_ROT = 25;
        private static final double RAD_TO_DEG = 180 / Math.PI;
        float gX, gY, gZ;
        double roll, pitch;
        double dgX, dgY;

        private double[] lastRotations = new double[2];


        private float gVector[] = new float[3];


        double gSum;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_VALUES:
                    onSensorChangedEvent((float[]) msg.obj);
                    break;
                default:
                    break;
            }
        }

        private void onSensorChangedEvent(float[] values) {
            // low-pass filter to isolate gravity
            gVector[0] = (gVector[0] * GRAVITY_FILTER + (1 - GRAVITY_FILTER) * values[0]);
            gVector[1] = (gVector[1] * GRAVITY_FILTER + (1 - GRAVITY_FILTER) * values[1]);
            gVector[2] = (gVector[2] * GRAVITY_FILTER + (1 - GRAVITY_FILTER) * values[2]);

            gX = gVector[0];
            gY = gVector[1];
            gZ = gVector[2];
            gSum = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            // A zero vector is left as is, avoiding a divide by zero. atan2(0, 0) then yields 0
            // for roll.
            if (gSum != 0) {
                gX /= gSum;
                gY /= gSum;
                gZ /= gSum;
            }
            roll = (Math.atan2(gX, gZ) * RAD_TO_DEG);
            pitch = (Math.atan2(gY, Math.sqrt(gX * gX + gZ * gZ)) * RAD_TO_DEG);

            // A raw pitch of 40° maps to 0. A flat face (gY 0, gZ 1) gives −40, which the clamp
            // below turns into −25 and then −1.
            pitch -= 40;

            pitch = pitch > MAX_VAL_ROT ? MAX_VAL_ROT : pitch;
            pitch = pitch < -MAX_VAL_ROT ? -MAX_VAL_ROT : pitch;

            roll = roll > MAX_VAL_ROT ? MAX_VAL_ROT : roll;
            roll = roll < -MAX_VAL_ROT ? -MAX_VAL_ROT : roll;

            dgX = roll - lastRotations[0];
            dgY = pitch - lastRotations[1];

            // When normalised gY exceeds 0.99, a roll change alone does not count as movement.
            if (gY > 0.99) {
                dgX = 0;
            }
            if (dgX > 180) {
                dgX = 0;
            }
            if (dgX < -180) {
                dgX = 0;
            }
            if (dgY > 180) {
                dgY = 0;
            }
            if (dgY < -180) {
                dgY = 0;
            }

            lastRotations[0] = roll;
            lastRotations[1] = pitch;

            // Values are published only when roll or pitch moved. For example, a roll of 12.5°
            // stores 0.5.
            if (dgX != 0 || dgY != 0) {
                diffValues[0] = roll / MAX_VAL_ROT;
                diffValues[1] = pitch / MAX_VAL_ROT;
            }
        }
    }
}
