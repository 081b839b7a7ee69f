/*
 * Runs the phone-side watch-face settings screen on an Activity's existing layout. It lists
 * thumbnail assets, shows the chosen one, and pushes each setting change to the watch through
 * DataMapManager. The constructor looks up views and attaches listeners at once, so the Activity
 * must already have its content view set. destroy unregisters the local broadcast receiver and
 * belongs in the screen's teardown. The random-mode toggle and the choose button share state:
 * while random mode is on, the thumbnail is tinted grey and tapping the button turns random mode
 * off instead of opening the gallery. A gallery pick comes back as a local broadcast, is saved to
 * SessionSavedValues and is sent to the watch.
 */
package wearable.android.breel.com.thehundreds.viewers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import wearable.android.breel.com.thehundreds.R;
import wearable.android.breel.com.thehundreds.WatchFaceGalleryActivity;
import wearable.android.breel.com.thehundreds.utils.DataMapManager;
import wearable.android.breel.com.thehundreds.utils.GetCircleBitmap;
import wearable.android.breel.com.thehundreds.utils.SessionSavedValues;

public class WatchFaceSettingsViewer{

    private View gallerySelectionView;
    private Button chooseBtn;
    /**
     * Asset paths of the thumbnails, replaced by addToList and passed to the gallery screen; index
     * 0 is the fallback thumbnail.
     */
    public ArrayList<String> array = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance; it is set to a pattern_thumbnails path on each
     * gallery pick.
     */
    public static String galleryImageChoosen;
    private TextView timeTextA, timeTextB, backgroundText;
    private ToggleButton switchBtn, twentyFourClockBtn;
    private ImageView choosenImage;

    private Typeface tf;
    private SessionSavedValues savedSession;
    public DataMapManager dataMapManager;
    private static String TAG = "WatchFaceSettingsViewer";
    public static final String KEY_RANDOM_MODE_SWTICH = "RANDOM_MODE_SWTICH";
    public static final String KEY_HOUR_FORMAT_TYPE = "HOUR_FORMAT_TYPE";
    public static final String KEY_IMAGE_UPDATE = "IMAGE_UPDATE";
    private GoogleApiClient mGoogleApiClient;
    private Activity context;
    public static final String PATH_WITH_FEATURE = "/watch_face_config/breel";
    private String mPeerId;

    /**
     * Keeps the client and peer id for the DataMapManager built in createUI, then builds the UI
     * immediately.
     */
    public WatchFaceSettingsViewer(Activity activity, GoogleApiClient googleApiClient, String peerId) {
        context = activity;
        mGoogleApiClient = googleApiClient;
        mPeerId = peerId;

        createUI();

    }


    /**
     * Pairs with the registration in createUI; without it the receiver stays registered and keeps
     * this viewer and its Activity reachable.
     */
    public void destroy(){
        LocalBroadcastManager.getInstance(context).unregisterReceiver(galleryImageReceiver);
    }

    private void createUI(){
        savedSession = new SessionSavedValues(context);

        //Start listener to check if image was choosen
        LocalBroadcastManager.getInstance(context).registerReceiver(
                galleryImageReceiver, new IntentFilter("GALLERY_IMAGE_RECEIVED"));
        chooseBtn = (Button) context.findViewById(R.id.chooseButton);

        // Must run before checkThumbnailImage, which falls back to array.get(0) when no thumbnail
        // has been saved.
        addToList("thumbnails");


        setupButtonListener(chooseBtn, new Intent(context, WatchFaceGalleryActivity.class));

        // Clears any value an earlier instance left in the static field; the receiver sets it
        // again on the next pick.
        galleryImageChoosen = null;


        switchBtn = (ToggleButton) context.findViewById(R.id.switchBtn);
        // Every click handler and the receiver send their changes to the watch through this
        // manager.
        dataMapManager = new DataMapManager(mGoogleApiClient, mPeerId);
        choosenImage = (ImageView) context.findViewById(R.id.choosenImage);


        //ViewTreeObserver to get height and width of Image Button
        ViewTreeObserver vto = chooseBtn.getViewTreeObserver();
        // Runs once the button has been measured, sizes choosenImage to the same width and height,
        // then removes itself so this happens only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int w = chooseBtn.getMeasuredWidth();
                int h = chooseBtn.getMeasuredHeight();


                // New params carry no layout rules, so any positioning rules choosenImage had in
                // XML are replaced and only width and height remain.
                RelativeLayout.LayoutParams relativeParams = new
                        RelativeLayout.LayoutParams(w, h);
                choosenImage.setLayoutParams(relativeParams);

                chooseBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Brandon_med.otf");
        timeTextA = (TextView) context.findViewById(R.id.timeTextA);
        timeTextB = (TextView) context.findViewById(R.id.timeTextB);
        backgroundText = (TextView) context.findViewById(R.id.backgroundText);
        timeTextA.setTypeface(tf);
        timeTextB.setTypeface(tf);
        backgroundText.setTypeface(tf);

        // Depends on savedSession and array being filled earlier in this method.
        checkThumbnailImage();


        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state here. On means random mode, shown by a
                // grey tint and the off artwork on the choose button.
                if(switchBtn.isChecked()) {
                    setToGreyScale(choosenImage);

                    chooseBtn.setBackgroundResource(R.drawable.selectoff_2);

                }
                else{
                    chooseBtn.setBackgroundResource(R.drawable.selecton_2);
                    choosenImage.setColorFilter(null);


                }
                // The watch receives the state as the string "true" or "false".
                dataMapManager.sendMessage(KEY_RANDOM_MODE_SWTICH, String.valueOf(switchBtn.isChecked())); //Send datamap
            }
        });


        twentyFourClockBtn = (ToggleButton) context.findViewById(R.id.twentyFourClockBtn);
        twentyFourClockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dataMapManager.sendMessage(KEY_HOUR_FORMAT_TYPE, String.valueOf(twentyFourClockBtn.isChecked())); //Send datamap

            }
        });


    }

    /**
     * Applies a config read from the watch without sending anything back. A missing hour format
     * defaults to unchecked and a missing random mode to checked; Boolean.valueOf ignores case, so
     * "TRUE" checks the button and any other text such as "yes" unchecks it. It then repeats the
     * tint and artwork choice made by the toggle's click handler.
     */
    public void setDefaults(final DataMap config){
        String twentyFourString = config.getString(KEY_HOUR_FORMAT_TYPE);
        String randomString = config.getString(KEY_RANDOM_MODE_SWTICH);
        twentyFourClockBtn.setChecked(Boolean.valueOf((twentyFourString != null) ? twentyFourString : String.valueOf(false)));
        switchBtn.setChecked(Boolean.valueOf((randomString != null) ? randomString : String.valueOf(true)));

        if(switchBtn.isChecked()) {
            setToGreyScale(choosenImage);

            chooseBtn.setBackgroundResource(R.drawable.selectoff_2);

        }
        else{

            choosenImage.setColorFilter(null);
            chooseBtn.setBackgroundResource(R.drawable.selecton_2);

        }
    }


    /**
     * Shows the saved thumbnail path if there is one, otherwise the first entry of array, passed
     * through GetCircleBitmap.of. When nothing is saved it requires at least one asset under
     * thumbnails.
     */
    private void checkThumbnailImage(){
        if(savedSession.getCurrentThumbnail() != null)
            choosenImage.setImageBitmap(GetCircleBitmap.of(bitmapFromAssets(savedSession.getCurrentThumbnail())));
        else
            choosenImage.setImageBitmap(GetCircleBitmap.of(bitmapFromAssets(array.get(0))));


    }

    private void setToGreyScale(ImageView imageView) {
        // Every colour channel takes 40% of the source red channel
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] {
                .4f, 0, 0, 0, 0,
                .4f, 0, 0, 0, 0,
                .4f, 0, 0, 0, 0,
                0, 0, 0, 1, 0 });

        // For example, a pixel with red 200, green 50 and blue 0 becomes 80 on all three channels,
        // so the grey depends on red alone; alpha passes through unchanged.
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(f);
    }

    //Receives the image picked in the gallery screen
    private BroadcastReceiver galleryImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context localContext, Intent callbackIntent) {
            // The "path" extra must be present, since the replace calls below run on it directly.
            String imageChoosen = callbackIntent.getStringExtra("path");


            // Traced example: "thumbnails/abc.png" becomes "abc.png", galleryImageChoosen becomes
            // "pattern_thumbnails/abc.png", and imageChoosen ends as "abc".
            imageChoosen = imageChoosen.replace("thumbnails/", "");

            galleryImageChoosen = "pattern_thumbnails/" + imageChoosen;

            imageChoosen = imageChoosen.replace(".png", "");

            // The saved value points into pattern_thumbnails, so checkThumbnailImage now loads
            // from that folder rather than from thumbnails.
            savedSession.store(SessionSavedValues.CURRENT_CHOOSEN_THUMBNAIL, galleryImageChoosen);
            checkThumbnailImage();


            // The watch gets only the bare name, without folder or extension.
            dataMapManager.sendMessage(KEY_IMAGE_UPDATE, imageChoosen); //Send datamap
        }
    };

    /**
     * While random mode is off, a tap opens the gallery with the asset list as the "array" extra.
     * While it is on, a tap only turns random mode off, clears the tint and tells the watch.
     */
    private void setupButtonListener(View button, final Intent sendIntent) {

        button.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                if(!switchBtn.isChecked()) {
                    Bundle b = new Bundle();
                    b.putStringArrayList("array", array);
                    Intent i = new Intent(context, WatchFaceGalleryActivity.class);
                    i.putExtras(b);
                    context.startActivity(i);
                }
                else{
                    chooseBtn.setBackgroundResource(R.drawable.selecton_2);

                    switchBtn.setChecked(false);
                    choosenImage.setColorFilter(null);

                    dataMapManager.sendMessage(KEY_RANDOM_MODE_SWTICH, String.valueOf(switchBtn.isChecked())); //Send datamap
                }
            }

        });

    }

    /**
     * Returns the decoded bitmap. If opening the asset fails, the error is only printed and
     * decoding is still attempted with no stream; an opened stream is closed after decoding.
     */
    public Bitmap bitmapFromAssets(String strName){

        Bitmap bitmap = null;

        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Replaces array with a new list rather than clearing it, so a reference taken earlier still
     * holds the old entries. Each asset name is prefixed with its folder, for example
     * thumbnails/a.png, in the order AssetManager.list returns. If listing throws an IOException,
     * the list stays empty.
     */
    public void addToList(String path){
        array = null;
        array = new ArrayList<String>();
        try {
            String[] f = context.getAssets().list(path);

            for (String f1 : f) {
                array.add(path + File.separator + f1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
