/*
 * A vertical ScrollView that pages through full-screen items. Each measure pass sizes every
 * RelativeLayout inside its last child, a LinearLayout, to the view's own size. Flings step one
 * page, and releasing a drag snaps to the nearest page. Both share mActiveFeature, and page height
 * includes the stored window insets. Those insets also pad the optional top and bottom arrow
 * images, and scroll changes report top and bottom state to the listener. Flings rely on mItems,
 * which is set only once onMeasure has run.
 */
package wearable.android.breel.com.thehundreds.config;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

	/**
	 * Minimum vertical travel in pixels between a fling's down and up events; also subtracted from
	 * the insets when padding the arrows.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 30;

	/**
	 * Index of the page last snapped to, written by both the release snap and the fling handler.
	 */
	private int mActiveFeature;
	private GestureDetector mGestureDetector;

	private LinearLayout mItems;

	private ScrollViewListener scrollViewListener = null;

	/**
	 * Starts at zero, so page height equals the measured height until insets arrive.
	 */
	private Rect mInsets;

	private ImageView mArrowTop;
	private ImageView mArrowBottom;

	public ScrollViewExt(Context context) {
		super(context);
		mInsets = new Rect(0, 0, 0, 0);
		init(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInsets = new Rect(0, 0, 0, 0);
		init(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInsets = new Rect(0, 0, 0, 0);
		init(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Requires the last child to be a LinearLayout whose children are all RelativeLayouts; any
		// other type throws ClassCastException.
		mItems = (LinearLayout) this.getChildAt(this.getChildCount() - 1); // get last child

		for (int i = 0; i < mItems.getChildCount(); i++) {
			RelativeLayout item = (RelativeLayout) mItems.getChildAt(i); // childrens are the rl with icons and descriptions
			// Each item takes the full size given by the specs, so one item fills the viewport.
			item.setLayoutParams(new LinearLayout.LayoutParams(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)));
			item.measure(widthMeasureSpec, heightMeasureSpec);
		}

        setInsetsToArrows();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {

		mInsets = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
				insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());

		if (mItems != null) {
			for (int i = 0; i < mItems.getChildCount(); i++) {
				RelativeLayout item = (RelativeLayout) mItems.getChildAt(i); // childrens are the rl with icons and
																				// descriptions
				item.setLayoutParams(new LinearLayout.LayoutParams(this.getMeasuredWidth(), this.getMeasuredHeight()));
				item.measure(this.getMeasuredWidth(), this.getMeasuredHeight());
			}
		}

        setInsetsToArrows();

		return super.onApplyWindowInsets(insets);
	}

    /**
     * Pulls each arrow in 5 px from its inset. A top inset of 30 gives top padding 25, and an
     * inset under 5 gives 0.
     */
    private void setInsetsToArrows() {
        if (mArrowTop != null) {
            mArrowTop.setPadding(0, Math.max(mInsets.top - SWIPE_MIN_DISTANCE, 0), 0, 0);
        }
        if (mArrowBottom != null) {
            mArrowBottom.setPadding(0, 0, 0, Math.max(mInsets.bottom - SWIPE_MIN_DISTANCE, 0));
        }
    }

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollViewListener != null) {
			final View view = this.getChildAt(this.getChildCount() - 1);

			// With content bottom 1000, bottom inset 20, height 300 and scrollY 680, this is
			// 1000-20-980 = 0, so reachedBottom is true.
			final boolean reachedBottom = view.getBottom() - mInsets.bottom - (getHeight() + getScrollY()) <= 0;
			final boolean onTop = getScrollY() == 0;

			scrollViewListener.onScrollChanged(onTop, reachedBottom);
		}
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {

		mGestureDetector = new GestureDetector(context, new MyGestureDetector());

		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A fling the detector consumes skips the snap below.
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollY = getScrollY();
					// The listener is set on this view, so v is this view. With measured height
					// 300 and insets 10 and 10, a page is 320. scrollY 500 gives (500+160)/320 =
					// 2, so it snaps to 640, while scrollY 470 gives 1 and snaps to 320.
					int featureHeight = v.getMeasuredHeight() + mInsets.top + mInsets.bottom;
					mActiveFeature = ((scrollY + (featureHeight / 2)) / featureHeight);
					int scrollTo = mActiveFeature * featureHeight;
					ScrollViewExt.this.smoothScrollTo(0, scrollTo);
					return true;
				} else {
					// Returning false lets ScrollView handle move events itself, so dragging still
					// scrolls freely.
					return false;
				}
			}
		});
	}

	// Custom gesture detector
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (e1 != null && e2 != null) {
					// Avoid any bad event
					if ((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
						int featureHeight = ScrollViewExt.this.getMeasuredHeight() + mInsets.top + mInsets.bottom;
						// Swipe up
						mActiveFeature = (mActiveFeature < (mItems.getChildCount() - 1)) ? mActiveFeature + 1 : mItems.getChildCount() - 1;
						ScrollViewExt.this.smoothScrollTo(0, mActiveFeature * featureHeight);
						return true;
					} else if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
						// Swipe down
						int featureHeight = ScrollViewExt.this.getMeasuredHeight() + mInsets.top + mInsets.bottom;
						mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
						ScrollViewExt.this.smoothScrollTo(0, mActiveFeature * featureHeight);
						return true;
					}
				}
			} catch (Exception e) {
				// Any error is logged and false returned, so the release branch of the touch
				// listener snaps instead.
				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
			}
			return false;
		}
	}

	/**
	 * Padding is applied at once, so arrows can be set before or after insets arrive.
	 */
	public void setArrowTop(ImageView arrow) {
		mArrowTop = arrow;
        setInsetsToArrows();
	}

	public void setArrowBottom(ImageView arrow) {
		mArrowBottom = arrow;
        setInsetsToArrows();
	}

}
