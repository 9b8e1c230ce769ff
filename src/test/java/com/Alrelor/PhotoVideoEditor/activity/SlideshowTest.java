/*
 * Robolectric tests of the slideshow screen, MainActivity, with two 30x30 photos, red then green,
 * added to MyApplication's imageList before it starts. Tests pick items in the horizontal strips
 * through tapItem's synthesised drags and taps. They move time by idling the main looper. They
 * then read MainActivity's fields, such as photoIndex, currentTechnique, animationDurationMs and
 * screenWidth, along with view state. The cases cover animation choice and random mode, stopping
 * looping work on destroy, theme overlay frames and speed, frame layouts, step duration, and which
 * track the PlayAudio service plays.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;
import com.Alrelor.PhotoVideoEditor.util.HorizontalListView;
import com.Alrelor.PhotoVideoEditor.util.PlayAudio;
import com.daimajia.androidanimations.library.Techniques;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;

import unnamed.AnimationItem;
import unnamed.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openSlideshow() throws Exception {
        // The slideshow and theme loops never end: frames advance only with the test's clock.
        ShadowChoreographer.setPaused(true);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        MyApplication.getInstance().imageList.add(new ImageItem(TestSupport.image(new File(dir, "1.png"), 30, 30, 0xFFFF0000).getPath()));
        MyApplication.getInstance().imageList.add(new ImageItem(TestSupport.image(new File(dir, "2.png"), 30, 30, 0xFF00FF00).getPath()));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        nextFrame();
    }

    /**
     * One 20 ms step of looper time; with the choreographer paused, this is what moves frames on.
     */
    static void nextFrame() {
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Drags the strip until the item is on screen, then taps it. */
    static void tapItem(HorizontalListView list, int position) {
        // Repeats while the wanted child's right edge lies past the strip. Each pass presses 5 px
        // inside the right edge, moves left in 20 px steps and lifts at the middle. For a 400 px
        // strip that is down at 395, moves at 375 down to 215, and up at 200.
        while (list.getChildAt(position).getRight() > list.getWidth()) {
            touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 5);
            for (int x = list.getWidth() - 25; x > list.getWidth() / 2; x -= 20) {
                touch(list, MotionEvent.ACTION_MOVE, x);
            }
            touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2);
            nextFrame();
        }
        View child = list.getChildAt(position);
        // A down and an up at the same point on the child's horizontal centre count as a tap, not
        // a scroll.
        float x = (child.getLeft() + child.getRight()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x);
        touch(list, MotionEvent.ACTION_UP, x);
        nextFrame();
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are both now; y is the view's vertical middle and metaState is
        // 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * Samples pixels (30,60), (60,60) and (90,60) and returns 1 to 3 for the first non-zero one,
     * or 0 if all are zero. Frames that mark different points can therefore be told apart.
     */
    private static int shownFrame(ImageView view) {
        Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
        for (int i = 1; i <= 3; i++) {
            if (frame.getPixel(i * 30, 60) != 0) {
                return i;
            }
        }
        return 0;
    }

    @Test
    public void slideshowStepsAndPlaysTheChosenAnimation() {
        assertEquals(0, activity.photoIndex);
        // Opens the animation strip; entry 22 must select FadeIn.
        activity.onClickAnimation(null);
        HorizontalListView animations = activity.findViewById(R.id.list_items);
        tapItem(animations, 22);
        assertEquals(Techniques.FadeIn, activity.currentTechnique);
        ImageView photo = activity.findViewById(R.id.userImage);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After 100 ms the photo is mid-fade (alpha below 1) and still the first photo; 4000 ms
        // later the slideshow has stepped to photo 1.
        assertTrue("fading in", photo.getAlpha() < 1f);
        assertEquals(0, activity.photoIndex);
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, activity.photoIndex);

        // Entry 0 switches to random mode, whose list must hold three distinct animation names.
        tapItem(animations, 0);
        assertTrue(activity.randomMode);
        HashSet<String> names = new HashSet<>();
        for (AnimationItem item : activity.randomAnimations) {
            names.add(item.getName());
        }
        assertEquals(3, names.size());
    }

    @Test
    public void closingTheScreenStopsTheSlideshowAndTheTheme() {
        tapItem((HorizontalListView) activity.findViewById(R.id.hlv), 2);
        // Runs the full lifecycle to destroy, then idles 10 seconds; a next scheduled time of zero
        // means nothing is left queued on the main looper.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // Neither loop posts itself again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void themeAnimatesAtTheSeekBarSpeedAndNoneHidesIt() {
        ImageView overlay = activity.findViewById(R.id.screen_view_anim);
        SeekBar speed = activity.findViewById(R.id.seekBar);
        // The bar starts where the animator's first frame duration, 20, sits.
        assertEquals(15, speed.getProgress());
        // Moves the bar off its start value before theme entry 2 is chosen, so the overlay runs at
        // the changed speed.
        speed.setProgress(5);
        tapItem((HorizontalListView) activity.findViewById(R.id.hlv), 2);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Two samples 100 ms apart must both show a frame and show different ones.
        int first = shownFrame(overlay);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        int second = shownFrame(overlay);
        assertTrue(first > 0 && second > 0);
        assertNotEquals(first, second);
        // Later frames are decoded into the one bitmap that the animator keeps.
        Bitmap decoded = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotEquals(second, shownFrame(overlay));
        // Across the next 100 ms the frame changes again, but the drawable still wraps the same
        // Bitmap object.
        assertSame(decoded, ((BitmapDrawable) overlay.getDrawable()).getBitmap());

        // Entry 0 of the theme strip hides the overlay.
        tapItem((HorizontalListView) activity.findViewById(R.id.hlv), 0);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void frameSizesThePhotoAreaAndNoneRestoresTheSquare() {
        HorizontalListView frames = activity.findViewById(R.id.hlv_frame);
        activity.onClickFrame(null);
        // Frame entry 3 sizes the photo area from screenWidth. For 480 px the width is 364 (480 ×
        // 0.76 = 364.8, cut to 364), the height 360, the left margin 57 and the top margin 62. The
        // frame image is shown.
        tapItem(frames, 3);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.frameRatioLayout).getLayoutParams();
        int width = activity.screenWidth;
        assertEquals((int) (width * 0.76), params.width);
        assertEquals((int) (width * 0.75), params.height);
        assertEquals((int) (width * 0.12f), params.leftMargin);
        assertEquals((int) (width * 0.13f), params.topMargin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewFrame).getVisibility());

        // Entry 0 gives back a width × width square and hides the frame image.
        tapItem(frames, 0);
        params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.frameRatioLayout).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(width, params.height);
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewFrame).getVisibility());
    }

    @Test
    public void durationDialogChangesTheStepTime() {
        activity.onClickDuration(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Entry 1 sets the step to 2000 ms; the no-argument idle runs only tasks already due.
        choices.performItemClick(null, 1, choices.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();
        assertEquals(2000, activity.animationDurationMs);
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // With two photos the index alternates, and after these 6000 ms at the new step time it is
        // back at 0.
        assertEquals(0, activity.photoIndex);
    }

    @Test
    public void musicServicePlaysTheTrimmedSongElseTheDefault() throws Exception {
        // Setting up MainActivity started PlayAudio, recorded on the application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayAudio.class.getName(), started.getComponent().getClassName());

        File defaultTrack = new File(TestSupport.appFolder(), "default.mp3");
        TestSupport.registerMedia(defaultTrack.getPath(), 3000);
        assertPlays(defaultTrack);
        // Once a temp.mp3 exists in the app folder, a new service plays it instead of default.mp3.
        File trimmed = TestSupport.tone(new File(TestSupport.appFolder(), "temp.mp3"), 2);
        assertPlays(trimmed);
    }

    private static void assertPlays(File track) throws Exception {
        // Each call builds a new service with flags 0 and start id 1. It reads the private player
        // field by reflection, so renaming that field breaks this helper. onDestroy runs at the
        // end before the next build.
        PlayAudio service = Robolectric.buildService(PlayAudio.class).create().startCommand(0, 1).get();
        Field field = PlayAudio.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(service);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        // The player's data source must equal the file URI of the expected track, and it must be
        // started and looping.
        assertEquals(DataSource.toDataSource(service, android.net.Uri.fromFile(track)), shadowOf(player).getDataSource());
        service.onDestroy();
    }
}
