// Stand-in for the maker's services API key: names one API a client can be built with.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
