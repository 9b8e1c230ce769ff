/*
 * Decodes a file with ImageDecoder and wraps the result, passing start, stop and isRunning through
 * only when the decoded drawable is animatable, so a still image acts as an animation that never
 * runs.
 */
package unnamed;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.DrawableWrapper;

import java.io.File;
import java.io.IOException;

/** A GIF file's frames, played by the platform's animated image decoder. */
public class GifDrawable extends DrawableWrapper implements Animatable {

    public GifDrawable(File file) throws IOException {
        // Decoding happens here, so a file that cannot be read or decoded throws IOException from
        // the constructor.
        super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(file)));
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }
}
