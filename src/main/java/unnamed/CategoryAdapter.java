/*
 * Shows each StickerCategory's icon resource in an image cell and reports the picked position, not
 * the category, to the host activity; the count follows the list passed in, which is held by
 * reference.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

/** The sticker categories' icons; a pick goes to the activity's CategoryListener. */
public class CategoryAdapter extends PickerAdapter {
    public interface CategoryListener {
        void onCategorySelected(int position);
    }

    private final ArrayList<StickerCategory> items;

    public CategoryAdapter(Activity activity, ArrayList<StickerCategory> items) {
        super(activity, R.layout.item_image);
        this.items = items;
    }

    @Override
    protected void bind(View view, int position) {
        ((ImageView) view).setImageResource(items.get(position).getIconResId());
    }

    /**
     * The activity passed to the constructor must implement CategoryListener, or the cast fails on
     * the first pick.
     */
    @Override
    protected void onPicked(int position) {
        ((CategoryListener) activity).onCategorySelected(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
