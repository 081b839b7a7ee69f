/*
 * Stand-in for the Wear support library's CanvasWatchFaceService (the library isn't served). Its
 * host, the watch's system UI, calls the Engine's callbacks; this only lets a watch face run:
 * invalidate() draws a frame through onDraw when the surface gives a canvas.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {

        private boolean mInAmbientMode;

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void invalidate() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                onDraw(canvas, holder.getSurfaceFrame());
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
