/*
 * Shows each background, given as a drawable resource id, in an image cell and passes the position
 * of a pick, not the id, to the host activity; the row count is the list's current size.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

/** The editor's background choices; a pick goes to the activity's Listener. */
public class BackgroundAdapter extends PickerAdapter {
    public interface Listener {
        void onBackgroundSelected(int position);
    }

    private final ArrayList<Integer> items;

    public BackgroundAdapter(Activity activity, ArrayList<Integer> items) {
        super(activity, R.layout.item_image);
        this.items = items;
    }

    @Override
    protected void bind(View view, int position) {
        ((ImageView) view).setImageResource(items.get(position));
    }

    /**
     * The activity given to the constructor must implement Listener, or this cast throws
     * ClassCastException on the first pick.
     */
    @Override
    protected void onPicked(int position) {
        ((Listener) activity).onBackgroundSelected(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
