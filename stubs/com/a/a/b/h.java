// Stand-in for an image loader library's configuration (obfuscated name com.a.a.b.h): the loader's settings, built by j.
package com.a.a.b;

import android.content.Context;

public final class h {
    /** Application context. */
    final Context context;
    /** Decoded bitmaps are subsampled until they are no larger than needed for this size. */
    final int maxWidth;
    final int maxHeight;
    final int threadPoolSize;
    /** java.lang.Thread priority of the loader threads. */
    final int threadPriority;
    final int memoryCacheBytes;
    final b_2 options;
    final com.a.a.b.b.b downloader;

    h(Context context, int maxWidth, int maxHeight, int threadPoolSize, int threadPriority,
            int memoryCacheBytes, b_2 options, com.a.a.b.b.b downloader) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.threadPoolSize = threadPoolSize;
        this.threadPriority = threadPriority;
        this.memoryCacheBytes = memoryCacheBytes;
        this.options = options;
        this.downloader = downloader;
    }
}
