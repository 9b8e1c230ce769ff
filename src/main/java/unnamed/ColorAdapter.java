/*
 * Draws each palette entry as a ColorDrawable in an image cell and, unlike the position-based
 * pickers, hands the colour value to the activity's Listener; count and values both come from the
 * ColorSource.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

/** The palette's swatches; a tap reports the colour value itself. */
public class ColorAdapter extends PickerAdapter {
    public interface Listener {
        void onColorSelected(int color);
    }

    private final ColorSource colors;

    public ColorAdapter(Activity activity, ColorSource colors) {
        super(activity, R.layout.item_image);
        this.colors = colors;
    }

    @Override
    protected void bind(View view, int position) {
        ((ImageView) view).setImageDrawable(new ColorDrawable(colors.getColor(position)));
    }

    /**
     * Looks the colour up again by position, so the value reported matches the swatch drawn; the
     * activity must implement Listener.
     */
    @Override
    protected void onPicked(int position) {
        ((Listener) activity).onColorSelected(colors.getColor(position));
    }

    @Override
    public int getItemCount() {
        return colors.getCount();
    }
}
