package unnamed;

import android.net.Uri;

import java.io.File;

/** One chosen photo: its file and the same file as a URI string. */
public class ImageItem {
    public String imagePath;
    public String imageUri;

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
        this.imageUri = Uri.fromFile(new File(imagePath)).toString();
    }
}
