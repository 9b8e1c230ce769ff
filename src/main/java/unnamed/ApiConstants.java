package unnamed;

/**
 * The content server's feeds. The server address is a setting: the system property
 * "photovideoeditor.server" (runs and tests point it at this machine), else the app's own host.
 */
public class ApiConstants {
    public static final String SERVER = System.getProperty("photovideoeditor.server", "http://203.0.113.10");
    private static final String FEEDS = SERVER + "/public_html/android_ads/";

    /** The page number is appended. */
    public static final String musicListUrl = FEEDS + "get_songs.php?page=";
    /** The page number is appended. */
    public static final String CATEGORY_URL = FEEDS + "get_theme_categories.php?page=";
    /** The category id is appended. */
    public static final String THEME_IMAGES_URL = FEEDS + "get_theme_images.php?category_id=";
    public static final String FRAME_URL = FEEDS + "get_all_theme_ring_pip.php?";
}
