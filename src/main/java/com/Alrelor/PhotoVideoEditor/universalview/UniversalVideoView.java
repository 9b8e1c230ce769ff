/*
 * Extends VideoView to loop playback and report events to one VideoViewCallback. The MediaPlayer
 * is captured when preparation finishes and is passed to the start and pause callbacks. Buffering
 * events come from the info listener, and size changes are reported as fullscreen or not. start
 * and pause also refresh an attached UniversalMediaController's label.
 */
package com.Alrelor.PhotoVideoEditor.universalview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The app's video view: loops its video and tells a VideoViewCallback as playback starts,
 * pauses, buffers and changes scale.
 */
public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onVideoPause(MediaPlayer mediaPlayer);

        void onVideoStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    private UniversalMediaController controller;
    private MediaPlayer mediaPlayer;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Until this runs, mediaPlayer is null, so a start or pause before preparation
                // hands null to the callback.
                mediaPlayer = mp;
                mp.setLooping(true);
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBufferingStart(mp);
                } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.onBufferingEnd(mp);
                }
                // Returning false marks the info as not handled by this listener.
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        // The callback and controller run after super.start, so isPlaying already reflects the new
        // state when the label is redrawn.
        super.start();
        if (callback != null) {
            callback.onVideoStart(mediaPlayer);
        }
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null) {
            callback.onVideoPause(mediaPlayer);
        }
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null) {
            // Fullscreen means the view matches the display exactly in both dimensions. On a 1080
            // x 1920 display, a 1080 x 608 view reports false.
            callback.onScaleChange(w == getResources().getDisplayMetrics().widthPixels
                    && h == getResources().getDisplayMetrics().heightPixels);
        }
    }
}
