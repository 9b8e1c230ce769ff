/*
 * Softens a photo by passing the 3x3 averaging kernel over its pixels twice; GlowFilter reuses the
 * same kernel.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/** A box blur, run twice for a softer result. */
public class BlurFilter extends ImageFilter {
    /**
     * Nine equal weights summing to 1, so each output channel is the mean of the 3x3
     * neighbourhood.
     */
    static final float[] KERNEL = {1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f};

    public BlurFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] once = convolve(pixelsOf(source), width, height, KERNEL);
        return bitmapOf(convolve(once, width, height, KERNEL), width, height);
    }
}
