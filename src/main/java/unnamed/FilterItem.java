package unnamed;

/** A photo filter with the preview drawable that stands for it in the editor. */
public class FilterItem {
    private final int id;
    private final ImageFilter filter;
    private final int previewResId;

    public FilterItem(int id, ImageFilter filter, int previewResId) {
        this.id = id;
        this.filter = filter;
        this.previewResId = previewResId;
    }

    public ImageFilter getFilter() {
        return filter;
    }

    public int getPreviewResId() {
        return previewResId;
    }
}
