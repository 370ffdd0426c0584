// Stand-in for the Fetch2 download library: download events, delivered on the main thread.
package com.tonyodev.fetch2;

public interface FetchListener {
    default void onAdded(Download download) {}

    default void onQueued(Download download, boolean waitingOnNetwork) {}

    /** The download lost its network and waits, queued, until one comes back. */
    default void onWaitingNetwork(Download download) {}

    default void onCompleted(Download download) {}

    default void onError(Download download, Error error, Throwable throwable) {}

    /** Also sent once when a download starts, with -1 and 0. */
    default void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {}

    default void onPaused(Download download) {}

    default void onResumed(Download download) {}

    default void onRemoved(Download download) {}

    default void onDeleted(Download download) {}
}
