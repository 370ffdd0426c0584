// Stand-in for the Fetch2 download library: holds the HTTP answer that Error.httpResponse points at.
package com.tonyodev.fetch2core;

public interface Downloader {
    final class Response {
        public final int code;
        public final String message;

        public Response(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
