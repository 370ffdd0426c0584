// Stand-in for the Fetch2 download library: the settings one Fetch instance runs with.
package com.tonyodev.fetch2;

import android.content.Context;

public final class FetchConfiguration {
    final Context context;
    final int concurrentLimit;
    final boolean autoStart, logging, retryOnNetworkGain;
    final long progressInterval;
    final String namespace;

    private FetchConfiguration(Builder b) {
        context = b.context;
        concurrentLimit = Math.max(1, b.concurrentLimit);
        autoStart = b.autoStart;
        logging = b.logging;
        retryOnNetworkGain = b.retryOnNetworkGain;
        progressInterval = b.progressInterval;
        namespace = b.namespace;
    }

    public static final class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private boolean autoStart = true, logging, retryOnNetworkGain;
        private long progressInterval = 2000;
        private String namespace = "fetch";

        public Builder(Context context) { this.context = context.getApplicationContext(); }

        public Builder setDownloadConcurrentLimit(int limit) { concurrentLimit = limit; return this; }

        /** When off, enqueued downloads stay ADDED until resumed. */
        public Builder enableAutoStart(boolean on) { autoStart = on; return this; }

        public Builder enableLogging(boolean on) { logging = on; return this; }

        /** Needs ACCESS_NETWORK_STATE; without it downloads that lose the network just fail. */
        public Builder enableRetryOnNetworkGain(boolean on) { retryOnNetworkGain = on; return this; }

        public Builder setProgressReportingInterval(long millis) { progressInterval = millis; return this; }

        /** Each namespace keeps its own download list. */
        public Builder setNamespace(String name) { namespace = name; return this; }

        public FetchConfiguration build() { return new FetchConfiguration(this); }
    }
}
