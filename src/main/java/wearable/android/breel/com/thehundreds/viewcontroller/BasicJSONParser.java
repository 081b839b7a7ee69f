/*
 * Reads a JSON text file from the app's "json/" asset folder and parses it into a JSONObject.
 * loadJSON builds on loadJSONFromAsset, and both report failure by returning null.
 */
package wearable.android.breel.com.thehundreds.viewcontroller;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicJSONParser {
	/**
	 * Returns null when the asset is missing or unreadable, or its text does not parse as JSON.
	 */
	protected static JSONObject loadJSON(String file, Context context) {

		JSONObject result = null;
		String json = loadJSONFromAsset(file, context);
		if (json == null) return result;

		try {
			result = new JSONObject(json);
			Log.d("DesignsParser", "JSON FILE " + file + ": LOADED");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	protected static String loadJSONFromAsset(String file, Context context) {
		String json = null;
		
		try {

			InputStream is = context.getAssets().open("json/" + file);

			int size = is.available();

			byte[] buffer = new byte[size];

			int dataRead = is.read(buffer);

			is.close();

			// read returns -1 only when the stream is already at its end, and the text then
			// becomes an empty JSON object.
			if (dataRead != -1) {
				json = new String(buffer, "UTF-8");
			} else {
				json = "{}";
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		
		return json;
	}
}
