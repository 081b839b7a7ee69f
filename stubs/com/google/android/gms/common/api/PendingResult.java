/*
 * Stand-in for the Google Play services PendingResult. The in-process data layer has its answer at
 * once, so the callback gets it as soon as it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
