// Stand-in for an image loader library's display-options builder (obfuscated name com.a.a.b.d): sets placeholder and cache flags, builds b_2.
package com.a.a.b;

public class d {
    private int placeholderRes;
    private boolean cacheInMemory;
    private boolean cacheOnDisc;

    public d() {
    }

    /** Placeholder drawable resource. */
    public d a(int drawableRes) { placeholderRes = drawableRes; return this; }

    /** Keep loaded bitmaps in the memory cache. */
    public d a() { cacheInMemory = true; return this; }

    /** Keep downloads on disc (recorded only: this stand-in has no disc cache). */
    public d b() { cacheOnDisc = true; return this; }

    public b_2 c() { return new b_2(placeholderRes, cacheInMemory, cacheOnDisc); }
}
