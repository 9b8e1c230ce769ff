/*
 * Holds one frame's ids, URLs and size string as immutable fields; the kind is not stored but
 * derived from frameResId.
 */
package unnamed;

/**
 * A photo frame: bundled (a drawable, type 0) or online (a preview and file URL with its size
 * data "width:height:padX:padY", type 1).
 */
public class FrameItem {
    private final int id;
    private final int frameResId;
    private final int thumbnailResId;
    private final String previewUrl;
    private final String url;
    /**
     * Kept exactly as given; nothing here splits or checks the colon-separated values.
     */
    private final String sizeData;

    public FrameItem(int id, int frameResId, int thumbnailResId, String previewUrl, String url, String sizeData) {
        this.id = id;
        this.frameResId = frameResId;
        this.thumbnailResId = thumbnailResId;
        this.previewUrl = previewUrl;
        this.url = url;
        this.sizeData = sizeData;
    }

    public int getType() {
        // A frame resource id of 0 is the sole test, so any item built with frameResId 0 is type 1
        // whatever its URLs hold.
        return frameResId != 0 ? 0 : 1;
    }

    public int getId() {
        return id;
    }

    public int getFrameResId() {
        return frameResId;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getSizeData() {
        return sizeData;
    }
}
