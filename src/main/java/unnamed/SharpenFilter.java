/*
 * Sharpens by running the pixels through convolve with a kernel that weights each pixel by 5 and
 * subtracts its four side neighbours; the weights sum to 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/** Sharpens the photo with a 3 by 3 convolution kernel. */
public class SharpenFilter extends ImageFilter {
    private static final float[] KERNEL = {0, -1, 0, -1, 5, -1, 0, -1, 0};

    public SharpenFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return bitmapOf(convolve(pixelsOf(source), source.getWidth(), source.getHeight(), KERNEL),
                source.getWidth(), source.getHeight());
    }
}
