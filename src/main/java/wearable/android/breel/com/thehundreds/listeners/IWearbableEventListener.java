/*
 * Callback interface that reports either a string result through onComplete or a failure through
 * onError.
 */
package wearable.android.breel.com.thehundreds.listeners;

import java.util.EventListener;

public interface IWearbableEventListener extends EventListener {

    void onComplete(String data);
    void onError(Throwable e);



}
