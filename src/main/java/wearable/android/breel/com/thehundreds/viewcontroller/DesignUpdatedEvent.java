/*
 * Callback DesignsParser invokes once new design bitmaps are decoded.
 */
package wearable.android.breel.com.thehundreds.viewcontroller;

public interface DesignUpdatedEvent {
	public void designUpdated();
}
