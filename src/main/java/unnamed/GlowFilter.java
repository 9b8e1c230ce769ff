/*
 * Blurs the photo once with the box kernel, then combines each channel with its blurred value by
 * screen blending, keeping the original alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/** Screens a blurred copy over the photo, so bright parts bloom. */
public class GlowFilter extends ImageFilter {

    public GlowFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = pixelsOf(source);
        int[] blurred = convolve(pixels, width, height, BlurFilter.KERNEL);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], b = blurred[i];
            pixels[i] = Color.argb(Color.alpha(p), screen(Color.red(p), Color.red(b)),
                    screen(Color.green(p), Color.green(b)), screen(Color.blue(p), Color.blue(b)));
        }
        return bitmapOf(pixels, width, height);
    }

    private static int screen(int a, int b) {
        // Screen never darkens: a=100, b=200 gives 255 - 155*55/255 = 255 - 33 = 222, with integer
        // division dropping the fraction.
        return 255 - (255 - a) * (255 - b) / 255;
    }
}
