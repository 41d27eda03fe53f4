// Stand-in for an image loader library's loading-listener interface (obfuscated name com.a.a.b.a.c): callbacks for one image load, all on the UI thread.
package com.a.a.b.a;

import android.graphics.Bitmap;

public interface c {
    /** Loading has started (the placeholder, if any, is showing). */
    void a();

    /** Loading failed; the placeholder stays. */
    void a(a_2 reason);

    /** Loading finished; the bitmap has already been set on the ImageView. */
    void a(Bitmap bitmap);

    /** The load was superseded by a newer request for the same ImageView. */
    void b();
}
