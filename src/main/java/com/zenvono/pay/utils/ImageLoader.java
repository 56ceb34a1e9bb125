/*
 * Loads images from URLs into ImageViews through one shared instance. A cached bitmap is set at
 * once; otherwise the image is fetched and decoded on a two-thread pool, stored in the LRU cache
 * and posted to the main thread. The view's tag holds the URL it last requested, and a result is
 * shown only if the tag still equals that URL. If the download fails or the stream cannot be
 * decoded, the view keeps whatever image it had.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 说明：网络图片加载，带内存缓存；失败时保留原图
 */
public class ImageLoader {

    private static ImageLoader instance;
    /**
     * sizeOf is not overridden, so the limit counts entries rather than bytes: at most 20 bitmaps
     * are kept.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context argument is not used; the first call creates the instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void display(final String url, final ImageView imageView) {
        // Null or empty URLs are ignored and the view is left unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The tag is set before the fetch so the main-thread callback can tell whether the view
        // was asked for another URL in the meantime.
        imageView.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode; nothing is then cached
                    // or shown.
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(url, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, where reading the tag and setting the
                            // bitmap are allowed.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network and IO errors are only logged, and only while LogUtil logging is on.
                    LogUtil.e("ImageLoader", "加载图片失败：" + url);
                }
            }
        });
    }
}
