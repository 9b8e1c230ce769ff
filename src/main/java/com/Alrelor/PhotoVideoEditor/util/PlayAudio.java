/*
 * Plays one audio file on a loop as a started service. The first start command builds a
 * MediaPlayer, later starts leave it playing, and destroying the service stops and releases it;
 * binding is not offered.
 */
package com.Alrelor.PhotoVideoEditor.util;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

import unnamed.AppConfig;

/**
 * The slideshow's music: loops the song the user trimmed (<folderName>/temp.mp3), or else
 * default.mp3, until the service is stopped.
 */
public class PlayAudio extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start builds a player, so repeated start commands never restart or reset
        // playback.
        if (player == null) {
            File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
            File track = new File(folder, "temp.mp3");
            if (!track.exists()) {
                track = new File(folder, "default.mp3");
            }
            // MediaPlayer.create returns null when the file cannot be opened or decoded, and the
            // service then simply stays silent.
            player = MediaPlayer.create(this, Uri.fromFile(track));
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
