/*
 * Mixes a texture into a photo pixel by pixel: each colour channel is weighted between photo and
 * texture, while the photo's own alpha is kept.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Blends a texture, stretched to the photo's size, over the photo. */
public class BitmapFilter extends ImageFilter {
    private static final float OPACITY = 0.4f;
    private Bitmap texture;

    public void setBitmap(Bitmap texture) {
        this.texture = texture;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = pixelsOf(source);
        // setBitmap must run first; the texture is stretched, not tiled, to exactly width by
        // height so both arrays line up index by index.
        int[] overlay = pixelsOf(Bitmap.createScaledBitmap(texture, width, height, true));
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], t = overlay[i];
            // Example: an opaque texel (alpha 255) gives weight 0.4, so a photo red of 100 under
            // texture red 200 becomes 60 + 80 = 140; a transparent texel leaves the pixel
            // unchanged.
            float a = OPACITY * Color.alpha(t) / 255f;
            pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) * (1 - a) + Color.red(t) * a),
                    clamp(Color.green(p) * (1 - a) + Color.green(t) * a), clamp(Color.blue(p) * (1 - a) + Color.blue(t) * a));
        }
        return bitmapOf(pixels, width, height);
    }
}
