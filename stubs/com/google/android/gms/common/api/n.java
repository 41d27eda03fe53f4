// Stand-in for a maker's services API client (obfuscated name com.google.android.gms.common.api.n): connect and disconnect; here only a connected flag, no service behind it.
package com.google.android.gms.common.api;

public class n {
    private volatile boolean connected;

    n() {
    }

    /** Connect. */
    public void c() { connected = true; }

    /** Disconnect. */
    public void d() { connected = false; }

    /** Whether c() was called more recently than d() (read by the app-indexing stand-in). */
    public boolean e() { return connected; }
}
