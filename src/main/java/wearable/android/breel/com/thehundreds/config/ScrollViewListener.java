package wearable.android.breel.com.thehundreds.config;

public interface ScrollViewListener {
	/**
	 * onTop is true only at scroll position 0. reachedBottom is true once the last child's bottom,
	 * less the bottom inset, is in view.
	 */
	public void onScrollChanged(boolean onTop, boolean reachedBottom);
}
