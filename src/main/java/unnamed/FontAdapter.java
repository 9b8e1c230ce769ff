/*
 * Lists fonts as text cells, each showing its name in its own typeface, and reports the picked
 * position to the host activity's Listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.Alrelor.PhotoVideoEditor.R;

import java.io.File;
import java.util.ArrayList;

/** Each font's name, written in that font. */
public class FontAdapter extends PickerAdapter {
    public interface Listener {
        void onFontSelected(int position);
    }

    private final ArrayList<FontItem> fonts;

    public FontAdapter(Activity activity, ArrayList<FontItem> fonts) {
        super(activity, R.layout.item_text);
        this.fonts = fonts;
    }

    @Override
    protected void bind(View view, int position) {
        TextView text = (TextView) view;
        text.setText(fonts.get(position).getName());
        // Reads assets/font/<fileName> on every bind; a file name with no matching asset makes
        // createFromAsset throw here, while the cell is bound.
        text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font" + File.separator + fonts.get(position).getFileName()));
    }

    /**
     * The activity must implement Listener for this cast to succeed.
     */
    @Override
    protected void onPicked(int position) {
        ((Listener) activity).onFontSelected(position);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
