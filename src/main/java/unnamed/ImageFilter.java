/*
 * Gives the pixel filters their shared steps: read a bitmap into an ARGB int array, change the
 * values, and build a fresh ARGB_8888 bitmap, using the clamp and 3x3 convolution helpers.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A photo filter computed on the bitmap's pixels. apply returns a new bitmap and leaves its
 * source untouched.
 */
public abstract class ImageFilter {

    public abstract Bitmap apply(Bitmap source);

    protected static int[] pixelsOf(Bitmap bitmap) {
        // Row-major with stride equal to width, so pixel (x, y) sits at y*width + x, the layout
        // convolve and bitmapOf expect.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    protected static Bitmap bitmapOf(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    protected static int clamp(float value) {
        // Truncates rather than rounds: 228.8 becomes 228, -3 becomes 0 and 300 becomes 255.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /** Applies a 3x3 kernel (row by row) to every channel but alpha; edges repeat. */
    protected static int[] convolve(int[] pixels, int width, int height, float[] kernel) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    // k runs 0 to 8 row by row, so k%3-1 and k/3-1 give offsets from -1 to 1;
                    // clamping the coordinates makes the left neighbour at x=0 read x=0 again.
                    int sx = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
                    int sy = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
                    int p = pixels[sy * width + sx];
                    r += Color.red(p) * kernel[k];
                    g += Color.green(p) * kernel[k];
                    b += Color.blue(p) * kernel[k];
                }
                // Alpha comes unchanged from the centre pixel; only the colour channels are
                // filtered.
                out[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]), clamp(r), clamp(g), clamp(b));
            }
        }
        return out;
    }
}
