/*
 * Stand-in for the Google Play services Wearable entry point (the served client library binds only
 * to the Play services app and a paired watch, which these machines lack). Its MessageApi and
 * DataApi make one data layer inside this process, shared by the phone and the watch sides.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
}
