/*
 * Holds process-wide mutable static state that any code can read or change: a list of image
 * strings, Instagram connection settings, and a map from integer keys to image views.
 */
package wearable.android.breel.com.thehundreds.core;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Globals {
    public static ArrayList<String> imageList = new ArrayList<String>();
    public static String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    public static String INSTAGRAM_CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    public static String INSTAGRAM_CALLBACK_URL = "instagram://connect";
    public static String  INSTAGRAM_CODE_TYPE = "";

    public static Map<Integer,ImageView> instagramImageViews =
            new HashMap<Integer,ImageView>();


}
