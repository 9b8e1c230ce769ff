/*
 * Adds per-pixel noise in the range -40 to 40 (nextInt(81) minus 40) to red, green and blue alike,
 * clamping each and keeping alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/** Adds film grain: the same random brightness change to the three channels of a pixel. */
public class GrainFilter extends ImageFilter {
    private static final int STRENGTH = 40;

    public GrainFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int[] pixels = pixelsOf(source);
        // Seeded with the pixel count, so images of the same size get the identical grain pattern
        // and rerunning the filter repeats its result.
        Random random = new Random(pixels.length);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int noise = random.nextInt(STRENGTH * 2 + 1) - STRENGTH;
            pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) + noise),
                    clamp(Color.green(p) + noise), clamp(Color.blue(p) + noise));
        }
        return bitmapOf(pixels, source.getWidth(), source.getHeight());
    }
}
