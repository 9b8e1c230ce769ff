/*
 * Base for the slideshow's strips: it inflates or reuses an item view, lets the subclass fill it
 * from the item, and marks the one selected position as activated. Setting a selection redraws
 * every item so the old mark clears.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** The items of one of the slideshow's horizontal strips, the chosen one marked as activated. */
public abstract class StripAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final ArrayList<T> items;
    private final int layoutId;
    /**
     * -1 matches no position, so nothing is activated until setSelectedPosition runs.
     */
    private int selectedPosition = -1;

    protected StripAdapter(Context context, ArrayList<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    protected abstract void bind(View view, T item);

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; bind and setActivated then overwrite its previous
        // item's state.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        bind(view, items.get(position));
        view.setActivated(position == selectedPosition);
        return view;
    }
}
