/*
 * Lets the user choose part of one audio file in whole seconds and cuts it out with an external
 * ffmpeg process. onCreate loads the file named by the audiofilename extra into a MediaPlayer,
 * sizes both seek bars to its length and wires the buttons. The play toggle and the pause keep the
 * playing flag in AppConfig, and onDestroy resets it. Done checks the range and pauses playback,
 * then TrimTask shows a blocking dialog, runs ffmpeg off the main thread and, on exit status 0,
 * returns to MainActivity.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.R;

import java.io.File;

import unnamed.AppConfig;

/**
 * Trims a song: the user plays it, picks a start and an end (in seconds), and Done writes that
 * part to <folderName>/temp.mp3 with the app's ffmpeg, the track the slideshow plays.
 */
public class AudioTrimActivity extends AppCompatActivity {
    private String songPath;
    private MediaPlayer player;
    private SeekBar startBar, endBar;
    private TextView startText, endText;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trim);
        songPath = getIntent().getStringExtra("audiofilename");

        ((TextView) findViewById(R.id.txtSongName)).setText(new File(songPath).getName());
        startText = findViewById(R.id.txtStart);
        endText = findViewById(R.id.txtEnd);
        startBar = findViewById(R.id.seekStart);
        endBar = findViewById(R.id.seekEnd);
        playButton = findViewById(R.id.buttonPlay);

        player = MediaPlayer.create(this, Uri.fromFile(new File(songPath)));
        // MediaPlayer.create returns null when the file cannot be opened, and the length then
        // falls to 0. Milliseconds are truncated: a 95,500 ms song gives 95, both bars run from 0
        // to 95, and the end bar starts at 95 to cover the whole song.
        int seconds = player == null ? 0 : player.getDuration() / 1000;
        startBar.setMax(seconds);
        endBar.setMax(seconds);
        endBar.setProgress(seconds);
        // One listener serves both bars. It only refreshes the two labels and never moves the
        // other bar, so start can be dragged past end until Done checks it.
        SeekBar.OnSeekBarChangeListener showTimes = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(showTimes);
        endBar.setOnSeekBarChangeListener(showTimes);
        // Called once directly because the end bar's progress was set before any listener was
        // attached, so the labels would otherwise stay blank.
        showTimes();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal values are rejected too, so a zero-length clip is never trimmed. With a
                // song of length 0 both bars stay at 0 and Done always stops here.
                if (endBar.getProgress() <= startBar.getProgress()) {
                    Toast.makeText(AudioTrimActivity.this, "End must be after start", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pausing first stops the preview from playing on while ffmpeg runs.
                pausePlayer();
                new TrimTask(startBar.getProgress(), endBar.getProgress()).execute();
            }
        });
    }

    private void showTimes() {
        startText.setText("Start: " + startBar.getProgress() + " s");
        endText.setText("End: " + endBar.getProgress() + " s");
    }

    /** Plays from the chosen start, or pauses; AppConfig keeps the player's state. */
    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (AppConfig.isPlaying) {
            pausePlayer();
        } else {
            // Every start seeks back to the chosen start, so playing after a pause begins again at
            // start, not where playback stopped.
            player.seekTo(startBar.getProgress() * 1000);
            player.start();
            AppConfig.isPlaying = true;
            playButton.setText("Pause");
        }
    }

    private void pausePlayer() {
        // The flag check keeps pause from being called on a player that is not playing. The flag
        // and the label are reset whether or not a player exists.
        if (player != null && AppConfig.isPlaying) {
            player.pause();
            AppConfig.currentPosition = player.getCurrentPosition();
        }
        AppConfig.isPlaying = false;
        playButton.setText("Play");
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the native player, and clearing the static flag keeps it from outliving
        // this screen.
        if (player != null) {
            player.release();
            player = null;
        }
        AppConfig.isPlaying = false;
        super.onDestroy();
    }

    /**
     * start and end are whole seconds captured when Done is pressed. The result is true only when
     * ffmpeg exits with status 0.
     */
    class TrimTask extends AsyncTask<Void, Void, Boolean> {
        private final int start, end;
        private ProgressDialog dialog;

        TrimTask(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AudioTrimActivity.this);
            dialog.setMessage("Trimming...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
            folder.mkdirs();
            // -ss before -i seeks the input to start, and -t takes a duration, not an end time:
            // start 10 and end 25 give -t 15. -y overwrites any earlier temp.mp3, and -nostdin
            // stops ffmpeg from reading standard input.
            String[] cmd = {"/data/data/" + AppConfig.packageName + "/ffmpeg", "-y", "-nostdin", "-loglevel", "error",
                    "-ss", String.valueOf(start), "-t", String.valueOf(end - start), "-i", songPath,
                    new File(folder, "temp.mp3").getPath()};
            try {
                // waitFor blocks this background thread until ffmpeg ends. Any exec failure, such
                // as a missing binary, lands in the catch and reports false.
                return Runtime.getRuntime().exec(cmd).waitFor() == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean trimmed) {
            // The dialog is dismissed on both paths. On failure the user stays here and can change
            // the range and try again.
            dialog.dismiss();
            if (trimmed) {
                // The slideshow comes back to the front, closing the music screens above it.
                startActivity(new Intent(AudioTrimActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            } else {
                Toast.makeText(AudioTrimActivity.this, "Could not trim this song", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
