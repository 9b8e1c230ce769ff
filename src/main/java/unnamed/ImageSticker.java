/*
 * Draws a Drawable as a sticker whose size is the drawable's intrinsic size, placed in the view by
 * the sticker's matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A picture sticker, at its drawable's intrinsic size. */
public class ImageSticker extends Sticker {
  private final Drawable drawable;

  public ImageSticker(Drawable drawable) {
    this.drawable = drawable;
  }

  @Override
  public void draw(Canvas canvas) {
    // Saving and restoring keeps the matrix from applying to whatever the canvas draws next.
    canvas.save();
    canvas.concat(getMatrix());
    drawable.setBounds(0, 0, getWidth(), getHeight());
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getWidth() {
    return drawable.getIntrinsicWidth();
  }

  @Override
  public int getHeight() {
    return drawable.getIntrinsicHeight();
  }

  @Override
  public Drawable getDrawable() {
    return drawable;
  }
}
