// Stand-in for an in-activity notice library's Configuration and its builder (obfuscated name a.a.a.a.a.c, one type for both): how long a notice stays.
package a.a.a.a.a;

public class c {
    /** Time the notice stays, in ms; negative (the app passes 0xffffffff = -1): until dismissed. */
    int duration = 3000;

    public c() {
    }

    public c a(int durationMs) { duration = durationMs; return this; }

    /** Build: the builder is the configuration. */
    public c a() { return this; }
}
