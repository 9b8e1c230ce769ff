/*
 * Darkens each pixel by its distance from the centre, keeping its alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/** Darkens the photo towards its corners. */
public class VignetteFilter extends ImageFilter {

    public VignetteFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = pixelsOf(source);
        // maxDistance is the centre-to-corner distance, so the distance ratio below runs from 0 to
        // 1.
        double cx = width / 2.0, cy = height / 2.0, maxDistance = Math.hypot(cx, cy);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Shade falls from 1 at the centre to 0.3 at the corners with the square of the
                // distance ratio; halfway out gives 1 - 0.7 * 0.25 = 0.825.
                float shade = (float) (1 - 0.7 * Math.pow(Math.hypot(x - cx, y - cy) / maxDistance, 2));
                int p = pixels[y * width + x];
                pixels[y * width + x] = Color.argb(Color.alpha(p), clamp(Color.red(p) * shade),
                        clamp(Color.green(p) * shade), clamp(Color.blue(p) * shade));
            }
        }
        return bitmapOf(pixels, width, height);
    }
}
