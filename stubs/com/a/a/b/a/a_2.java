// Stand-in for an image loader library's failure reason (obfuscated name com.a.a.b.a.a_2): says why one image load failed.
package com.a.a.b.a;

public class a_2 {
    private final Throwable cause;

    public a_2(Throwable cause) { this.cause = cause; }

    /** The error that made the load fail (may be null). */
    public Throwable a() { return cause; }
}
