/*
 * Shows a sticker picker: a horizontal row of five fixed categories above a three-column grid of
 * bitmaps decoded from the asset folder named after the chosen category. onCreate fills the grid
 * with the first category, and tapping a category reloads the grid through selectCategory. Tapping
 * a sticker stores it in the static selectedDrawable, sets RESULT_OK and finishes, so the caller
 * reads that field once it gets the result. A banner ad is added only when the network is
 * available and is destroyed in onDestroy.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.Alrelor.PhotoVideoEditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.CategoryAdapter;
import unnamed.NetworkUtil;
import unnamed.StickerAdapter;
import unnamed.StickerCategory;

public class AddStickerActivity extends Activity implements CategoryAdapter.CategoryListener, StickerAdapter.StickerListener {
    /**
     * Bitmaps of the category now shown; the positions passed to onStickerSelected index into this
     * list, so it must be the same list the current StickerAdapter was built from.
     */
    ArrayList<Bitmap> stickers = new ArrayList<>();
    RecyclerView categoryList;
    StickerAdapter stickerAdapter;
    CategoryAdapter categoryAdapter;
    RecyclerView stickerList;

    private AdView adView;

    /**
     * Static hand-off to the calling screen, set just before finish; it keeps the last sticker
     * until the next selection overwrites it.
     */
    public static Drawable selectedDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sticker);

        setupBanner();

        categoryList = findViewById(R.id.recyclerViewStickerMenu);
        categoryList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        categoryAdapter = new CategoryAdapter(this, getCategories());
        categoryList.setAdapter(categoryAdapter);

        stickerList = findViewById(R.id.recyclerViewSticker);
        stickerList.setLayoutManager(new GridLayoutManager(this, 3));

        stickers.clear();
        // getCategories builds a new list on each call, and index 0 is always "emoji", so the grid
        // opens on that category.
        stickers = loadStickers(this, getCategories().get(0).getName());
        stickerAdapter = new StickerAdapter(this, stickers);
        stickerList.setAdapter(stickerAdapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onStickerSelected(int position) {
        selectSticker(position);
    }

    private void selectSticker(int position) {

        // The position comes from the adapter built on this same list, so it is in range for the
        // category currently shown.
        Bitmap selectedSticker = stickers.get(position);

        selectedDrawable = new BitmapDrawable(getResources(), selectedSticker);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCategorySelected(int position) {
        selectCategory(position);
    }

    private void selectCategory(int position) {
        // getCategories returns the same five names in the same order each time, so this position
        // matches the row order of the adapter built in onCreate.
        String categoryName = getCategories().get(position).getName();
        stickers.clear();
        stickers = loadStickers(this, categoryName);
        // A new adapter is attached rather than notifying the old one, because stickers now refers
        // to a different list object.
        stickerAdapter = new StickerAdapter(this, stickers);
        stickerList.setAdapter(stickerAdapter);
        categoryAdapter.setSelectedPosition(position);
    }

    public ArrayList<StickerCategory> getCategories() {
        ArrayList<StickerCategory> categories = new ArrayList<>();
        categories.add(new StickerCategory("emoji", R.drawable.s_1));
        categories.add(new StickerCategory("animal", R.drawable.s_2));
        categories.add(new StickerCategory("bubble", R.drawable.s_3));
        categories.add(new StickerCategory("heart", R.drawable.s_4));
        categories.add(new StickerCategory("glass", R.drawable.s_5));
        return categories;
    }

    /**
     * Lists the asset folder named by category and decodes its files in listing order. Any
     * exception stops the whole loop and returns the bitmaps decoded so far, and an empty or
     * missing folder yields an empty list.
     */
    public ArrayList<Bitmap> loadStickers(Activity activity, String category) {
        ArrayList<Bitmap> stickers = new ArrayList<>();
        try {
            String[] stickerFiles = activity.getAssets().list(category);
            for (int i = 0; i < stickerFiles.length; i++) {
                // try-with-resources closes each asset stream once its bitmap has been decoded.
                try (InputStream in = activity.getAssets().open(category + File.separator + stickerFiles[i])) {
                    stickers.add(BitmapFactory.decodeStream(in));
                }
            }
        } catch (Exception e) {
        }
        return stickers;
    }

    /**
     * Shows a 90-pixel-high banner only when NetworkUtil reports a connection, and hides the
     * banner area otherwise; the ad placement id comes from the banner_fb string resource, and
     * load errors are only logged.
     */
    private void setupBanner() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        if (NetworkUtil.isNetworkAvailable(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            adView = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
            ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // adView stays null when setupBanner found no network, so there is nothing to destroy
        // then.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
