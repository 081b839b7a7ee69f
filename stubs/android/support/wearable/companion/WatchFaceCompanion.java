/*
 * Stand-in for the Wear support library's WatchFaceCompanion (the library isn't served): the extra
 * in which the Wear app hands a companion configuration activity the watch's node id.
 */
package android.support.wearable.companion;

public final class WatchFaceCompanion {
    public static final String EXTRA_PEER_ID = "android.support.wearable.companion.EXTRA_PEER_ID";
}
