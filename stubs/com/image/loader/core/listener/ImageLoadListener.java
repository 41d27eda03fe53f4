// Stand-in for an image loader library's loading listener under its readable name (com.image.loader.core.listener.ImageLoadListener): the same callbacks as com.a.a.b.a.c, bridged to named methods.
package com.image.loader.core.listener;

import android.graphics.Bitmap;

import com.a.a.b.a.a_2;
import com.a.a.b.a.c;

/** Lets an implementation be handed to the loader as a c: each c callback calls the named method. */
public interface ImageLoadListener extends c {
    void onLoadStarted();

    void onLoadFailed(LoadFailure reason);

    /** Called with the loaded bitmap (already set on the ImageView). */
    void applyPalette(Bitmap bitmap);

    void onLoadCancelled();

    @Override
    default void a() {
        onLoadStarted();
    }

    @Override
    default void a(a_2 reason) {
        onLoadFailed(reason instanceof LoadFailure ? (LoadFailure) reason
                : new LoadFailure(reason == null ? null : reason.a()));
    }

    @Override
    default void a(Bitmap bitmap) {
        applyPalette(bitmap);
    }

    @Override
    default void b() {
        onLoadCancelled();
    }
}
