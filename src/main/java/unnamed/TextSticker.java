/*
 * Draws wrapped text over a background drawable whose intrinsic size sets the sticker's size.
 * Callers chain the setters and then call fitText, which shrinks the text size until the wrapped
 * text fits realBounds, ellipsizes it if even the minimum size overflows, and builds the layout
 * that draw renders, vertically centred, over the background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.Alrelor.PhotoVideoEditor.R;

public class TextSticker extends Sticker {
  private final Context context;
  private final TextPaint textPaint;
  /**
   * Area the text wraps to and must fit in; it starts equal to the drawable's intrinsic size, and
   * setDrawable resets it.
   */
  private final Rect realBounds;
  private final Rect bounds;
  private Drawable drawable;
  private String text;
  private StaticLayout staticLayout;
  private Layout.Alignment alignment;
  private float maxTextSize;
  private float minTextSize;
  private float lineSpacingMultiplier = 1.0f;
  private float lineSpacingExtra = 0.0f;

  public TextSticker(@NonNull final Context context,@Nullable Drawable drawable) {
    this.context = context;
    this.drawable = drawable;
    // A null drawable is replaced by the default sticker background, so getWidth and getHeight
    // have a drawable to read.
    if (this.drawable == null) {
      this.drawable = ContextCompat.getDrawable(context, R.drawable.xml_sticker_background);
    }

    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    // Must come after the drawable is assigned, because getWidth and getHeight read it.
    realBounds = new Rect(0, 0, getWidth(), getHeight());
    bounds = new Rect(0, 0, getWidth(), getHeight());

    //Default values
    minTextSize = spToPx(6);
    // Both limits follow the font scale: at a scaledDensity of 2, 6 sp becomes 12 px and 32 sp
    // becomes 64 px.
    maxTextSize = spToPx(32);
    alignment = Layout.Alignment.ALIGN_CENTER;

    textPaint.setTextSize(maxTextSize);
  }

  public TextSticker(@NonNull Context context) {
    this(context, null);
  }

  /**
   * Reads staticLayout, which only fitText builds, so fitText must run before the first draw.
   */
  @Override
  public void draw(@NonNull Canvas canvas) {
    Matrix matrix = getMatrix();
    canvas.save();
    canvas.concat(matrix);

    if (drawable != null) {
      drawable.setBounds(bounds);
      drawable.draw(canvas);
    }

    canvas.restore();
    canvas.save();
    canvas.concat(matrix);

    if(realBounds.width() == getWidth()) {
      // Centres the layout in the full height: a height of 200 and a layout of 120 px move it down
      // by 40.
      canvas.translate(0, (getHeight() / 2) - (staticLayout.getHeight() / 2));
    }
    else {
      canvas.translate(realBounds.left, (realBounds.top + realBounds.height() / 2) - (staticLayout.getHeight() / 2));
    }
    staticLayout.draw(canvas);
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
  @NonNull
  public Drawable getDrawable() {
    return drawable;
  }

  @NonNull
  public TextSticker setDrawable(@NonNull Drawable drawable) {
    this.drawable = drawable;
    bounds.set(0, 0, getWidth(), getHeight());
    realBounds.set(0, 0, getWidth(), getHeight());
    return this;
  }

  @NonNull
  public TextSticker setTypeface(@Nullable Typeface typeface) {
    textPaint.setTypeface(typeface);
    return this;
  }
  @NonNull
  public TextSticker setTextColor(@ColorInt int color) {
    textPaint.setColor(color);
    return this;
  }

  @NonNull
  public TextSticker setAlignment(@NonNull Layout.Alignment alignment) {
    this.alignment = alignment;
    return this;
  }

  @NonNull
  public TextSticker setText(@Nullable String text) {
    // Stores the text only; the layout that draw uses is rebuilt only when fitText runs again.
    this.text = text;
    return this;
  }
  @Nullable
  public String getText() {
    return text;
  }

  /**
   * The text wraps to realBounds' width and must fit in its height.
   */
  @NonNull
  public TextSticker fitText() {
    final int availableHeight = realBounds.height();
    final int availableWidth = realBounds.width();
    final CharSequence text = getText();
    if (text == null || text.length() <= 0 || availableHeight <= 0 || availableWidth <= 0 || maxTextSize <= 0) {
      return this;
    } else {
      float textSizeToFit = maxTextSize;
      int textHeight = measureTextHeight(text, availableWidth, textSizeToFit);

      // Shrink the text size until it fits
      while (textHeight > availableHeight && textSizeToFit > minTextSize) {
        textSizeToFit = Math.max(textSizeToFit - 2, minTextSize);
        textHeight = measureTextHeight(text, availableWidth, textSizeToFit);
      }

      // If the min size won't fit, ellipsize the last line that fits
      if (textSizeToFit == minTextSize && textHeight > availableHeight) {
        TextPaint textPaint = new TextPaint(this.textPaint);
        textPaint.setTextSize(textSizeToFit);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);

        if (staticLayout.getLineCount() > 0) {
          // The line at the available height reaches past the bottom edge, so the line before it
          // is the last one fully visible.
          int lastLine = staticLayout.getLineForVertical(availableHeight) - 1;
          if (lastLine >= 0) {
            int start = staticLayout.getLineStart(lastLine);
            int end = staticLayout.getLineEnd(lastLine);
            float lineWidth = staticLayout.getLineWidth(lastLine);
            float ellipseWidth = textPaint.measureText("\u2026");


            // Drops one character at a time from the end of that line until the line plus the
            // ellipsis fits the width.
            while (availableWidth < lineWidth + ellipseWidth) {
              lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
            }
            // The truncated text replaces the stored text, so later fits start from the shortened
            // string.
            setText(text.subSequence(0, end) + "\u2026");
          }
        }
      }

      // Fit is successful
      this.textPaint.setTextSize(textSizeToFit);
      // Built from this.text, which may now be the ellipsized version, at the size that fit.
      this.staticLayout = new StaticLayout(this.text, this.textPaint, realBounds.width(), alignment, lineSpacingMultiplier, lineSpacingExtra, true);
      return this;

    }
  }

  protected int measureTextHeight(@NonNull final CharSequence text, final int width, final float textSize) {
    // Changes the shared paint's size as a side effect; fitText sets it back to the chosen size
    // before building the final layout.
    textPaint.setTextSize(textSize);
    StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,lineSpacingMultiplier, lineSpacingExtra, true);
    return staticLayout.getHeight();
  }

  private float spToPx(float sp) {
    return sp * context.getResources().getDisplayMetrics().scaledDensity;
  }
}
