/*
 * Lists overlay images by drawable resource id in a PickerAdapter strip; each item view is an
 * ImageView showing one resource, and a tap forwards its position to the hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

/** The editor's overlay choices; a pick goes to the activity's OnOverlayClickListener. */
public class OverlayAdapter extends PickerAdapter {
    public interface OnOverlayClickListener {
        void onOverlayClick(int position);
    }

    private final ArrayList<Integer> items;

    public OverlayAdapter(Activity activity, ArrayList<Integer> items) {
        super(activity, R.layout.item_image);
        this.items = items;
    }

    @Override
    protected void bind(View view, int position) {
        ((ImageView) view).setImageResource(items.get(position));
    }

    /**
     * The activity must implement OnOverlayClickListener, or this cast throws ClassCastException
     * on the first tap.
     */
    @Override
    protected void onPicked(int position) {
        ((OnOverlayClickListener) activity).onOverlayClick(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
