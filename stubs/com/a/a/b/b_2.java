// Stand-in for an image loader library's display options (obfuscated name com.a.a.b.b, kept as b_2 because package com.a.a.b.b exists): placeholder and cache flags, built by d.
package com.a.a.b;

public final class b_2 {
    /** Drawable resource shown while loading or after a failure; 0 for none. */
    final int placeholderRes;
    final boolean cacheInMemory;
    /** Accepted and kept, but this stand-in caches in memory only. */
    final boolean cacheOnDisc;

    b_2(int placeholderRes, boolean cacheInMemory, boolean cacheOnDisc) {
        this.placeholderRes = placeholderRes;
        this.cacheInMemory = cacheInMemory;
        this.cacheOnDisc = cacheOnDisc;
    }
}
