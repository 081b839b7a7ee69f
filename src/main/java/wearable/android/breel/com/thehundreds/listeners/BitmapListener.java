/*
 * Callback interface that hands a finished Bitmap to its implementer through onComplete.
 */
package wearable.android.breel.com.thehundreds.listeners;

import android.graphics.Bitmap;

public interface BitmapListener {

    void onComplete(Bitmap bitmap);



}
