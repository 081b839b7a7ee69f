package wearable.android.breel.com.thehundreds.viewcontroller;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OffsetParser extends BasicJSONParser {

    private JSONObject mOffsetsMinutes;
    private JSONObject mOffsetsHours;

    public OffsetParser(String filename, Context context) {
        // Both tables must sit under "minutes" and "hours". A parse failure is only printed, and
        // that table is left unset, as both are when the file doesn't load.
        JSONObject loadedFile = loadJSON(filename, context);
        if (loadedFile == null) return;

        // prepare image offsets for minutes and hours
        try {
            mOffsetsMinutes = loadedFile.getJSONObject("minutes");
            mOffsetsHours = loadedFile.getJSONObject("hours");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Indexed as [prevMinute][actualMinute]. Returns -1 when a key or either index is missing, for
     * example an index past the end of the array.
     */
    public int getOffsetMinutes(int prevMinute, int actualMinute) {
        int value = -1;
        try {
            value = mOffsetsMinutes.getJSONArray("digits").getJSONArray(prevMinute).getInt(actualMinute);
        } catch (JSONException e) {
            // missing offset, keep -1
        }
        return value;
    }

    public int getOffsetMinutesColon(int minute) {
        int value = -1;
        try {
            value = mOffsetsMinutes.getJSONArray("colon").getInt(minute);

        } catch (JSONException e) {
            // missing offset, keep -1
        }
        return value;
    }

    /**
     * The outer array is indexed by actualHour and the inner one by prevHour, the reverse of the
     * minutes table. Returns -1 when absent.
     */
    public int getOffsetHours(int prevHour, int actualHour) {
        int value = -1;
        try {
            value = mOffsetsHours.getJSONArray("digits").getJSONArray(actualHour).getInt(prevHour);
        } catch (JSONException e) {
            // missing offset, keep -1
        }
        return value;
    }

    public int getOffsetHoursColon(int hour) {
        int value = -1;
        try {
            value = mOffsetsHours.getJSONArray("colon").getInt(hour);

        } catch (JSONException e) {
            // missing offset, keep -1
        }
        return value;
    }
}
