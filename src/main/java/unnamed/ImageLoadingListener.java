package unnamed;

import android.graphics.Bitmap;
import android.view.View;

/** Hears of one displayImage call, on the main thread. */
public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
