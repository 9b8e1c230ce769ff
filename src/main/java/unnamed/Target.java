package unnamed;

import android.graphics.drawable.Drawable;

/** Where ImageLoader puts what it loaded. */
public interface Target<R> {
    void onLoadStarted(Drawable placeholder);

    void onResourceReady(R resource);

    void onLoadFailed(Drawable placeholder);
}
