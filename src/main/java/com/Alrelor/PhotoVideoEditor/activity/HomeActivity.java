/*
 * Entry screen that collects photos from the system chooser and stores them in
 * MyApplication.imageList before opening the editor. The result handler gathers URIs from ClipData
 * when several were picked, or from getData for one, and turns each into a file path with
 * toFilePath. It replaces the shared list only when at least one path was obtained. onStart copies
 * the default music file back whenever the screen becomes visible and the file is missing.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.ImageItem;

/**
 * The start: "Create" asks the system picker for photos, which become the app's photo list and
 * open ImageEditActivity; "My Creation" opens the saved videos and GIFs.
 */
public class HomeActivity extends AppCompatActivity {
    private static final int REQUEST_PICK_IMAGES = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.buttonCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "Select photos"), REQUEST_PICK_IMAGES);
            }
        });

        findViewById(R.id.buttonMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MyCreationActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A save deletes the track it merged, so the default one comes back before the next slideshow.
        MyApplication.getInstance().installDefaultMusic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, another request code or a null result is ignored, and the previous
        // list stays in place.
        if (requestCode != REQUEST_PICK_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // With EXTRA_ALLOW_MULTIPLE the picks arrive in ClipData. A picker that returns one item
        // may fill only getData, so both are read.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        ArrayList<ImageItem> images = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            String path = toFilePath(uris.get(i), i);
            // A URI that could not be copied yields null and is skipped. The rest keep their
            // picked order.
            if (path != null) {
                images.add(new ImageItem(path));
            }
        }
        if (images.isEmpty()) {
            return;
        }
        ArrayList<ImageItem> imageList = MyApplication.getInstance().imageList;
        // The list is cleared and refilled in place rather than replaced, so any screen already
        // holding this list object sees the new photos.
        imageList.clear();
        imageList.addAll(images);
        startActivity(new Intent(this, ImageEditActivity.class));
    }

    /** A file URI gives its path; other URIs are copied into the cache, since the editor decodes files. */
    private String toFilePath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The index keeps names apart when several copies are made in the same millisecond, for
        // example picked_<time>_0.jpg and picked_<time>_1.jpg. The .jpg name is used whatever the
        // source type.
        File copy = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try {
            MyApplication.copy(getContentResolver().openInputStream(uri), copy);
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
