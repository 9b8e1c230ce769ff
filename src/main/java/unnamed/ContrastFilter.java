/*
 * Raises contrast by scaling each channel's distance from 128 by 1.4 and clamping, keeping alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/** Stretches each channel away from mid grey. */
public class ContrastFilter extends ImageFilter {
    private static final float CONTRAST = 1.4f;

    public ContrastFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Example: red 200 becomes (200-128)*1.4+128 = 228.8, truncated to 228; red 20 gives
            // -23.2, clamped to 0.
            pixels[i] = Color.argb(Color.alpha(p), clamp((Color.red(p) - 128) * CONTRAST + 128),
                    clamp((Color.green(p) - 128) * CONTRAST + 128), clamp((Color.blue(p) - 128) * CONTRAST + 128));
        }
        return bitmapOf(pixels, source.getWidth(), source.getHeight());
    }
}
