/*
 * Lets the user type text and pick a font, color and background from three horizontal lists. Each
 * pick previews on the input field, and the finished text is turned into a TextSticker. The
 * adapters report picks through the three listener methods; each applies only when the input is
 * non-empty and saves the choice in a field. applyText reads those fields, builds the sticker,
 * puts it in a static AppConfig field, and finishes with RESULT_OK. A zero color or index stands
 * for "not picked".
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.R;

import java.io.File;

import unnamed.AppConfig;
import unnamed.BackgroundAdapter;
import unnamed.ColorAdapter;
import unnamed.ColorSource;
import unnamed.EditorAssets;
import unnamed.FontAdapter;
import unnamed.TextSticker;

public class TextActivity extends AppCompatActivity implements FontAdapter.Listener, ColorAdapter.Listener, BackgroundAdapter.Listener {

    Activity activity = this;

    TextSticker stickerView;
    Typeface typeface = null;
    /**
     * Zero means unset: textColor 0 falls back to black and bgIndex 0 to the default sticker
     * drawable. stickerId is never changed here, so applyText always builds a new sticker.
     */
    int textColor = 0, stickerId= 0, bgIndex = 0;

    EditText textInput;
    RecyclerView fontRecycler;
    FontAdapter fontAdapter;

    RecyclerView colorRecycler;
    ColorAdapter colorAdapter;

    RecyclerView bgRecycler;
    BackgroundAdapter bgAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setupViews();
    }

    private void setupViews() {
        textInput = findViewById(R.id.editText);

        fontRecycler = findViewById(R.id.recyclerViewFont);
        fontRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // EditorAssets builds the font and background lists here, and builds them again on each
        // pick to map a position to a file or resource, so both calls must return the same order.
        fontAdapter = new FontAdapter(activity, EditorAssets.createFonts());
        fontRecycler.setAdapter(fontAdapter);

        colorRecycler = findViewById(R.id.recyclerViewColor);
        colorRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(activity, new ColorSource());
        colorRecycler.setAdapter(colorAdapter);

        bgRecycler = findViewById(R.id.recyclerViewBG);
        bgRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        bgAdapter = new BackgroundAdapter(activity, EditorAssets.createGroundBackgrounds());
        bgRecycler.setAdapter(bgAdapter);

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes back without setting a result.
                onBackPressed();
            }
        });

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyText();
            }
        });
    }

    private void applyText() {
        // With empty input no sticker is built, but AppConfig.textSticker is still assigned and
        // RESULT_OK is still returned.
        if (!textInput.getText().toString().equals("")) {

            if(stickerId == 0) {
                stickerView = new TextSticker(activity);
            }

            // Index 0 selects the default drawable rather than list entry 0. Picking position 0
            // changes the input's preview but gives the sticker the same background as no pick.
            if (bgIndex != 0)
                stickerView.setDrawable(ContextCompat.getDrawable(activity, EditorAssets.createGroundBackgrounds().get(bgIndex)));
            else
                stickerView.setDrawable(ContextCompat.getDrawable(activity, R.drawable.xml_sticker_background));

            stickerView.setText(textInput.getText().toString());
            stickerView.setAlignment(Layout.Alignment.ALIGN_CENTER);

            if (typeface != null)
                stickerView.setTypeface(typeface);
            if (textColor != 0)
                stickerView.setTextColor(textColor);
            else
                stickerView.setTextColor(Color.BLACK);

            // Called after text, alignment, typeface and color are all set on the sticker.
            stickerView.fitText();
        }

        // The calling screen reads the sticker from this static field after receiving RESULT_OK.
        AppConfig.textSticker = stickerView;
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onFontSelected(int position) {
        applyFont(position);
    }

    private void applyFont(int position) {
        if (textInput.getText().toString().equals(""))
            Toast.makeText(activity, "Please enter text", Toast.LENGTH_SHORT).show();
        else {
            // Loads the font from the "font" asset folder, using the file name of the entry at the
            // clicked position; each pick creates a new Typeface.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font" + File.separator + EditorAssets.createFonts().get(position).getFileName());
            textInput.setTypeface(typeface);
            this.typeface = typeface;
        }
    }

    @Override
    public void onColorSelected(int color) {
        applyColor(color);
    }

    private void applyColor(int color) {
        if (textInput.getText().toString().equals(""))
            Toast.makeText(activity, "Please enter text", Toast.LENGTH_SHORT).show();
        else {
            textInput.setTextColor(color);
            // Color 0 is Color.TRANSPARENT, but applyText treats 0 as unset and draws black.
            textColor = color;
        }
    }

    @Override
    public void onBackgroundSelected(int position) {
        applyBackground(position);
    }

    private void applyBackground(int position) {
        if (textInput.getText().toString().equals(""))
            Toast.makeText(activity, "Please enter text", Toast.LENGTH_SHORT).show();
        else {
            // The preview uses the same resource list that applyText later uses for the sticker.
            textInput.setBackgroundResource(EditorAssets.createGroundBackgrounds().get(position));
            bgIndex = position;
        }
    }
}
