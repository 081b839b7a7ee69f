/*
 * Renders a digital clock face in three layers: a background image, the digits and a foreground
 * image. The digits are composed in a fixed 320×320 offscreen bitmap and scaled into the screen
 * bounds. The background and foreground images are drawn in rectangles 5% larger than the screen
 * and shifted in opposite directions by accelerometer tilt from OrientationController, giving a
 * parallax effect. Designs and the digit tint come from DesignsParser, and digit spacing uses
 * offsets loaded by OffsetParser. Ambient, visibility and low-bit/burn-in setters change design,
 * start or stop the sensor, and reconfigure the paints through updateNumbersColors.
 */
package wearable.android.breel.com.thehundreds.viewcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.Log;

public class WatchfaceController implements DesignUpdatedEvent {

    private final OffsetParser mOffset;
    private final DesignsParser mDesignParser;
    private OrientationController mOrientationController;

    private static final float POSITION_X_COLON = 0.47f;
    /**
     * Both rectangles here are recomputed from the screen bounds on every drawWatchFace call, so
     * their constructor sizes are only initial values.
     */
    private Rect mCanvasRect = new Rect();

    private Rect mParallaxRect = new Rect();
    private Rect mParallaxRect2 = new Rect();
    private Paint mBGDImgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mNumbersPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mFGDImgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Rect mHoursRectU, mHoursRectT, mMinutesRectU, mMinutesRectT, mColonRect;
    /**
     * Offscreen target for the digits. It is cleared and redrawn each frame at 320×320,
     * independent of the screen size.
     */
    private Bitmap mContent;
    private Canvas mContentCanvas;
    private boolean mVisibility;
    private boolean showDots = true;
    private Number[] mNumbers = new Number[11];

    /**
     * setAmbientMode resets mLowBitAmbient to true on every call, so a setLowBitAmbient value only
     * holds until the next ambient change.
     */
    private boolean mAmbientMode = false, mLowBitAmbient = false, mBurnInProtection = false;
    private boolean mIsRandomDesign = true;
    /**
     * The prev fields keep last frame's smoothed parallax, which updateParallax eases from.
     */
    private float parallaxX = 0, parallaxY = 0, prevParallaxX = 0, prevParallaxY = 0;


    public WatchfaceController(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        mBGDImgPaint.setStyle(Paint.Style.FILL);
        mBGDImgPaint.setColor(Color.WHITE);
        mBGDImgPaint.setAntiAlias(true);
        mBGDImgPaint.setFilterBitmap(true);
        mBGDImgPaint.setDither(true);

        mNumbersPaint.setAntiAlias(true);
        mNumbersPaint.setFilterBitmap(true);
        mNumbersPaint.setDither(true);
        mNumbersPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));

        mFGDImgPaint.setStyle(Paint.Style.FILL);
        mFGDImgPaint.setColor(Color.WHITE);
        mFGDImgPaint.setAntiAlias(true);
        mFGDImgPaint.setFilterBitmap(true);
        mFGDImgPaint.setDither(true);

        mCanvasRect.set(0, 0, 320, 320);
        mParallaxRect.set(0, 0, 350, 350);
        mParallaxRect2.set(0, 0, 350, 350);

        // digits 0-9 plus the colon at index 10
        for (int i = 0; i < mNumbers.length; i++) {
            mNumbers[i] = new Number(context);
            mNumbers[i].prepareNumberImage(i);
            mNumbers[i].setDensityImage(density);
        }

        mOffset = new OffsetParser("offsets.json", context);

        mDesignParser = new DesignsParser("designs.json", context, this);

        mContent = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        mContentCanvas = new Canvas(mContent);

        // mIsRandomDesign starts true, so construction always prepares a random design.
        if (mIsRandomDesign) {
            mDesignParser.prepareRandomDesign(true);
        } else {
            mDesignParser.selectSelectedDesign();
        }

        mOrientationController = new OrientationController(context);
        mLowBitAmbient = true;

    }

    /**
     * Digit arguments must be 0–9, since they index mNumbers. An hourT of 0 is not drawn.
     */
    public void drawWatchFace(Canvas canvas, Rect screenBounds, int hourT, int hourU, int minuteT, int minuteU) {
        Log.d("CANVAS SIZE", "Width: " + canvas.getWidth() + ", Height: " + canvas.getHeight());
        Log.d("BOUNDS", screenBounds.toString());

        int width = screenBounds.width(), height = screenBounds.height();
        // The image rectangles are 5% larger than the screen. For width 320 this gives 336,
        // leaving 16 px of slack.
        int parallaxWidth = (int) Math.round(width * 1.05), parallaxHeight = (int) Math.round(height * 1.05);

        updateParallax();

        // Because the cast happens before the /2, this truncates. With slack 16 and parallaxX 0.5:
        // (int)(16×0.5)=8, then 8/2=4 px.
        int parallaxOffsetX = (int) ((parallaxWidth - width) * parallaxX) / 2;
        int parallaxOffsetY = (int) ((parallaxHeight - height) * parallaxY) / 2;

        // Centres the oversized rectangle on the screen. For left 0 and slack 16: 0 − 16/2 = −8,
        // so the image spans −8..328 before the tilt shift.
        int initialOffsetX = (int) Math.round(screenBounds.left * 1.05 - (parallaxWidth - width) / 2);
        int initialOffsetY = (int) Math.round(screenBounds.top * 1.05 - (parallaxHeight - height) / 2);

        mCanvasRect.set(screenBounds);
        mParallaxRect.set(initialOffsetX + parallaxOffsetX, initialOffsetY + parallaxOffsetY,
                initialOffsetX + parallaxWidth + parallaxOffsetX, initialOffsetY + parallaxHeight + parallaxOffsetY);
        // The foreground uses the opposite tilt shift to the background, so the two layers slide
        // against each other.
        mParallaxRect2.set(initialOffsetX - parallaxOffsetX, initialOffsetY - parallaxOffsetY,
                initialOffsetX + parallaxWidth - parallaxOffsetX, initialOffsetY + parallaxHeight - parallaxOffsetY);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mContentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Background and foreground images are skipped only in ambient mode with burn-in
        // protection or low-bit ambient.
        if (!mAmbientMode || (!mBurnInProtection && !mLowBitAmbient)) {
            if(mDesignParser.getCurrentBGD() != null) {
                canvas.drawBitmap(mDesignParser.getCurrentBGD(), null, mParallaxRect, mBGDImgPaint);
            }
        }

        drawNumbers(mContentCanvas, 320, 320, hourT, hourU, minuteT, minuteU);

        // Scales the 320×320 digit bitmap into the actual screen bounds.
        canvas.drawBitmap(mContent, null, mCanvasRect, mBGDImgPaint);

        if (!mAmbientMode || (!mBurnInProtection && !mLowBitAmbient)) {
            if(mDesignParser.getCurrentFGD() != null && mDesignParser.isForeground()) {
                canvas.drawBitmap(mDesignParser.getCurrentFGD(), null, mParallaxRect2, mFGDImgPaint);
            }
        }

    }

    private void drawNumbers(Canvas canvas, int width, int height, int hourT, int hourU, int minuteT, int minuteU) {

        placeNumbers(width, height, hourT, hourU, minuteT, minuteU);

        // showDots was computed on the previous frame, because it is updated after this check. In
        // ambient mode the colon is always drawn.
        if (showDots || mAmbientMode) {
            canvas.drawBitmap(mNumbers[10].getNumberImage(mAmbientMode && mBurnInProtection), null, mColonRect, mNumbersPaint);
        }

        // blink the colon every half second
        showDots = (System.currentTimeMillis() % 1000) < 500;

        // getNumberImage receives true only in ambient mode with burn-in protection.
        canvas.drawBitmap(mNumbers[hourU].getNumberImage(mAmbientMode && mBurnInProtection), null, mHoursRectU, mNumbersPaint);
        if (hourT > 0) {
            canvas.drawBitmap(mNumbers[hourT].getNumberImage(mAmbientMode && mBurnInProtection), null, mHoursRectT, mNumbersPaint);
        }
        canvas.drawBitmap(mNumbers[minuteT].getNumberImage(mAmbientMode && mBurnInProtection), null, mMinutesRectT, mNumbersPaint);
        canvas.drawBitmap(mNumbers[minuteU].getNumberImage(mAmbientMode && mBurnInProtection), null, mMinutesRectU, mNumbersPaint);
    }

    private void placeNumbers(int width, int height, int hourT, int hourU, int minuteT, int minuteU) {
        // The colon is anchored at 47% of the width and the vertical centre. For 320 that is x =
        // round(150.4) = 150. It gets −1 as its neighbour and uses the minutes offsets.
        mColonRect = mNumbers[10].getRectNumber(Math.round(width * POSITION_X_COLON), Math.round(height / 2), -1, "minutes", mOffset);
        // The hour unit goes left of the colon by half its image width, with the colon index 10 as
        // neighbour. The hour tens then chain off the hour unit's left edge. The minute digits
        // chain rightward the same way.
        mHoursRectU = mNumbers[hourU].getRectNumber(Math.round(mColonRect.left - mNumbers[hourU].getImageWidth() / 2), Math.round(height / 2), 10, "hours", mOffset);
        if (hourT > 0) {
            mHoursRectT = mNumbers[hourT].getRectNumber(Math.round(mHoursRectU.left - mNumbers[hourT].getImageWidth() / 2), Math.round(height / 2), hourU, "hours", mOffset);
        }
        mMinutesRectT = mNumbers[minuteT].getRectNumber(Math.round(mColonRect.right + mNumbers[minuteT].getImageWidth() / 2), Math.round(height / 2), 10, "minutes", mOffset);
        mMinutesRectU = mNumbers[minuteU].getRectNumber(Math.round(mMinutesRectT.right + mNumbers[minuteU].getImageWidth() / 2), Math.round(height / 2), minuteT, "minutes", mOffset);

        // Move all the rects to center them horizontally
        int offset;
        // Shifts everything so the span from the leftmost digit to the minute unit's right edge is
        // centred. For example, left 40 and right 260 gives span 220, (320−220)/2 = 50, and offset
        // = 50 − 40 = 10.
        if (hourT > 0) {
            offset = ((width - (mMinutesRectU.right - mHoursRectT.left)) / 2) - mHoursRectT.left;
        } else {
            offset = ((width - (mMinutesRectU.right - mHoursRectU.left)) / 2) - mHoursRectU.left;
        }
        mColonRect.set(mColonRect.left + offset, mColonRect.top, mColonRect.right + offset, mColonRect.bottom);
        mHoursRectU.set(mHoursRectU.left + offset, mHoursRectU.top, mHoursRectU.right + offset, mHoursRectU.bottom);
        if (hourT > 0) {
            mHoursRectT.set(mHoursRectT.left + offset, mHoursRectT.top, mHoursRectT.right + offset, mHoursRectT.bottom);
        }
        mMinutesRectU.set(mMinutesRectU.left + offset, mMinutesRectU.top, mMinutesRectU.right + offset, mMinutesRectU.bottom);
        mMinutesRectT.set(mMinutesRectT.left + offset, mMinutesRectT.top, mMinutesRectT.right + offset, mMinutesRectT.bottom);

    }

    public void setAmbientMode(boolean ambientMode) {
        // Leaving ambient mode in random mode advances to the next design.
        if (mAmbientMode && !ambientMode && mIsRandomDesign) {
            mDesignParser.selectNextDesign();
        }
        mAmbientMode = ambientMode;
        mLowBitAmbient = true;

        // Ambient mode desaturates both images and stops the sensor. getDiffValues then returns
        // zeros, so the parallax eases back to centre.
        if (mAmbientMode) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            mBGDImgPaint.setColorFilter(f);
            mFGDImgPaint.setColorFilter(f);
            if (mIsRandomDesign) {
                mDesignParser.prepareRandomDesign(false);
            }
            mOrientationController.stop();
        } else {
            // Replaces the grayscale filter when returning to interactive mode.
            mBGDImgPaint.setColorFilter(new ColorFilter());
            mFGDImgPaint.setColorFilter(new ColorFilter());
            mOrientationController.start();
        }

        updateNumbersColors();

    }

    public void destroy() {
        mOrientationController.stop();
    }

    public void setVisibility(boolean visible) {
        // Becoming visible in random mode advances the design. Hiding prepares the next random
        // design.
        if (!mVisibility && visible && mIsRandomDesign) {
            mDesignParser.selectNextDesign();
        }
        mVisibility = visible;

        if (mVisibility) {
            mOrientationController.start();
        } else {
            if (mIsRandomDesign) {
                mDesignParser.prepareRandomDesign(false);
            }
            mOrientationController.stop();
        }

        updateNumbersColors();
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        mLowBitAmbient = lowBitAmbient;

        updateNumbersColors();
    }

    public void setBurnInProtection(boolean burnInProtection) {
        mBurnInProtection = burnInProtection;

        updateNumbersColors();
    }

    public void updateNumbersColors() {
        // In ambient mode with burn-in protection the digits lose the tint. With low-bit ambient
        // only they are tinted white. Either way, anti-aliasing and dithering are turned off on
        // all three paints.
        if (mAmbientMode && (mBurnInProtection || mLowBitAmbient)) {
            if (mBurnInProtection) {
                mNumbersPaint.setColorFilter(new ColorFilter());
            } else {
                mNumbersPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            }
            mBGDImgPaint.setAntiAlias(false);
            mBGDImgPaint.setDither(false);
            mNumbersPaint.setAntiAlias(false);
            mNumbersPaint.setDither(false);
            mFGDImgPaint.setAntiAlias(false);
            mFGDImgPaint.setDither(false);
        } else {
            // Color.parseColor throws IllegalArgumentException if the design colour string is not
            // a recognised colour.
            mNumbersPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mDesignParser.getColor()), PorterDuff.Mode.SRC_ATOP));

            mBGDImgPaint.setAntiAlias(true);
            mBGDImgPaint.setDither(true);
            mNumbersPaint.setAntiAlias(true);
            mNumbersPaint.setDither(true);
            mFGDImgPaint.setAntiAlias(true);
            mFGDImgPaint.setDither(true);

        }
    }

    public void setRandom(boolean isRandomDesign) {
        // Acts only on an actual change. Switching to random reshuffles and prepares a design,
        // while switching off restores the selected design.
        if (mIsRandomDesign != isRandomDesign) {
            mIsRandomDesign = isRandomDesign;
            if (mIsRandomDesign) {
                mDesignParser.shuffleDesigns();
                mDesignParser.prepareRandomDesign(true);
            } else {
                mDesignParser.selectSelectedDesign();
            }
            Log.i("RANDOM DESIGN", "" + isRandomDesign);
        }
    }

    public void setNewDesign(String design, String version) {
        // Ignored while random designs are on.
        if (!mIsRandomDesign) {
            mDesignParser.setSelectedDesign(design, version);
            mDesignParser.selectSelectedDesign();
            Log.i("NEW DESIGN", "Called " + design + " and " + version);

        }
    }

    private void updateParallax() {
        double[] offset = mOrientationController.getDiffValues();
        // The tilt is negated before smoothing, so the background moves against the tilt and the
        // foreground with it.
        parallaxX = (float) -offset[0];
        parallaxY = (float) -offset[1];
        // Moves 92% of the way to the target each frame. From 0 toward −1 this gives −0.92, then
        // −0.9936.
        parallaxX = lerp(prevParallaxX, parallaxX, 0.92f);
        parallaxY = lerp(prevParallaxY, parallaxY, 0.92f);

        prevParallaxX = parallaxX;
        prevParallaxY = parallaxY;
    }

    private float lerp(float a, float b, float percent) {
        return a + percent * (b - a);
    }

    /**
     * The controller passed itself to DesignsParser at construction. This callback re-applies the
     * digit tint from the current design colour.
     */
    @Override
    public void designUpdated() {
        updateNumbersColors();
    }
}
