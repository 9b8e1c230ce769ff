/*
 * Fills image cells with frame previews chosen by the item's type: a drawable resource for bundled
 * frames, otherwise the file at the item's url read as a local path.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.io.File;
import java.util.ArrayList;

/** Bundled frames show their thumbnail resource, downloaded ones their frame file. */
public class FrameAdapter extends StripAdapter<FrameItem> {

    public FrameAdapter(Context context, ArrayList<FrameItem> items) {
        super(context, items, R.layout.item_image);
    }

    @Override
    protected void bind(View view, FrameItem item) {
        // Type 1 needs url to name a file already on the device, since Uri.fromFile only builds a
        // file URI and fetches nothing.
        if (item.getType() == 0) {
            ((ImageView) view).setImageResource(item.getThumbnailResId());
        } else {
            ((ImageView) view).setImageURI(Uri.fromFile(new File(item.getUrl())));
        }
    }
}
