/*
 * Fills theme strip items from ThemeItem, picking the image source by the item's source type.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.io.File;
import java.util.ArrayList;

/** Bundled themes show their thumbnail resource, downloaded ones their icon file. */
public class ThemeAdapter extends StripAdapter<ThemeItem> {

    public ThemeAdapter(Context context, ArrayList<ThemeItem> items) {
        super(context, items, R.layout.item_image);
    }

    @Override
    protected void bind(View view, ThemeItem item) {
        // Type 0 uses the thumbnail resource; any other type, not only 1, loads the icon path as a
        // file URI.
        if (item.getSourceType() == 0) {
            ((ImageView) view).setImageResource(item.getThumbnailResId());
        } else {
            ((ImageView) view).setImageURI(Uri.fromFile(new File(item.getIconPath())));
        }
    }
}
