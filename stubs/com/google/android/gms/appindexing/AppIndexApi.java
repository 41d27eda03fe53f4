// Stand-in for the maker's app-indexing calls: logs the actions; returns no result (the app ignores it).
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {
    AppIndexApi() {
    }

    /** The user started the action. */
    public void start(GoogleApiClient client, Action action) { log("start ", client, action); }

    /** The user ended the action. */
    public void end(GoogleApiClient client, Action action) { log("end ", client, action); }

    private static void log(String what, GoogleApiClient client, Action action) {
        Log.d("AppIndex", what + action + (client.isConnected() ? "" : " (client not connected)"));
    }
}
