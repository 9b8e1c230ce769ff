/*
 * Passes the items and the text-cell layout to StripAdapter, then writes each AnimationItem's name
 * into its cell, which is cast to a TextView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

/** The slideshow's strip of animation names. */
public class AnimationAdapter extends StripAdapter<AnimationItem> {

    public AnimationAdapter(Context context, ArrayList<AnimationItem> items) {
        super(context, items, R.layout.item_text);
    }

    @Override
    protected void bind(View view, AnimationItem item) {
        ((TextView) view).setText(item.getName());
    }
}
