/*
 * Puts each stage of a GIF load into one ImageView: the placeholder while loading and on failure,
 * and the GifDrawable once it is ready.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Shows a loaded GIF in an ImageView and starts it playing. */
public class ImageViewTarget implements Target<GifDrawable> {
    private final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onResourceReady(GifDrawable resource) {
        view.setImageDrawable(resource);
        // Playback begins only here, after the drawable is in the view.
        resource.start();
    }

    @Override
    public void onLoadFailed(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
