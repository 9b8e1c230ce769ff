package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * State shared between the screens: the app's folder on external storage, the last saved output
 * and the trim screen's player state.
 */
public class AppConfig {
    /** The app's working folder under external storage (themes, frames, songs, recordings). */
    public static String folderName = "PhotoVideoEditor";
    /** The ffmpeg binary lives in this package's data folder. */
    public static String packageName = "com.Alrelor.PhotoVideoEditor";

    /** True when the last save was a video, false for a GIF. */
    public static boolean isVideo;
    /** The file the last save wrote; SaveActivity shows and shares it. */
    public static String outputPath;

    /** The sticker TextActivity built, handed to ImageEditingActivity. */
    public static TextSticker textSticker;

    public static int currentPosition;
    public static boolean isPlaying;
    public static int songPosition;

    private static final int THUMBNAIL_SIZE = 96;

    /** A small square thumbnail, centre-cropped from the given art. */
    public static Bitmap toThumbnail(Bitmap bitmap) {
        return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
    }
}
