/*
 * Shows theme categories in a two-column grid, loaded page by page from a JSON endpoint, and on a
 * tap downloads every image of the chosen category to external storage. onCreate starts a
 * CategoryLoadTask, which appends a page to the shared categories list and creates or refreshes
 * ThemeAdapter. Scrolling asks for more pages while the last reply's "next" was "1". A tap on a
 * category that has no folder yet sets categoryFolder and runs DownloadTask, which fills
 * imageNames and then calls downloadThemes. That method starts one download per name, and its
 * UI-thread callbacks count the finished files until the folder is moved into place.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import lal.adhish.gifprogressbar.GifView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.AppConfig;
import unnamed.Category;
import unnamed.DisplayOptions;
import unnamed.DownloadCallback;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.EndlessScrollListener;
import unnamed.FailReason;
import unnamed.ImageLoader;
import unnamed.ImageLoadingListener;
import unnamed.JsonFetcher;
import unnamed.NetworkUtil;

public class ThemeActivity extends AppCompatActivity {

    /**
     * Shared with ThemeAdapter by reference, so appending here and calling notifyDataSetChanged is
     * all a new page needs.
     */
    ArrayList<Category> categories = new ArrayList<>();
    RecyclerView recyclerView;
    ThemeAdapter adapter;
    /**
     * "1" while more category pages exist; fetchCategories sets it, and it becomes "0" when the
     * reply has no "next" key.
     */
    String hasNextPage;
    /**
     * Appended to CATEGORY_URL by fetchCategories; value 1 also makes CategoryLoadTask clear the
     * list first.
     */
    int pageNumber = 1;
    /**
     * Filled by DownloadTask for the category in categoryFolder; its size is the file count that
     * downloadThemes and its completion callback compare against.
     */
    ArrayList<String> imageNames = new ArrayList<>();
    ProgressDialog downloadDialog = null;
    /**
     * completedCount counts finished files, progressStep is each file's share of 100, and
     * progressPercent is the value shown on the bar.
     */
    int completedCount, progressPercent, progressStep;
    /**
     * subFolderId of the category being downloaded; the click handler sets it before DownloadTask
     * reads it for the image-list URL and the folder paths.
     */
    String categoryFolder = "";
    private AdView bannerAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);

        setupBannerAd();

        recyclerView = findViewById(R.id.recyclerView);
        // The same manager is passed to EndlessScrollListener, which uses it to notice when the
        // grid nears its end.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Without a network only a toast is shown and no page is requested.
        if (NetworkUtil.isNetworkAvailable(this)) {
            new CategoryLoadTask().execute(new String[0]);
        } else
            Toast.makeText(this, "Turn on network connection", Toast.LENGTH_SHORT).show();

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Set before the task runs because fetchCategories reads the field, not an
                // argument, when building the URL.
                pageNumber = current_page;
                // hasNextPage holds the "next" value from the last parsed category page.
                if (hasNextPage.equals("1")) {
                    new CategoryLoadTask().execute(new String[0]);
                }
            }

            @Override
            public void onPositionChanged(int position) {

            }
        });
    }

    private void downloadThemes() {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Downloading...");
        downloadDialog.setIndeterminate(false);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        // This path must match the one built in bindHolder and in the click handler, because the
        // existence of this folder is the only marker that a category is downloaded. The files
        // gather in partDir, beside the Theme folder, and move here once all have arrived, so a
        // failed or unfinished download leaves no category folder and can be tried again.
        String themeDir = Environment.getExternalStorageDirectory().toString() + File.separator + AppConfig.folderName + File.separator + "Theme" + File.separator + "Theme" + categoryFolder;
        String partDir = Environment.getExternalStorageDirectory().toString() + File.separator + AppConfig.folderName + File.separator + "Theme" + categoryFolder;
        // The parent of themeDir is the shared Theme folder, which is also the parent of partDir,
        // so the part folder and the rename target both have a place to live.
        new File(themeDir).getParentFile().mkdirs();

        if (NetworkUtil.isNetworkAvailable(this)) {
            completedCount = 0;
            // each finished file advances the progress bar by an equal share
            progressStep = 100 / imageNames.size();
            // The bar starts one step in, so with 4 files it reads 25 before any file finishes and
            // 50 after the first.
            progressPercent = progressStep;

            for (int i = 0; i < imageNames.size(); i++) {
                // Spaces are encoded so the name works as a URL; the last segment, leading slash
                // included, becomes both name arguments of the request.
                String url = imageNames.get(i).replace(" ", "%20");

                DownloadRequest request = new DownloadRequest(
                        url,
                        partDir,
                        url.substring(url.lastIndexOf("/")),
                        url.substring(url.lastIndexOf("/")),
                        null
                );

                // Each callback posts its work with runOnUiThread, so the counters and the dialog
                // are touched only on the UI thread.
                DownloadManager.getInstance(this).register(request, new DownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(String filePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With 4 files: after the third completion completedCount is 3 and
                                // progressPercent is 100, and the fourth makes the counts equal.
                                completedCount = completedCount + 1;
                                progressPercent = progressStep + progressPercent;
                                if (completedCount == imageNames.size()) {
                                    new File(partDir).renameTo(new File(themeDir));
                                    downloadDialog.dismiss();
                                    // Rebinding rows makes bindHolder see the new folder and hide
                                    // this category's download button.
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(ThemeActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(long downloadedBytes, long totalBytes, int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The value shown tracks finished files, not the bytes reported by
                                // this callback.
                                downloadDialog.setProgress(progressPercent);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the dialog closes here; imageNames and the counters are
                                // left as they are.
                                downloadDialog.dismiss();
                                Toast.makeText(ThemeActivity.this, "Try Again.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Registered first so the callback is attached before the request begins.
                DownloadManager.getInstance(this).start(request);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Turn on network connection.", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * A new instance runs for each page, since an AsyncTask can be executed only once.
     */
    class CategoryLoadTask extends AsyncTask {
        String status;
        // The page is read into its own list and added to categories on the UI thread.
        ArrayList<Category> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The first page replaces the list; later pages append to it.
            if (pageNumber == 1)
                categories.clear();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every execute call in this class passes a String array.
            return fetchCategories((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCategoriesLoaded((String) o);
        }

        protected String fetchCategories(String... args) {
            // For page 2 the request URL is CATEGORY_URL followed by "2".
            String json = new JsonFetcher().getJson(ApiConstants.CATEGORY_URL + pageNumber);
            Log.e("Json", "Response from url: " + json);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // status stays null when no JSON arrived or parsing failed before this line,
                    // and that null is what onCategoriesLoaded receives.
                    status = jsonObj.getString("status");
                    try {
                        hasNextPage = jsonObj.getString("next");
                    } catch (Exception e) {
                        hasNextPage = "0";
                    }
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Category category = new Category();
                            category.setMainFolderId(obj.getString("mainFolder_id"));
                            category.setSubFolderId(obj.getString("subFolder_id"));
                            category.setSubFolderName(obj.getString("sub_folder_name"));
                            category.setSubImagePath(obj.getString("sub_image_path"));
                            // A missing key in any entry throws JSONException and ends the loop;
                            // entries already added stay in loaded.
                            loaded.add(category);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Json", "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e("Json", "Couldn't get json from server.");
            }
            return status;
        }

        protected void onCategoriesLoaded(String result) {
            super.onPostExecute(result);
            // Added before the status check, so whatever was parsed is kept even when status is
            // not "1".
            categories.addAll(loaded);
            try {
                // A null result throws here and is caught below, leaving the grid as it was.
                if (result.equals("1")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is made on the first non-empty page and wraps the same list, so
                    // later pages only need a refresh.
                    if (adapter == null) {
                        if (categories.size() == 0)
                            recyclerView.setVisibility(View.GONE);
                        else {
                            adapter = new ThemeAdapter(ThemeActivity.this, categories);
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed page hides the grid only when nothing was loaded before.
                    if (categories.size() == 0)
                        recyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ThemeAdapter extends RecyclerView.Adapter {

        ArrayList<Category> categories;
        Activity activity;
        LayoutInflater inflater;
        DisplayOptions imageOptions;

        public ThemeAdapter(Activity activity, ArrayList<Category> categories) {
            inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
            this.categories = categories;
            // Thumbnails are cached in memory and on disk and decoded as RGB_565, two bytes per
            // pixel.
            imageOptions = new DisplayOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        public CategoryHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category, parent, false);
            return new CategoryHolder(v);
        }

        public void bindHolder(final CategoryHolder holder, int position) {
            // Each row keeps its own holder, so a thumbnail callback for one row can't change a
            // view that has been reused for another.
            holder.setIsRecyclable(false);
            final Category category = categories.get(position);

            // The preview image sits in gifView, which the loading listener shows while the
            // thumbnail loads and hides once it succeeds or fails.
            holder.gifView.setImageResource(R.drawable.preview);

            // With an empty path no load starts, and gifView keeps whatever visibility the layout
            // gives it.
            if (!category.getSubImagePath().equals("")) {
                ImageLoader.getInstance().displayImage(category.getSubImagePath(), holder.thumbnail, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.gifView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        holder.gifView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.gifView.setVisibility(View.GONE);
                    }
                });
            }

            // Same path as downloadThemes' themeDir; the button shows exactly when that folder is
            // missing.
            String themeDir = Environment.getExternalStorageDirectory().toString() + File.separator + AppConfig.folderName + File.separator + "Theme" + File.separator + "Theme" + category.getSubFolderId();
            if (!new File(themeDir).exists()) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }

            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dir = Environment.getExternalStorageDirectory().toString() + File.separator + AppConfig.folderName + File.separator + "Theme" + File.separator + "Theme" + category.getSubFolderId();
                    // Checked again at click time, since the folder may have appeared after the
                    // row was bound.
                    if (!new File(dir).exists()) {
                        // Must be set before DownloadTask runs, because both the image-list URL
                        // and the folder paths read this field.
                        categoryFolder = category.getSubFolderId();
                        new DownloadTask().execute(new String[0]);
                    } else {
                        Toast.makeText(ThemeActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The RecyclerView callbacks only cast and hand off to createHolder and bindHolder.
            bindHolder((CategoryHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {
            ImageView downloadButton, thumbnail;
            RelativeLayout frame;
            GifView gifView;

            /**
             * Looks up the four views of adapter_category once so bindHolder can reuse them.
             */
            public CategoryHolder(View view) {
                super(view);
                downloadButton = view.findViewById(R.id.imgDownload);
                thumbnail = view.findViewById(R.id.imageView);
                frame = view.findViewById(R.id.mainFrame);
                gifView = view.findViewById(R.id.gifView);
            }
        }
    }

    class DownloadTask extends AsyncTask {
        String status;
        ProgressDialog dialog;
        // The image list's own "next" flag, kept apart from the category pages' hasNextPage.
        String hasNextPage;

        @Override
        protected void onPreExecute() {
            // Cleared so the list holds only the chosen category's names, since downloadThemes
            // counts completions against its size.
            imageNames.clear();
            dialog = new ProgressDialog(ThemeActivity.this);
            dialog.setMessage("Please Wait...");
            // The dialog can't be cancelled, so no other category can be chosen while this one's
            // list is fetched.
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchImageNames((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadListLoaded((String) o);
        }

        protected String fetchImageNames(String... args) {
            // The category's subFolderId is appended to THEME_IMAGES_URL to request its image
            // list.
            String json = new JsonFetcher().getJson(ApiConstants.THEME_IMAGES_URL + categoryFolder);
            Log.e("Json", "Response from url: " + json);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    status = jsonObj.getString("status");
                    try {
                        hasNextPage = jsonObj.getString("next");
                    } catch (Exception e) {
                        hasNextPage = "0";
                    }

                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each name is used by downloadThemes as a full download URL.
                            imageNames.add(obj.getString("imageName"));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Json", "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e("Json", "Couldn't get json from server.");
            }
            return status;
        }

        protected void onDownloadListLoaded(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                // Comparing from the literal keeps a null result on the "Try Again." branch.
                if ("1".equals(result)) {
                    // An empty list starts nothing and shows no message; the guard also keeps
                    // downloadThemes from dividing by zero.
                    if (imageNames.size() != 0)
                        downloadThemes();
                } else {
                    Toast.makeText(ThemeActivity.this, "Try Again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without a network the banner area is hidden and no ad view is created, leaving bannerAd
     * null.
     */
    private void setupBannerAd() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        if (NetworkUtil.isNetworkAvailable(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            // The placement id comes from the banner_fb string resource; the banner is 90dp high.
            bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
            ((LinearLayout) findViewById(R.id.banner_container)).addView(bannerAd);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load errors are only logged, so the banner area stays visible but empty.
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
            bannerAd.loadAd();
        } else
            bannerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // bannerAd is null when there was no network at creation, so it is destroyed only if it
        // was made.
        if (bannerAd != null)
            bannerAd.destroy();
        super.onDestroy();
    }
}
