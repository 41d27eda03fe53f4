// Stand-in for an image loader library's ImageLoader (obfuscated name com.a.a.b.g): loads a URL's image into an ImageView off the UI thread.
package com.a.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.a.a.b.a.a_2;
import com.a.a.b.a.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared loader: shows the placeholder, downloads and decodes on a thread pool, keeps bitmaps in a
 * memory cache (no disc cache in this stand-in), then sets the bitmap on the UI thread. Only the
 * latest URI asked for an ImageView is shown there; an older load that ends later is reported as
 * cancelled.
 */
public class g {
    private static g instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Latest URI requested per ImageView; touched on the UI thread only. */
    private final Map<ImageView, String> latest =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private h config;
    private ExecutorService executor;
    private LruCache<String, Bitmap> memory;

    protected g() {
    }

    public static synchronized g a() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /** Sets the configuration. Only the first call counts; the app configures before every use. */
    public synchronized void a(h configuration) {
        if (config != null || configuration == null) {
            return;
        }
        config = configuration;
        final int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, configuration.threadPriority));
        executor = Executors.newFixedThreadPool(Math.max(1, configuration.threadPoolSize), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "image-loader-" + count.incrementAndGet());
                t.setDaemon(true); // must not keep the process (or a JVM host) alive
                t.setPriority(priority);
                return t;
            }
        });
        memory = new LruCache<String, Bitmap>(Math.max(1, configuration.memoryCacheBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void a(String uri, ImageView view) {
        a(uri, view, null);
    }

    public void a(final String uri, final ImageView view, c listener) {
        final c l = listener != null ? listener : new com.a.a.b.a.h();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    a(uri, view, l);
                }
            });
            return;
        }
        final h cfg;
        synchronized (this) {
            if (config == null) {
                a(new j(view.getContext()).a());
            }
            cfg = config;
        }
        Bitmap cached = uri != null && cfg.options.cacheInMemory ? memory.get(uri) : null;
        if (cached != null) {
            latest.remove(view);
            view.setImageBitmap(cached);
            l.a();
            l.a(cached);
            return;
        }
        if (cfg.options.placeholderRes != 0) {
            view.setImageResource(cfg.options.placeholderRes);
        } else {
            view.setImageDrawable(null); // no stale picture in a recycled row
        }
        l.a();
        if (uri == null || uri.length() == 0) {
            latest.remove(view);
            l.a(new a_2(new IllegalArgumentException("empty image URI")));
            return;
        }
        latest.put(view, uri);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = load(cfg, uri);
                    if (cfg.options.cacheInMemory) {
                        memory.put(uri, bitmap);
                    }
                } catch (Throwable t) { // IOException, OutOfMemoryError, ...
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(latest.get(view))) {
                            l.b();
                            return;
                        }
                        latest.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                            l.a(result);
                        } else {
                            l.a(new a_2(failure));
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(h cfg, String uri) throws IOException {
        byte[] data;
        InputStream in = cfg.downloader.a(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } finally {
            in.close();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        if (cfg.maxWidth > 0 && cfg.maxHeight > 0) {
            while (opts.outWidth / (sample * 2) >= cfg.maxWidth && opts.outHeight / (sample * 2) >= cfg.maxHeight) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + uri);
        }
        return bitmap;
    }
}
