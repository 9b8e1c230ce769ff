package unnamed;

import android.view.MotionEvent;

import com.Alrelor.PhotoVideoEditor.sticker.StickerView;

/** Takes the touches that land on the current sticker's handle. */
public interface StickerTouchListener {
  void onDown(StickerView stickerView, MotionEvent event);

  void onMove(StickerView stickerView, MotionEvent event);

  void onUp(StickerView stickerView, MotionEvent event);
}
