/*
 * Stand-in for the Google Play services Wearable DataMap, with the string entries its callers use.
 * It round-trips through its bytes.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap {

    private final Map<String, String> mEntries = new LinkedHashMap<String, String>();

    public void putString(String key, String value) {
        mEntries.put(key, value);
    }

    public String getString(String key) {
        return mEntries.get(key);
    }

    public void putAll(DataMap dataMap) {
        mEntries.putAll(dataMap.mEntries);
    }

    /**
     * The bytes are a count followed by writeUTF key and value pairs, a format of this stub's own
     * that the library's DataMap does not produce.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mEntries.size());
            for (Map.Entry<String, String> entry : mEntries.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeUTF(entry.getValue());
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            for (int i = in.readInt(); i > 0; i--) {
                dataMap.putString(in.readUTF(), in.readUTF());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return dataMap;
    }
}
