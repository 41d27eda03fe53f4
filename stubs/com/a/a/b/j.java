// Stand-in for an image loader library's configuration builder (obfuscated name com.a.a.b.j): collects sizes, threads, cache, options and downloader, builds h.
package com.a.a.b;

import android.content.Context;
import android.util.DisplayMetrics;

public class j {
    private final Context context;
    private int maxWidth;
    private int maxHeight;
    private int threadPoolSize = 3;
    private int threadPriority = Thread.NORM_PRIORITY - 1;
    private int memoryCacheBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
    private b_2 options;
    private com.a.a.b.b.b downloader;

    public j(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics(); // default size limit: the screen
        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels;
    }

    /** Largest size a decoded bitmap needs to have. */
    public j a(int maxWidth, int maxHeight) { this.maxWidth = maxWidth; this.maxHeight = maxHeight; return this; }

    /** Number of loader threads. */
    public j a(int threadPoolSize) { this.threadPoolSize = threadPoolSize; return this; }

    /** java.lang.Thread priority of the loader threads (1..10). */
    public j b(int threadPriority) { this.threadPriority = threadPriority; return this; }

    /** Memory cache size in bytes. */
    public j c(int memoryCacheBytes) { this.memoryCacheBytes = memoryCacheBytes; return this; }

    /** Display options used for every request. */
    public j a(b_2 options) { this.options = options; return this; }

    public j a(com.a.a.b.b.b downloader) { this.downloader = downloader; return this; }

    public h a() {
        return new h(context, maxWidth, maxHeight, threadPoolSize, threadPriority, memoryCacheBytes,
                options != null ? options : new d().c(),
                downloader != null ? downloader : new com.a.a.b.b.b(5000, 20000));
    }
}
