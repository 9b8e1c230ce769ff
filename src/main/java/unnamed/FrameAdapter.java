package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

public class FrameAdapter extends StripAdapter<FrameItem> {

    public FrameAdapter(Context context, ArrayList<FrameItem> items) {
        super(context, items, R.layout.item_image);
    }

    @Override
    protected void bind(View view, FrameItem item) {
        ((ImageView) view).setImageResource(item.getThumbnailResId());
    }
}
