/*
 * Lists downloadable frames fetched as JSON from ApiConstants.FRAME_URL in a two-column grid and
 * downloads a chosen frame into external storage under AppConfig.folderName/Frame/Frame<id>.
 * FrameFetchTask parses the array "table_theme_ring_pip" into FrameItem objects on a background
 * thread, then creates or refreshes FrameAdapter on the UI thread. A tap on a frame whose folder
 * is missing sets the shared fields selectedId, frameUrls and dataUrl and then calls
 * downloadFrames, which reads them. The download callbacks share downloadedCount, progressStep and
 * progress, changing them only on the UI thread. Scrolling near the end refetches only when
 * loadMode is "1".
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import lal.adhish.gifprogressbar.GifView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.AppConfig;
import unnamed.DisplayOptions;
import unnamed.DownloadCallback;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.EndlessScrollListener;
import unnamed.FailReason;
import unnamed.FrameItem;
import unnamed.ImageLoader;
import unnamed.ImageLoadingListener;
import unnamed.JsonFetcher;
import unnamed.NetworkUtil;

public class FrameActivity extends AppCompatActivity {

    /**
     * Filled by the fetch task in the background and read by FrameAdapter, which keeps this same
     * list reference, so notifyDataSetChanged is enough after later fetches.
     */
    ArrayList<FrameItem> frames = new ArrayList<>();
    /**
     * Files for the current selection; a frame tap clears it and adds that frame's single URL
     * before downloadFrames runs.
     */
    ArrayList<String> frameUrls = new ArrayList<>();
    RecyclerView frameRecyclerView;
    /**
     * Set by the scroll listener; a value of 1 makes the next fetch start from an empty frames
     * list.
     */
    int page = 1;

    String loadMode;
    FrameAdapter frameAdapter;

    ProgressDialog progressDialog = null;

    /**
     * Download bookkeeping shared by the DownloadCallback instances: files finished, percent per
     * file, and the value shown in the dialog.
     */
    int downloadedCount, progressStep, progress;

    /**
     * Id of the tapped frame; downloadFrames uses it to name the temporary and final folders.
     */
    String selectedId = "";

    /**
     * Size data of the tapped frame, written to data.txt inside the downloaded folder.
     */
    String dataUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        File folder = new File(Environment.getExternalStorageDirectory()
                + File.separator + AppConfig.folderName
                + File.separator + "Frame");
        // mkdir creates only the last folder and fails if the AppConfig.folderName folder does not
        // exist yet.
        if (!folder.exists()) {
            folder.mkdir();
        }

        frameRecyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        frameRecyclerView.setLayoutManager(manager);
        // Without a connection no fetch runs, so the grid has no adapter until the activity is
        // created again.
        if (NetworkUtil.isNetworkAvailable(this)) {
            new FrameFetchTask().execute(new String[0]);
        } else {
            Toast.makeText(this, "Turn on network connection", Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        frameRecyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                page = currentPage;
                // With the literal first, a null loadMode simply skips the fetch instead of
                // throwing.
                if ("1".equals(loadMode)) {
                    new FrameFetchTask().execute(new String[0]);
                }
            }

            @Override
            public void onPositionChanged(int i) {

            }
        });

    }

    /**
     * doInBackground runs loadFrameList off the UI thread, and onPostExecute passes its return
     * value to showResult on the UI thread.
     */
    class FrameFetchTask extends AsyncTask {
        String result;

        @Override
        protected String doInBackground(Object[] objects) {
            return loadFrameList((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background work, so a first-page fetch
            // starts from an empty list.
            if (page == 1) {
                frames.clear();
            }
            super.onPreExecute();
        }

        /**
         * Turns each entry of the JSON array into a FrameItem whose preview and download URL both
         * come from "icon". A null response only logs; a JSONException stops the loop but keeps
         * the items already added.
         */
        protected String loadFrameList(String... params) {
            String url = ApiConstants.FRAME_URL;
            String json = new JsonFetcher().getJson(url);
            Log.e("Json", "Response from url: " + json);
            try {
                if(json != null){
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray data  = jsonObj.getJSONArray("table_theme_ring_pip");

                    for(int i = 0; i< data.length(); i++){
                        JSONObject item = data.getJSONObject(i);
                        String id = item.getString("id");
                        String preview = item.getString("icon");
                        String frameUrl = item.getString("icon");
                        // Joins four fields with colons; for example size_w 300, size_h 400, pad_x
                        // 10 and pad_y 20 give "300:400:10:20".
                        String sizeData = item.getString("size_w") + ":" + item.getString("size_h") + ":" + item.getString("pad_x") + ":" + item.getString("pad_y");

                        FrameItem frameItem = new FrameItem(Integer.parseInt(id),0,0,
                                preview,frameUrl,sizeData);

                        frames.add(frameItem);
                    }
                }else{
                    Log.e("Json", "Couldn't get json from server.");
                }
            }catch (JSONException e){
                Log.e("Json", "Json parsing error: " + e.getMessage());
            }
            return result;

        }

        /**
         * An empty first fetch hides the grid and leaves frameAdapter null, so a later fetch can
         * still create it; once the adapter exists, each fetch only notifies it because it shares
         * the frames list.
         */
        protected void showResult(String json) {
            super.onPostExecute(json);
            try {
                frameRecyclerView.setVisibility(View.VISIBLE);
                if (frameAdapter == null) {
                    if (frames.size() == 0) {
                        frameRecyclerView.setVisibility(View.GONE);
                    } else {
                        frameAdapter = new FrameAdapter(FrameActivity.this, frames);
                        frameRecyclerView.setAdapter(frameAdapter);
                    }
                } else {
                    frameAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder>{

        LayoutInflater inflater;
        Activity context;
        ArrayList<FrameItem> frames;
        DisplayOptions imageOptions;

        public FrameAdapter(Activity context, ArrayList<FrameItem> frames) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.frames = frames;
            // Previews are cached in memory and on disk, respect EXIF orientation and decode as
            // RGB_565, two bytes per pixel, to save memory.
            imageOptions = new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        }
        public class FrameViewHolder extends RecyclerView.ViewHolder {

            ImageView  downloadButton, frameImage;
            RelativeLayout frameLayout;
            GifView gifPreview;

            public FrameViewHolder(View itemView) {
                super(itemView);
                downloadButton = itemView.findViewById(R.id.imgDownload);
                frameImage = itemView.findViewById(R.id.imageView);
                frameLayout = itemView.findViewById(R.id.mainFrame);
                gifPreview = itemView.findViewById(R.id.gifView);

            }
        }

        @Override
        public  FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category, parent, false);
            return new  FrameViewHolder(view);

        }

        @Override
        public void onBindViewHolder(final  FrameViewHolder holder, int position) {

            // Holders are not reused, so a late image-load callback cannot change a row that has
            // been rebound to another frame.
            holder.setIsRecyclable(false);

            final FrameItem frameItem = frames.get(position);

            // The placeholder animation is visible while the preview loads and is hidden when
            // loading fails or completes.
            holder.gifPreview.setImageResource(R.drawable.preview);

            // An empty preview URL skips loading, and the row keeps only the placeholder.
            if(!frameItem.getPreviewUrl().equals("")){
                ImageLoader.getInstance().displayImage(frameItem.getPreviewUrl(), holder.frameImage, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s,View view) {
                        holder.gifPreview.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        holder.gifPreview.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        holder.gifPreview.setVisibility(View.GONE);
                    }
                });
            }

            // The final folder exists only after every file of a download has arrived and been
            // renamed into it, so its presence is what hides the download button.
            String folderName = Environment.getExternalStorageDirectory().toString() + File.separator
                    + AppConfig.folderName + File.separator + "Frame" + File.separator  + "Frame" + frameItem.getId();
            File folder = new File(folderName);

            if (!folder.exists()) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }

            holder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String folderName = Environment.getExternalStorageDirectory().toString()
                            + File.separator + AppConfig.folderName +
                            File.separator + "Frame" + File.separator  + "Frame" + frameItem.getId();
                    File folder = new File(folderName);
                    // These shared fields must be set before downloadFrames runs, because it reads
                    // them instead of taking parameters.
                    selectedId = String.valueOf(frameItem.getId());
                    frameUrls.clear();
                    frameUrls.add(frameItem.getUrl());
                    dataUrl = frameItem.getSizeData();
                    if (!folder.exists()) {
                        downloadFrames();
                    } else {
                        Toast.makeText(FrameActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }
    }


    /**
     * Shows a non-cancelable progress dialog, creates the temporary folder, writes data.txt, then
     * registers and starts one DownloadRequest per entry in frameUrls. Completion renames the
     * temporary folder to the final one, and any failure dismisses the dialog.
     */
    private void downloadFrames() {

        progressDialog = new ProgressDialog(FrameActivity.this);
        progressDialog.setMessage("Downloading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();


        String folderName = Environment.getExternalStorageDirectory().toString()
                + File.separator + AppConfig.folderName +
                File.separator + "Frame" + File.separator  + "Frame" + selectedId;
        // The files gather in partName, beside the Frame folder, and move into folderName once
        // all have arrived, so a failed or unfinished download leaves no frame folder behind.
        String partName = Environment.getExternalStorageDirectory().toString()
                + File.separator + AppConfig.folderName + File.separator + "Frame" + selectedId;

        File folder = new File(partName);
        folder.mkdir();


        // data.txt holds the frame's sizeData string, such as "300:400:10:20".
        File dataFile = new File(folder, "data.txt");
        writeToFile(dataUrl, dataFile);


        if (NetworkUtil.isNetworkAvailable(this)) {

            downloadedCount = 0;
            // each finished file advances the dialog by an equal share of 100
            progressStep = 100 / frameUrls.size();
            // With the single URL a tap adds, progressStep is 100 and progress starts at 100; with
            // three URLs each step would be 33 and the dialog would start at 33.
            progress = progressStep;

            for (int i = 0; i < frameUrls.size(); i++) {

                // Spaces are encoded as %20. The substring from the last '/' keeps the slash, and
                // the same value is passed for both name arguments of the request.
                String fileUrl = frameUrls.get(i).replace(" ", "%20");
                DownloadRequest request = new DownloadRequest(fileUrl, partName,
                        fileUrl.substring(fileUrl.lastIndexOf("/")), fileUrl.substring(fileUrl.lastIndexOf("/")), null);

                DownloadManager.getInstance(this).register(request, new DownloadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long bytesRead, long totalBytes, int progressPercent) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog shows the per-file step value, not byte progress, so
                                // it moves only when a file completes.
                                progressDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onComplete(String output) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Updates run through runOnUiThread, so counts from different
                                // callbacks do not interleave.
                                downloadedCount = downloadedCount + 1;
                                progress = progress + progressStep;

                                // When the count reaches the number of URLs, the temporary folder
                                // becomes Frame/Frame<id>, and notifyDataSetChanged makes rows
                                // recheck their folders and hide the download button.
                                if (downloadedCount == frameUrls.size()) {

                                    new File(partName).renameTo(new File(folderName));
                                    progressDialog.dismiss();

                                    frameAdapter.notifyDataSetChanged();

                                    Toast.makeText(FrameActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure dismisses the dialog, and the temporary folder with
                                // its data.txt stays in place.
                                progressDialog.dismiss();
                                Toast.makeText(FrameActivity.this, "Try Again.", Toast.LENGTH_SHORT).show();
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

                DownloadManager.getInstance(this).start(request);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Turn on network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the file's contents with data; an IOException is printed and not passed to the
     * caller.
     */
    public void writeToFile(String data, File file) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(data);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
