/*
 * Shows each FilterItem's preview drawable in an image cell and reports the picked position to the
 * host activity; the count is the list's current size.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

/** The editor's filter previews; a pick goes to the activity's OnFilterClickListener. */
public class FilterAdapter extends PickerAdapter {
    public interface OnFilterClickListener {
        void onFilterClick(int position);
    }

    private final ArrayList<FilterItem> items;

    public FilterAdapter(Activity activity, ArrayList<FilterItem> items) {
        super(activity, R.layout.item_image);
        this.items = items;
    }

    @Override
    protected void bind(View view, int position) {
        ((ImageView) view).setImageResource(items.get(position).getPreviewResId());
    }

    /**
     * The activity passed to the constructor must implement OnFilterClickListener or this cast
     * throws on the first pick.
     */
    @Override
    protected void onPicked(int position) {
        ((OnFilterClickListener) activity).onFilterClick(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
