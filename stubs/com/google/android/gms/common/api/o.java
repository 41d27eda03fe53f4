// Stand-in for a maker's services API client builder (obfuscated name com.google.android.gms.common.api.o): takes the context and the APIs asked for, builds an n.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.a.d;

public class o {
    public o(Context context) {
    }

    /** Adds an API; the stand-in client needs no per-API set-up. */
    public o a(d.Api api) { return this; }

    public n b() { return new n(); }
}
