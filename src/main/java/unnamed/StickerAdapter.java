/*
 * Shows one category's sticker bitmaps in a PickerAdapter strip, one ImageView per bitmap, and
 * reports a tap's position to the hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

/** The stickers of one category; a pick goes to the activity's StickerListener. */
public class StickerAdapter extends PickerAdapter {
    public interface StickerListener {
        void onStickerSelected(int position);
    }

    /**
     * The list is kept by reference, so its positions are the ones the activity receives.
     */
    private final ArrayList<Bitmap> items;

    public StickerAdapter(Activity activity, ArrayList<Bitmap> items) {
        super(activity, R.layout.item_image);
        this.items = items;
    }

    @Override
    protected void bind(View view, int position) {
        ((ImageView) view).setImageBitmap(items.get(position));
    }

    /**
     * The activity must implement StickerListener; otherwise this cast throws ClassCastException
     * on the first tap.
     */
    @Override
    protected void onPicked(int position) {
        ((StickerListener) activity).onStickerSelected(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
