package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Something drawn over the photo. Its matrix places it in the view: the sticker spans
 * (0, 0, getWidth(), getHeight()) before the matrix.
 */
public abstract class Sticker {
  private final Matrix matrix = new Matrix();

  public Matrix getMatrix() {
    return matrix;
  }

  public abstract void draw(Canvas canvas);

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract Drawable getDrawable();

  /** The four corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
  public float[] getMappedCorners() {
    float[] corners = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
    matrix.mapPoints(corners);
    return corners;
  }

  public PointF getMappedCenter() {
    float[] center = {getWidth() / 2f, getHeight() / 2f};
    matrix.mapPoints(center);
    return new PointF(center[0], center[1]);
  }

  /** True when the view point (x, y) falls on the sticker. */
  public boolean contains(float x, float y) {
    Matrix inverse = new Matrix();
    if (!matrix.invert(inverse)) {
      return false;
    }
    float[] point = {x, y};
    inverse.mapPoints(point);
    return new RectF(0, 0, getWidth(), getHeight()).contains(point[0], point[1]);
  }
}
