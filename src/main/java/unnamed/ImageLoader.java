/*
 * Two loading paths share the class. displayImage decodes on a three-thread pool, checks and
 * optionally fills an in-memory cache keyed by URL, then posts the bitmap or failure back to the
 * main thread, where the view is set and the listener told. Request is a builder used on the
 * calling thread: load, placeholder and listener fill its fields, and into decodes the local file
 * at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views. getInstance().displayImage fetches a URL off the main thread;
 * with(context).load(path) shows a local GIF (playing), video (its first frame) or picture.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Nothing here removes entries, so each cached URL keeps its bitmap for as long as the
     * singleton lives.
     */
    private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(final String url, final ImageView view, final DisplayOptions options, final ImageLoadingListener listener) {
        // Runs on the caller's thread before work is queued, while the complete and failed
        // callbacks run on the main thread.
        listener.onLoadingStarted(url, view);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = memoryCache.get(url);
                Exception failure = null;
                if (bitmap == null) {
                    try {
                        BitmapFactory.Options decode = new BitmapFactory.Options();
                        decode.inPreferredConfig = options.bitmapConfig;
                        InputStream in = new URL(url).openStream();
                        bitmap = BitmapFactory.decodeStream(in, null, decode);
                        in.close();
                        // decodeStream returns null for data that is not an image; throwing turns
                        // that into a FailReason for onLoadingFailed.
                        if (bitmap == null) {
                            throw new java.io.IOException("Not an image: " + url);
                        }
                        // Only successful decodes are stored, so a failed URL is fetched again on
                        // the next call.
                        if (options.cacheInMemory) {
                            memoryCache.put(url, bitmap);
                        }
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                final Bitmap loaded = bitmap;
                final FailReason reason = failure == null ? null : new FailReason(failure);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of onLoadingComplete or onLoadingFailed runs for each call.
                        if (loaded != null) {
                            view.setImageBitmap(loaded);
                            listener.onLoadingComplete(url, view, loaded);
                        } else {
                            listener.onLoadingFailed(url, view, reason);
                        }
                    }
                });
            }
        });
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** One local file to show. */
    public static class Request {
        private final Context context;
        private String path;
        private int placeholderResId;
        private RequestListener<String, GifDrawable> listener;

        Request(Context context) {
            this.context = context;
        }

        public Request load(String path) {
            this.path = path;
            return this;
        }

        public Request placeholder(int resId) {
            this.placeholderResId = resId;
            return this;
        }

        public Request listener(RequestListener<String, GifDrawable> listener) {
            this.listener = listener;
            return this;
        }

        /** Plays the GIF at the path in the target. */
        public void into(Target<GifDrawable> target) {
            // Resolved on every call; 0 means no placeholder, and the target then gets null.
            Drawable placeholder = placeholderResId == 0 ? null : ContextCompat.getDrawable(context, placeholderResId);
            target.onLoadStarted(placeholder);
            GifDrawable gif;
            try {
                gif = new GifDrawable(new File(path));
            } catch (Exception e) {
                // A listener returning true has handled the failure, so the target is not told;
                // otherwise the target gets the placeholder as its failure image.
                if (listener == null || !listener.onException(e, path, target, true)) {
                    target.onLoadFailed(placeholder);
                }
                return;
            }
            // Same rule on success: true from onResourceReady keeps the GIF from being handed to
            // the target.
            if (listener == null || !listener.onResourceReady(gif, path, target, false, true)) {
                target.onResourceReady(gif);
            }
        }

        /** Shows the file in the view: a GIF playing, a video's first frame, or a picture. */
        public void into(ImageView view) {
            // Any path containing ".gif" is played through ImageViewTarget; all other paths are
            // decoded below on this thread.
            if (path.contains(".gif")) {
                into(new ImageViewTarget(view));
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for files that are not pictures, such as videos, which then
            // get the frame at time 0.
            if (bitmap == null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    bitmap = retriever.getFrameAtTime(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Wrapped on its own so an error while freeing the retriever does not reach
                    // the caller.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else if (placeholderResId != 0) {
                view.setImageResource(placeholderResId);
            }
        }
    }
}
