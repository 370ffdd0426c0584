// Stand-in for the Fetch2 download library: enqueueing a request with a known id replaces that download.
package com.tonyodev.fetch2;

public enum EnqueueAction {
    REPLACE_EXISTING(0);

    public final int value;

    EnqueueAction(int value) {
        this.value = value;
    }
}
