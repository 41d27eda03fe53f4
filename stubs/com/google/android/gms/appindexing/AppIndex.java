// Stand-in for the maker's app-indexing entry point: the API key for the client builder and the start/end calls; actions are only logged, nothing is sent.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    /** The app-indexing API, for GoogleApiClient.Builder.addApi(...). */
    public static final Api API = new Api();
    /** Start and end of viewing an action. */
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
