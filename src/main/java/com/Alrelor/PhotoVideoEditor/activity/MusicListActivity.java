/*
 * Lists the audio files the device's MediaStore knows about and opens a tapped one in
 * AudioTrimActivity. onCreate first attaches an adapter to whatever the static localSongs list
 * holds, then loadLocalSongs queries the external audio table, rebuilds that list, and swaps in a
 * new adapter or shows the empty view. Each row shows the file name, the artist and the file's
 * embedded cover art when it can be read. A tap resets the playback fields in AppConfig before
 * starting the trimming screen.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Alrelor.PhotoVideoEditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.LocalAudio;
import unnamed.NetworkUtil;

public class MusicListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView noAudioView;
    /**
     * Static, so it outlives this screen; loadLocalSongs replaces it with a new list each time it
     * runs.
     */
    public static ArrayList<LocalAudio> localSongs = new ArrayList<>();
    LocalAudioAdapter adapter;
    private AdView bannerAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        setupBanner();
        recyclerView = findViewById(R.id.audio_list);
        noAudioView = findViewById(R.id.no_audio_list);

        // optimize RecyclerView
        recyclerView.setHasFixedSize(true);

        // use linear layout
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        // Shows the previous contents of localSongs until loadLocalSongs replaces the adapter.
        adapter = new LocalAudioAdapter(getApplicationContext(), localSongs);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadLocalSongs();
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void loadLocalSongs() {
        // A new list rather than clearing keeps the adapter set above untouched until the new one
        // is attached.
        localSongs = new ArrayList<LocalAudio>();
        // Query external audio
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The cursor is read by index, so this order matters: 0 path, 1 album, 2 artist, 3 size, 4
        // duration, 5 year; the album id at index 6 is not read.
        String[] columns = new String[]{
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.ALBUM_ID};
        // With no selection or sort order, every row of the external audio table is returned in
        // the provider's default order.
        Cursor musicCursor = getContentResolver().query(musicUri, columns, null, null, null);
        // iterate over results if valid
        if (musicCursor != null) {

            while (musicCursor.moveToNext()) {
                LocalAudio song = new LocalAudio();
                String path = musicCursor.getString(0);
                String album = musicCursor.getString(1);
                String artist = musicCursor.getString(2);
                String size = musicCursor.getString(3);
                String duration = musicCursor.getString(4);
                String year = musicCursor.getString(5);
                // The file name is the path's last segment, e.g. "/storage/Music/song.mp3" gives
                // "song.mp3".
                String filename = path.substring(path.lastIndexOf("/") + 1);
                song.setFileName(filename);
                song.setAlbum(album);
                song.setArtist(artist);
                song.setSize(size);
                song.setDuration(duration);
                song.setYear(year);
                song.setPath(path);
                localSongs.add(song);
            }

            musicCursor.close();
        }

        // A null cursor or zero rows leaves the list empty and shows the no-audio view instead of
        // the list.
        if (localSongs != null && localSongs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noAudioView.setVisibility(View.GONE);
            adapter = new LocalAudioAdapter(getApplicationContext(), localSongs);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            noAudioView.setVisibility(View.VISIBLE);
        }

    }




    /**
     * Binds each local audio entry to a row and starts AudioTrimActivity with that entry's path on
     * tap.
     */
    public class LocalAudioAdapter extends RecyclerView.Adapter {


        Context context;
        ArrayList<LocalAudio> songs = new ArrayList<>();



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((LocalAudioViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public LocalAudioAdapter(Context context, ArrayList<LocalAudio> songs) {
            this.context = context;
            this.songs = songs;
        }


        public LocalAudioViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_music, parent, false);
            return new LocalAudioViewHolder(v);
        }


        /**
         * Cover art is read synchronously for each bound row, with a new retriever that is
         * released before the method returns.
         */
        public void bindViewHolder(LocalAudioViewHolder holder, final int position) {
            holder.titleView.setText(songs.get(position).getFileName());
            holder.artistView.setText(songs.get(position).getArtist());
            Bitmap bitmap;
            MediaMetadataRetriever mmRetriever = new MediaMetadataRetriever();

            try {
                // setDataSource throws for a file that is gone or unreadable, and
                // getEmbeddedPicture returns null when a file has no art. Either exception is
                // caught, and the row shows the layout's placeholder.
                mmRetriever.setDataSource(this.songs.get(position).getPath());
                byte[] art = mmRetriever.getEmbeddedPicture();
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                holder.thumbnail.setImageBitmap(AppConfig.toThumbnail(bitmap));

            } catch (Exception e) {
                e.printStackTrace();
                holder.thumbnail.setImageResource(R.drawable.preview);
            }
            // Runs whether or not art was found, since the catch above falls through.
            try {
                mmRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong(position);
                }

                private void playSong(int songRow) {
                    Intent intent = new Intent(context, AudioTrimActivity.class);
                    // The row index is passed here as an int and is also stored in
                    // AppConfig.songPosition.
                    intent.putExtra("songpostion", songRow);
                    // Playback position and playing flag are reset so the trimming screen starts
                    // the new file from the beginning.
                    AppConfig.currentPosition=0;
                    AppConfig.isPlaying=false;

                    AppConfig.songPosition=songRow;


                    intent.putExtra("audiofilename", songs.get(songRow).getPath());
                    // The context is the application context, and starting an activity from a
                    // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        public class LocalAudioViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView artistView;
            ImageView thumbnail;
            LinearLayout clickArea;

            public LocalAudioViewHolder(View v) {
                super(v);
                titleView = v.findViewById(R.id.item_title);
                artistView = v.findViewById(R.id.item_artist);
                thumbnail = v.findViewById(R.id.imgSong);
                clickArea = v.findViewById(R.id.clickIt);

            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows.
            return songs == null ? 0 : songs.size();
        }
    }
    /**
     * Same banner setup as in MusicActivity: the ad is only built with a network, otherwise the
     * banner area is hidden.
     */
    private void setupBanner() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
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
        // bannerAd is null when setupBanner found no network, so there is nothing to destroy then.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

}
