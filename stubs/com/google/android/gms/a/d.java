// Stand-in for a maker's app-indexing entry point (obfuscated name com.google.android.gms.a.d): the API key for the client builder and the start/end calls; actions are only logged, nothing is sent.
package com.google.android.gms.a;

import android.util.Log;

import com.google.android.gms.common.api.n;

public final class d {
    /** The app-indexing API, for o.a(...). */
    public static final Api a = new Api();
    /** Start and end of viewing an action. */
    public static final AppIndexApi c = new AppIndexApi();

    private d() {
    }

    /** Names one API a client can be built with. */
    public static final class Api {
        Api() {
        }
    }

    /** Logs the actions; returns no result (the app ignores it). */
    public static final class AppIndexApi {
        AppIndexApi() {
        }

        /** The user started the action. */
        public void a(n client, a_2 action) { log("start ", client, action); }

        /** The user ended the action. */
        public void b(n client, a_2 action) { log("end ", client, action); }

        private static void log(String what, n client, a_2 action) {
            Log.d("AppIndex", what + action + (client.e() ? "" : " (client not connected)"));
        }
    }
}
