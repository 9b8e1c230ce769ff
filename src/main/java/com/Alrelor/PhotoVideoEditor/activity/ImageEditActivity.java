/*
 * Lets the user revisit each chosen photo before the slideshow. The grid reads MyApplication's
 * shared list directly through PhotoAdapter. A tap records the position and starts
 * ImageEditingActivity for a result. A returned ImgPath replaces that entry in the shared list and
 * redraws the grid.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

import unnamed.ImageItem;

/**
 * Shows the chosen photos. Tapping one edits it in ImageEditingActivity, whose saved JPEG then
 * replaces it; "Next" opens the slideshow.
 */
public class ImageEditActivity extends AppCompatActivity {
    private static final int REQUEST_EDIT = 200;

    private ArrayList<ImageItem> images;
    private PhotoAdapter adapter;
    /**
     * Kept between the tap and onActivityResult because the result handler uses this field, not
     * the position extra, to decide which photo to replace.
     */
    private int editedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        images = MyApplication.getInstance().imageList;

        GridView grid = findViewById(R.id.gridPhotos);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editedPosition = position;
                Intent intent = new Intent(ImageEditActivity.this, ImageEditingActivity.class);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });

        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImageEditActivity.this, MainActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result without ImgPath, leaves the original photo in place.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null && data.getStringExtra("ImgPath") != null) {
            // set writes into the MyApplication list itself, so the slideshow screen sees the
            // edited photo as well.
            images.set(editedPosition, new ImageItem(data.getStringExtra("ImgPath")));
            adapter.notifyDataSetChanged();
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because the list items carry no stable identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused and only its image is replaced. The cast requires
            // item_image to have an ImageView as its root.
            ImageView view = (ImageView) (convertView != null ? convertView
                    : LayoutInflater.from(ImageEditActivity.this).inflate(R.layout.item_image, parent, false));
            view.setImageURI(Uri.parse(images.get(position).imageUri));
            return view;
        }
    }
}
