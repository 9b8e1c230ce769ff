package unnamed;

/** A sticker category: its assets folder name and the icon shown for it. */
public class StickerCategory {
    private final String name;
    private final int iconResId;

    public StickerCategory(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
