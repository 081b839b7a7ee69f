/*
 * Wraps the app's private SharedPreferences file so callers can write string values and read back
 * the chosen thumbnail and auto-play settings. One editor is created in the constructor and reused
 * by every write.
 */
package wearable.android.breel.com.thehundreds.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionSavedValues {

    public static final String SHARED = "Mobile_Preferences";
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    public static final String CURRENT_CHOOSEN_THUMBNAIL = "thumbnail";
    public static final String AUTO_PLAY = "autoplay";

    public SessionSavedValues(Context context){
        sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    public void store(String key, String val){
        editor.putString(key, val);
        // commit writes synchronously, so the value is on disk before store returns.
        editor.commit();
    }


    public void resetAccessToken(String key){
        // A null value passed to putString removes the key, so later reads return their null
        // default.
        editor.putString(key, null);
        editor.commit();
    }

    public String getCurrentThumbnail(){
        return sharedPref.getString(CURRENT_CHOOSEN_THUMBNAIL, null);
    }

    public String getAutoPlay(){
        return sharedPref.getString(AUTO_PLAY, null);
    }




}
