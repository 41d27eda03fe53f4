// Stand-in for the maker's services API client: connect and disconnect; here only a connected flag, no service behind it.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private volatile boolean connected;

    GoogleApiClient() {
    }

    public void connect() { connected = true; }

    public void disconnect() { connected = false; }

    /** Whether connect() was called more recently than disconnect() (read by the app-indexing stand-in). */
    public boolean isConnected() { return connected; }

    /** Takes the context and the APIs asked for, builds a client. */
    public static class Builder {
        public Builder(Context context) {
        }

        /** Adds an API; the stand-in client needs no per-API set-up. */
        public Builder addApi(Api api) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}
