/*
 * Builds an immutable settings object through a fluent Builder: each setter stores a value and
 * returns the builder, and build copies the four values into package-private final fields that
 * ImageLoader reads.
 */
package unnamed;

import android.graphics.Bitmap;

/** How ImageLoader.displayImage decodes and keeps an image. */
public class DisplayOptions {
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    final Bitmap.Config bitmapConfig;

    private DisplayOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        bitmapConfig = builder.bitmapConfig;
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        /**
         * Default decode format when bitmapConfig is never called; the three flags default to
         * false, so a bare build() keeps nothing in memory.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        /**
         * Each call makes a new DisplayOptions, so changing the builder later leaves options
         * already built unchanged.
         */
        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
