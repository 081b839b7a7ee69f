/*
 * Tests the phone side: each test opens the settings screen for the node "watch" and checks what
 * it shows and what it sends. A Wearable API client built before each test plays the watch. It
 * stores data items for the screen to read and records every config message into sent. Gallery
 * picks come back either from the real gallery activity or from the local broadcast it sends.
 */
package wearable.android.breel.com.thehundreds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.companion.WatchFaceCompanion;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wearable.android.breel.com.thehundreds.config.ScrollViewExt;
import wearable.android.breel.com.thehundreds.utils.SessionSavedValues;
import wearable.android.breel.com.thehundreds.viewers.WatchFaceSettingsViewer;

/** The phone's jobs, from the settings screen's start, with a peer that records what reaches the watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    /**
     * Expected pixel colours: the centres of the dots_1 and stripes_2 thumbnails, and the choose
     * button's art with random mode off (ON_ART) and on (OFF_ART).
     */
    private static final int DOTS_1 = Color.parseColor("#581c87"), STRIPES_2 = Color.parseColor("#14532d");
    private static final int ON_ART = Color.parseColor("#00897b"), OFF_ART = Color.parseColor("#757575");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every config message that reaches the watch, in arrival order; assertSent reads the last
     * one.
     */
    private final List<DataMap> sent = new ArrayList<>();
    private GoogleApiClient watch;

    @Before
    public void connectWatch() {
        watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.connect();
        ShadowLooper.idleMainLooper();
        // The listener also fails the test if any message uses a path other than the config path.
        Wearable.MessageApi.addListener(watch, event -> {
            assertEquals(WatchFaceSettingsViewer.PATH_WITH_FEATURE, event.getPath());
            sent.add(DataMap.fromByteArray(event.getData()));
        });
    }

    /**
     * setup() runs create, start and resume; idling afterwards lets the connection and data item
     * callbacks apply the watch's config before the test looks.
     */
    private ActivityController<WatchFaceSettingsActivity> open() {
        Intent intent = new Intent(app, WatchFaceSettingsActivity.class).putExtra(WatchFaceCompanion.EXTRA_PEER_ID, "watch");
        ActivityController<WatchFaceSettingsActivity> controller = Robolectric.buildActivity(WatchFaceSettingsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Samples the middle pixel, which lies inside the circle, so it holds the thumbnail's own
     * colour.
     */
    private static int centre(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Samples pixel (1,1) of the background; a background that is not a BitmapDrawable makes the
     * cast throw.
     */
    private static int art(View button) {
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(1, 1);
    }

    private void assertSent(String key, String value) {
        // Idling delivers queued messages first; if nothing was ever sent, get(-1) throws and the
        // test fails.
        ShadowLooper.idleMainLooper();
        assertEquals(value, sent.get(sent.size() - 1).getString(key));
    }

    @Test
    public void openingShowsSavedCircledThumbnailFontAndWatchConfig() {
        DataMap config = new DataMap();
        config.putString(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE, "true");
        config.putString(WatchFaceSettingsViewer.KEY_RANDOM_MODE_SWTICH, "false");
        // Stored before the screen opens, so onConnected finds this item for node "watch".
        Wearable.DataApi.putDataItem(watch, PutDataRequest.create(WatchFaceSettingsViewer.PATH_WITH_FEATURE).setData(config.toByteArray()));
        // This is the same form of path that a gallery pick stores, as the gallery test checks.
        new SessionSavedValues(app).store(SessionSavedValues.CURRENT_CHOOSEN_THUMBNAIL, "pattern_thumbnails/stripes_2.png");

        WatchFaceSettingsActivity activity = open().get();

        ImageView image = activity.findViewById(R.id.choosenImage);
        Bitmap circle = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A transparent corner shows that the image is the circular crop; its centre shows
        // stripes_2.
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
        assertEquals(STRIPES_2, centre(image));
        // No colour filter while random mode is off; the next test sees one while it is on.
        assertNull(image.getColorFilter());
        assertTrue(((ToggleButton) activity.findViewById(R.id.twentyFourClockBtn)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.switchBtn)).isChecked());
        assertEquals(ON_ART, art(activity.findViewById(R.id.chooseButton)));
        // The time and background texts share one typeface, and it is not the default.
        Typeface font = ((TextView) activity.findViewById(R.id.timeTextA)).getTypeface();
        assertNotEquals(Typeface.DEFAULT, font);
        assertEquals(font, ((TextView) activity.findViewById(R.id.backgroundText)).getTypeface());
    }

    @Test
    public void openingWithNothingStoredShowsFirstThumbnailTwelveHourAndRandom() {
        // With no data item, setDefaults gets an empty map: random mode on, 12-hour clock, first
        // thumbnail shown greyed.
        WatchFaceSettingsActivity activity = open().get();

        ImageView image = activity.findViewById(R.id.choosenImage);
        assertEquals(DOTS_1, centre(image));
        assertNotNull(image.getColorFilter());
        assertFalse(((ToggleButton) activity.findViewById(R.id.twentyFourClockBtn)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.switchBtn)).isChecked());
        assertEquals(OFF_ART, art(activity.findViewById(R.id.chooseButton)));
    }

    @Test
    public void randomToggleSwitchesGreyAndArtAndSendsMode() {
        WatchFaceSettingsActivity activity = open().get();
        ImageView image = activity.findViewById(R.id.choosenImage);
        View chooseButton = activity.findViewById(R.id.chooseButton);

        // Random mode starts on, so the first click turns it off and sends "false", and the second
        // click restores the starting state.
        activity.findViewById(R.id.switchBtn).performClick();
        assertNull(image.getColorFilter());
        assertEquals(ON_ART, art(chooseButton));
        assertSent(WatchFaceSettingsViewer.KEY_RANDOM_MODE_SWTICH, "false");

        activity.findViewById(R.id.switchBtn).performClick();
        assertNotNull(image.getColorFilter());
        assertEquals(OFF_ART, art(chooseButton));
        assertSent(WatchFaceSettingsViewer.KEY_RANDOM_MODE_SWTICH, "true");
    }

    @Test
    public void twentyFourHourToggleSendsHourFormat() {
        // The 24-hour toggle starts off, so one click sends "true".
        open().get().findViewById(R.id.twentyFourClockBtn).performClick();
        assertSent(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE, "true");
    }

    @Test
    public void selectButtonLeavesRandomModeThenOpensGallery() {
        WatchFaceSettingsActivity activity = open().get();
        Button chooseButton = activity.findViewById(R.id.chooseButton);

        // While random mode is on, the first click only switches it off and starts nothing; a
        // second click opens the gallery.
        chooseButton.performClick();
        assertFalse(((ToggleButton) activity.findViewById(R.id.switchBtn)).isChecked());
        assertSent(WatchFaceSettingsViewer.KEY_RANDOM_MODE_SWTICH, "false");
        assertNull(shadowOf(activity).getNextStartedActivity());

        chooseButton.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchFaceGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the paths in this order, from the thumbnails folder rather than the
        // pattern_thumbnails folder the screen stores.
        assertEquals(Arrays.asList("thumbnails/dots_1.png", "thumbnails/stripes_1.png", "thumbnails/stripes_2.png"),
                gallery.getStringArrayListExtra("array"));
    }

    @Test
    public void galleryPagesThumbnailsAndPickIsStoredShownAndSent() {
        WatchFaceSettingsActivity settings = open().get();
        // Turning random mode off first lets one click on the choose button open the gallery.
        settings.findViewById(R.id.switchBtn).performClick();
        settings.findViewById(R.id.chooseButton).performClick();
        WatchFaceGalleryActivity gallery = Robolectric.buildActivity(WatchFaceGalleryActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ScrollViewExt scrollView = gallery.findViewById(R.id.galleryScroll);
        LinearLayout items = gallery.findViewById(R.id.galleryItems);
        View arrowTop = gallery.findViewById(R.id.arrowTop), arrowBottom = gallery.findViewById(R.id.arrowBottom);

        assertEquals(3, items.getChildCount());
        // The second page starts exactly one scroll view height down, so each page is one screen
        // tall.
        assertEquals(scrollView.getHeight(), items.getChildAt(1).getTop());
        assertEquals(View.INVISIBLE, arrowTop.getVisibility());
        assertEquals(View.VISIBLE, arrowBottom.getVisibility());

        // lifting the finger past half a page snaps to the next page
        scrollView.scrollTo(0, scrollView.getHeight() * 6 / 10);
        long now = SystemClock.uptimeMillis();
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the main looper by a second lets the snap's scheduled work run.
        ShadowLooper.idleMainLooper(1000);
        ExampleStart.draw(gallery.getWindow().getDecorView()); // a frame runs the scroll animation
        assertEquals(scrollView.getHeight(), scrollView.getScrollY());
        // On the second page neither end is reached, so both arrows show; scrolling to twice the
        // height reaches the last page and hides the bottom arrow.
        assertEquals(View.VISIBLE, arrowTop.getVisibility());
        assertEquals(View.VISIBLE, arrowBottom.getVisibility());
        scrollView.scrollTo(0, scrollView.getHeight() * 2);
        assertEquals(View.INVISIBLE, arrowBottom.getVisibility());

        // Tapping the third page picks "thumbnails/stripes_2.png": the gallery finishes, and the
        // screen stores it as "pattern_thumbnails/stripes_2.png", shows it and sends the bare name
        // "stripes_2".
        items.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gallery.isFinishing());
        assertEquals("pattern_thumbnails/stripes_2.png", new SessionSavedValues(app).getCurrentThumbnail());
        assertEquals(STRIPES_2, centre(settings.findViewById(R.id.choosenImage)));
        assertSent(WatchFaceSettingsViewer.KEY_IMAGE_UPDATE, "stripes_2");
        // A freshly opened screen reads the stored pick back.
        assertEquals(STRIPES_2, centre(open().get().findViewById(R.id.choosenImage)));
    }

    @Test
    public void leavingUnregistersTheGalleryReceiver() {
        // The full teardown runs onDestroy before the broadcast is sent.
        open().pause().stop().destroy();

        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("GALLERY_IMAGE_RECEIVED").putExtra("path", "thumbnails/stripes_2.png"));
        ShadowLooper.idleMainLooper();
        // The destroyed screen no longer reacts: nothing is stored and nothing reaches the watch.
        assertNull(new SessionSavedValues(app).getCurrentThumbnail());
        assertTrue(sent.isEmpty());
    }
}
