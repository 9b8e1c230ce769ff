/*
 * Passes move events on to the sticker view and, when a touch ends, reports the current sticker to
 * the view's operation listener.
 */
package unnamed;

import android.view.MotionEvent;

import com.Alrelor.PhotoVideoEditor.sticker.StickerView;

public class StickerGestureHandler implements StickerTouchListener {
  @Override public void onDown(StickerView stickerView, MotionEvent event) {
  }

  @Override public void onMove(StickerView stickerView, MotionEvent event) {
    stickerView.handleMoveEvent(event);
  }

  @Override public void onUp(StickerView stickerView, MotionEvent event) {
    // Skipped when no listener is registered.
    if(stickerView.getOnStickerOperationListener() != null)
    {
      stickerView.getOnStickerOperationListener().onStickerReleased(stickerView.getCurrentSticker());
    }
  }
}
