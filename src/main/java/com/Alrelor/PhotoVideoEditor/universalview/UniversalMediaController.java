/*
 * Builds one centred button in code and switches the attached UniversalVideoView between playing
 * and paused. update refreshes the label when the controller is built, when a view is attached,
 * and from the video view's own start and pause, so the button shows what the next tap will do.
 */
package com.Alrelor.PhotoVideoEditor.universalview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/** The video's controls: one button that plays or pauses the video it is given. */
public class UniversalMediaController extends FrameLayout {
    private final Button playPause;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPause = new Button(context);
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setVideoView is called, taps do nothing and the label reads Play.
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        update();
    }

    /**
     * Package-private. UniversalVideoView.setMediaController calls it, which links the two views
     * in both directions.
     */
    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        update();
    }

    /** Shows what a tap will do now. */
    void update() {
        playPause.setText(videoView != null && videoView.isPlaying() ? "Pause" : "Play");
    }
}
