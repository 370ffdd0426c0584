// Stand-in for the Fetch2 download library: a result callback, run on the main thread.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
