/*
 * Keeps process-wide state for the app: a static handle to the single Application object, the
 * photo list that the screens share, and a default music track. When that track is missing,
 * onCreate copies it from a raw resource into the app folder on external storage. copy is the
 * byte-stream helper used for that and by the photo picker.
 */
package com.Alrelor.PhotoVideoEditor;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.ImageItem;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static boolean isRendering;

    /** The photos the user picked, in order. */
    public ArrayList<ImageItem> imageList = new ArrayList<>();
    public ArrayList<Bitmap> cachedImages = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before installDefaultMusic runs and before any activity starts, so getInstance
        // returns this object from every screen.
        instance = this;
        installDefaultMusic();
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return imageList;
    }

    /** The slideshow plays <folderName>/default.mp3 when no song was chosen. */
    public void installDefaultMusic() {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        File track = new File(folder, "default.mp3");
        // An existing file is left as it is, with no copy made.
        if (track.exists()) {
            return;
        }
        folder.mkdirs();
        try {
            copy(getResources().openRawResource(R.raw.default_music), track);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the stream into the file and closes both. */
    public static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream, and only the bytes actually read are written. A last
        // chunk of 100 bytes writes 100 bytes, not 8192.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }
}
