/*
 * Shows a paged song list fetched from a JSON endpoint and turns a tapped song into a local audio
 * file for AudioTrimActivity. FetchSongsTask requests the page in pageNumber and appends its
 * entries to the shared songs list, and SongAdapter renders that same list. Swipe-to-refresh and
 * onCreate both go through reloadList, which swaps in a fresh list so that late pages from an
 * earlier load are ignored. A tap calls prepareAudioFile, which opens the cached copy under the
 * app folder or downloads it first with a progress dialog.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.AppConfig;
import unnamed.DownloadCallback;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.EndlessScrollListener;
import unnamed.JsonFetcher;
import unnamed.NetworkUtil;
import unnamed.Song;

public class MusicActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView noDataView;
    /**
     * Page requested by the next FetchSongsTask; reloadList resets it to 1 and the scroll listener
     * sets it from EndlessScrollListener.
     */
    int pageNumber = 1;
    String songLyrics, songTitle;
    /**
     * Server flag for a further page: "1" lets the scroll listener fetch more, anything else stops
     * paging. It is written by fetchSongs, and reloadList sets it to "0" before the scroll
     * listener can read it.
     */
    String nextPage;
    /**
     * Stays true until the first successful page, so only the very first load shows the blocking
     * wait dialog.
     */
    boolean firstLoad = true;
    SongAdapter adapter;
    /**
     * Replaced with a new list on every reload; the adapter holds this same list object, so pages
     * appended to it show up after notifyDataSetChanged.
     */
    ArrayList<Song> songs;
    String storagePath;
    File rootDir, audioDir;
    /**
     * progressDialog is the download dialog from prepareAudioFile; firstLoadDialog is kept so
     * onDestroy can close the first-load wait dialog.
     */
    ProgressDialog progressDialog, firstLoadDialog;
    /**
     * Latest download percentage as text, computed in onProgress and read back by the runnable it
     * posts.
     */
    String progressText, fileName;
    FloatingActionButton goToTopButton;
    private AdView bannerAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        /**
         * BANNER
         */
        setupBanner();

        noDataView = findViewById(R.id.noData);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        goToTopButton = findViewById(R.id.fabGoToTop);
        // Runs before the scroll listener is attached, so nextPage already holds "0" when
        // onLoadMore first reads it.
        reloadList();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });


        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                // The page index comes from the listener, and a fetch is only started while the
                // previous response reported another page.
                pageNumber = current_page;
                if (nextPage.equals("1"))
                    new FetchSongsTask().execute(new String[0]);
            }
            @Override
            public void onPositionChanged(int position) {
                // The go-to-top button shows once the position reaches 10 and hides below that,
                // toggling only when the visibility actually changes.
                if (position >= 10) {
                    if (goToTopButton.getVisibility() == View.GONE) {
                        goToTopButton.show();
                    }
                } else {
                    if (goToTopButton.getVisibility()==View.VISIBLE) {
                        goToTopButton.hide();
                    }
                }
            }
        });
        goToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                    goToTopButton.hide();
                }
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Clearing adapter makes the next successful page build a new adapter over the new list
     * instead of notifying the old one.
     */
    private void reloadList() {
        adapter = null;
        pageNumber = 1;
        nextPage = "0";
        songs = new ArrayList<>();
        // Without a network no task starts, so the swipe spinner has to be stopped here.
        if (NetworkUtil.isNetworkAvailable(MusicActivity.this)) {
            new FetchSongsTask().execute(new String[0]);
        } else {
            Toast.makeText(this, "Turn on Network Connection.", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches one page per execution and appends its entries, on the UI thread, to the songs list
     * it was started for.
     */
    class FetchSongsTask extends AsyncTask {

        String status;
        ProgressDialog progressDialog;
        /**
         * list records which songs list this task was started for; page collects this response's
         * entries off the UI thread so the shared list is only touched in handleResult.
         */
        ArrayList<Song> list = songs, page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A blocking dialog appears only before anything has ever loaded; later reloads and
            // page loads rely on the swipe spinner or nothing.
            if (adapter == null && firstLoad) {//First Load
                progressDialog = firstLoadDialog = new ProgressDialog(MusicActivity.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is always given a String[], so the cast holds; the array is empty and
            // fetchSongs ignores it.
            return fetchSongs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String fetchSongs(String... urls) {

            // The page number is appended to the base URL, e.g. page 3 requests musicListUrl
            // followed by "3".
            String jsonStr = new JsonFetcher().getJson(ApiConstants.musicListUrl + pageNumber);
            Log.e("Json", "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    status = jsonObj.getString("status");
                    // A response without "next" counts as the last page.
                    try {
                        nextPage = jsonObj.getString("next");
                    } catch (Exception e) {
                        nextPage = "0";
                    }

                    // Entries are read only when status is "1"; every listed field must be
                    // present, or the JSONException stops parsing, keeping the songs already added
                    // to page.
                    if (status.equals("1")) {
                        // Getting JSON Array node
                        JSONArray results = jsonObj.getJSONArray("result");

                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.getJSONObject(i);

                            String lyricsId = item.getString("lyrics_id");
                            String title = item.getString("title");
                            String songName = item.getString("songName");
                            String songPath = item.getString("songPath");
                            String songLyrics = item.getString("songLyrics");
                            String createDate = item.getString("create_date");
                            String delay = item.getString("delay");

                            Song song = new Song();
                            song.setLyricsId(lyricsId);
                            song.setTitle(title);
                            song.setSongName(songName);
                            song.setSongPath(songPath);
                            song.setSongLyrics(songLyrics);
                            song.setCreateDate(createDate);
                            song.setDelay(delay);

                            page.add(song);
                        }
                    }

                } catch (final JSONException e) {
                    // On a parse failure status may still be null, which handleResult then treats
                    // as a failed load.
                    Log.e("Json", "Json parsing error: " + e.getMessage());

                }

            } else {
                Log.e("Json", "Couldn't get json from server.");
            }

            // Returns null when there was no response or status could not be read.
            return status;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The dialog is closed before the stale-list check so a dropped result still clears
            // it.
            if (progressDialog != null)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            // A page asked for before a refresh belongs to the old list and is dropped.
            if (list != songs)
                return;
            // Appending in place lets an existing adapter, which holds this same list, see the new
            // rows.
            songs.addAll(page);

            try {
                // A null result throws here and is caught, so a failed fetch only ends up stopping
                // the refresh spinner below.
                if (result.equals("1")) {
                    // The first successful page after a reload builds the adapter, or shows the
                    // empty view if that page had no songs.
                    if (adapter == null) {
                        if (firstLoad) {
                            firstLoad = false;
                        }
                        if (songs.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            adapter = new SongAdapter(MusicActivity.this, songs);
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on success, on failure and on an empty page, so the swipe spinner never
            // stays on after a result that belongs to the current list.
            swipeRefreshLayout.setRefreshing(false);

        }

    }


    /**
     * Lists the activity's songs by title; a row tap hands that song's path, name and lyrics to
     * prepareAudioFile.
     */
    public class SongAdapter extends RecyclerView.Adapter {



        LayoutInflater inflater;
        Activity activity;
        ArrayList<Song> songs;



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((SongViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public SongAdapter(Activity activity, ArrayList<Song> songs) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
            this.songs = songs;
        }

        public SongViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_audio, parent, false);
            return new SongViewHolder(v);
        }

        public void bindViewHolder(SongViewHolder holder, int position) {
            // Marking the holder non-recyclable keeps it out of RecyclerView's reuse pool, so each
            // bound row keeps its own views.
            holder.setIsRecyclable(false);
            final Song song = songs.get(position);
            holder.titleView.setText(song.getTitle());

            holder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The song is captured as final when the row is bound, so the click uses that
                    // row's data.
                    prepareAudioFile(song.getSongPath(), song.getSongName(), song.getSongLyrics());
                }
            });

        }

        public class SongViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            RelativeLayout frameLayout;


            public SongViewHolder(View v) {

                super(v);
                titleView = v.findViewById(R.id.txtTitle);
                frameLayout = v.findViewById(R.id.mainFrame);


            }
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }

    public void onClickAddSdcard(View view) {
        Intent intent = new Intent(getApplicationContext(), MusicListActivity.class);
        startActivity(intent);
    }


    public void prepareAudioFile(String url, String songTitle, String lyrics) {


        // All audio lives in an Audio subfolder of the app folder on external storage.
        storagePath = Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.folderName;
        rootDir = new File(storagePath);
        // mkdir makes only one level, so the app folder must be created before its Audio
        // subfolder; on an existing folder it has no effect.
        rootDir.mkdir();
        audioDir = new File(storagePath + "/Audio");
        audioDir.mkdir();
        songLyrics = lyrics;
        this.songTitle = songTitle;
        // The file name is the URL's last segment, e.g. ".../songs/track.mp3" gives "track.mp3",
        // and a cached copy of that name is opened without downloading.
        fileName = url.substring(url.lastIndexOf("/") + 1);

        if (new File(storagePath + "/Audio/" + fileName).exists()) {
            String localPath = storagePath + "/Audio/" + fileName;
            Intent intent = new Intent(getApplicationContext(), AudioTrimActivity.class);
            intent.putExtra("songpostion", "0");
            intent.putExtra("audiofilename", localPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // The two name arguments keep the leading slash, e.g. "/track.mp3", because they start
            // at the slash itself.
            DownloadRequest request = new DownloadRequest(url, storagePath + "/Audio/", url.substring(url.lastIndexOf("/")), url.substring(url.lastIndexOf("/")), null);

            // Each callback posts its view work through runOnUiThread, so dialogs and toasts are
            // touched on the main thread whatever thread DownloadManager reports from.
            DownloadManager.getInstance(this).register(request, new DownloadCallback() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog = new ProgressDialog(MusicActivity.this);
                            progressDialog.setMessage("Please Wait");
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                        }
                    });
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes, int i) {
                    // Percent done by integer math, e.g. 512 of 2048 bytes gives 512*100/2048 =
                    // 25.
                    progressText = String.valueOf((int) (currentBytes * 100 / totalBytes));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(Integer.parseInt(progressText));
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            Toast.makeText(MusicActivity.this, "Try Again.", Toast.LENGTH_SHORT).show();

                        }
                    });

                }

                @Override
                public void onComplete(final String filePath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog created in onStart is closed before the trimming screen
                            // opens with the downloaded file's path.
                            progressDialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), AudioTrimActivity.class);
                            intent.putExtra("songpostion", "0");
                            intent.putExtra("audiofilename", filePath);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                }
            });
            // The callback is registered before the request is started, so it is attached when the
            // download starts reporting.
            DownloadManager.getInstance(this).start(request);

        }
    }

    private void setupBanner() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        // The ad view is only created with a network; otherwise the banner area is hidden and
        // bannerAd stays null, which onDestroy checks.
        if (NetworkUtil.isNetworkAvailable(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAd);
            bannerAd.setAdListener(new AdListener() {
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
            bannerAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The first page's wait dialog closes with the screen; its task then finds it closed.
        if (firstLoadDialog != null)
            firstLoadDialog.dismiss();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

}
