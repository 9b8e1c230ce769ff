/*
 * Feeds a virtual display of the granted MediaProjection into a MediaRecorder's input surface.
 * startRecording sizes everything from the real screen metrics, prepares the recorder, then
 * creates the display and starts; stopRecording stops and releases the recorder, the display and
 * the projection. If the system ends the projection itself, the callback frees the display.
 */
package unnamed;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import com.Alrelor.PhotoVideoEditor.activity.MainActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen, without sound, into MainActivity.appDir/<randomSuffix>.mp4. The
 * caller hands in the MediaProjection that the user granted before startRecording.
 */
public class ScreenRecorder {
    /**
     * Public so the caller can set it before startRecording; stopRecording stops it and sets it
     * back to null.
     */
    public MediaProjection mediaProjection;

    private final Activity activity;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            releaseDisplay();
        }
    };

    public ScreenRecorder(Activity activity) {
        this.activity = activity;
    }

    public void startRecording() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the full display including system bars, so the video covers the
        // whole screen.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(new File(MainActivity.appDir, MainActivity.randomSuffix + ".mp4").getPath());
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Five bits per pixel per second: a 1080 by 1920 screen gives 5 * 2073600 = 10368000 bits
        // per second.
        recorder.setVideoEncodingBitRate(5 * width * height);
        recorder.setVideoFrameRate(30);
        try {
            // prepare must come after every setting above and before getSurface, which gives no
            // usable surface until the recorder is prepared.
            recorder.prepare();
        } catch (IOException e) {
            throw new IllegalStateException("Screen recorder could not be prepared", e);
        }

        // Android 14 refuses a virtual display unless a callback was registered first.
        mediaProjection.registerCallback(projectionCallback, null);
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
        releaseDisplay();
        if (mediaProjection != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
}
