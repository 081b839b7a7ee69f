/*
 * Builds one full-page, tappable thumbnail for each asset path in the launching intent's "array"
 * list and keeps the top and bottom arrows in step with the scroll position. The scroll view
 * reports reaching either end through onScrollChanged, which onCreate also calls once itself after
 * the pages are built. A tap hands the page's path to any local broadcast listener and ends the
 * activity.
 */
package wearable.android.breel.com.thehundreds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import wearable.android.breel.com.thehundreds.config.ScrollViewExt;
import wearable.android.breel.com.thehundreds.config.ScrollViewListener;

/**
 * Pages through the thumbnails in the "array" extra, one a screen. A tap broadcasts the picked
 * asset path as GALLERY_IMAGE_RECEIVED and closes the gallery.
 */
public class WatchFaceGalleryActivity extends Activity implements ScrollViewListener {

    /**
     * Kept as fields because onScrollChanged shows and hides them long after onCreate has
     * returned.
     */
    private ImageView mArrowTop, mArrowBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_face_gallery);
        ScrollViewExt scrollView = (ScrollViewExt) findViewById(R.id.galleryScroll);
        LinearLayout items = (LinearLayout) findViewById(R.id.galleryItems);
        mArrowTop = (ImageView) findViewById(R.id.arrowTop);
        mArrowBottom = (ImageView) findViewById(R.id.arrowBottom);
        // The scroll view gets both arrows and this activity as its listener, so scrolling reaches
        // onScrollChanged below.
        scrollView.setArrowTop(mArrowTop);
        scrollView.setArrowBottom(mArrowBottom);
        scrollView.setScrollViewListener(this);

        for (final String path : getIntent().getStringArrayListExtra("array")) {
            RelativeLayout page = new RelativeLayout(this);
            ImageView thumbnail = new ImageView(this);
            // If the asset cannot be opened, the page is still added and still answers taps, only
            // without an image.
            try {
                InputStream is = getAssets().open(path);
                thumbnail.setImageBitmap(BitmapFactory.decodeStream(is));
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Matching the parent makes the thumbnail fill its page.
            page.addView(thumbnail, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop variable is final, so each listener keeps its own page's path; a
                    // local broadcast reaches only receivers in this app's process.
                    LocalBroadcastManager.getInstance(WatchFaceGalleryActivity.this)
                            .sendBroadcast(new Intent("GALLERY_IMAGE_RECEIVED").putExtra("path", path));
                    finish();
                }
            });
            items.addView(page);
        }
        // Before any scroll the view sits at the top, so the top arrow starts hidden; the bottom
        // arrow is hidden only when there is at most one page, e.g. three paths give three
        // children and a visible bottom arrow.
        onScrollChanged(true, items.getChildCount() <= 1);
    }

    @Override
    public void onScrollChanged(boolean onTop, boolean reachedBottom) {
        // INVISIBLE rather than GONE keeps the arrows' space in the layout, so showing them does
        // not shift the pages.
        mArrowTop.setVisibility(onTop ? View.INVISIBLE : View.VISIBLE);
        mArrowBottom.setVisibility(reachedBottom ? View.INVISIBLE : View.VISIBLE);
    }
}
