package unnamed;

import java.util.ArrayList;

/**
 * A theme animation. Source type 0 is bundled: its frames are a resource array and its thumbnail a
 * drawable. Type 1 is downloaded: its frames are files and its icon a file path.
 */
public class ThemeItem {
    private final int sourceType;
    private final int framesArrayId;
    private final int thumbnailResId;
    private final ArrayList<String> framePaths;
    private final String iconPath;

    public ThemeItem(int sourceType, int framesArrayId, int thumbnailResId, ArrayList<String> framePaths, String iconPath) {
        this.sourceType = sourceType;
        this.framesArrayId = framesArrayId;
        this.thumbnailResId = thumbnailResId;
        this.framePaths = framePaths;
        this.iconPath = iconPath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getFramesArrayId() {
        return framesArrayId;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public ArrayList<String> getFramePaths() {
        return framePaths;
    }

    public String getIconPath() {
        return iconPath;
    }
}
