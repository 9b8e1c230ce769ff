package unnamed;

import android.graphics.Color;

/** The text colours offered: opaque, so none is mistaken for "no colour chosen". */
public class ColorSource {
    private static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
            Color.GRAY, 0xFFFF9800, 0xFF795548, 0xFF9C27B0, 0xFF009688, 0xFFE91E63, 0xFF3F51B5, 0xFF8BC34A};

    public int getCount() {
        return COLORS.length;
    }

    public int getColor(int position) {
        return COLORS[position];
    }
}
