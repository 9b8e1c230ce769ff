/*
 * Holds an image and a filter set beforehand; getFilteredBitmap hands the image to the filter's
 * apply, so both setters must run first and each call computes a fresh bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/** Runs one filter over one image. */
public class FilterProcessor {
    private Bitmap image;
    private ImageFilter filter;

    public FilterProcessor(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getFilteredBitmap() {
        return filter.apply(image);
    }
}
