// Stand-in for xUtils' BitmapUtils: loads an http URL or a local file into an ImageView off the main thread (okhttp3), with loading/failed images and a memory cache (stubs/).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmapUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });

    private final Handler main = new Handler(Looper.getMainLooper());
    // The last uri asked for each view (main thread only): an older load that ends later is dropped.
    private final Map<ImageView, String> wanted = new WeakHashMap<>();
    private final LruCache<String, Bitmap> cache;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;
    private int loadingImage, failedImage;

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        // Only this memory cache, sized in bytes, is kept; the disk cache path and size are
        // ignored, unlike xUtils, which also caches on disk.
        cache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override protected int sizeOf(String key, Bitmap b) { return b.getByteCount(); }
        };
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) { this.config = config; }

    public void configDefaultLoadingImage(int resId) { loadingImage = resId; }

    public void configDefaultLoadFailedImage(int resId) { failedImage = resId; }

    public void display(ImageView view, String uri) {
        wanted.put(view, uri);
        Bitmap cached = uri == null ? null : cache.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(loadingImage);
        POOL.execute(() -> {
            Bitmap b = load(uri);
            main.post(() -> {
                if (!Objects.equals(wanted.get(view), uri)) return;
                if (b == null) {
                    view.setImageResource(failedImage);
                } else {
                    cache.put(uri, b);
                    view.setImageBitmap(b);
                }
            });
        });
    }

    private Bitmap load(String uri) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = config;
        try {
            if (!uri.startsWith("http")) return BitmapFactory.decodeFile(uri, o);
            try (Response r = CLIENT.newCall(new Request.Builder().url(uri).build()).execute()) {
                return r.isSuccessful() ? BitmapFactory.decodeStream(r.body().byteStream(), null, o) : null;
            }
        } catch (Exception e) { // null or bad uri, network or decode failure: the failed image shows
            return null;
        }
    }
}
