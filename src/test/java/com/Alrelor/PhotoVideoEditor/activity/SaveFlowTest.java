/*
 * End-to-end Robolectric tests of recording the slideshow and saving it. Setup puts one red photo
 * into MyApplication's imageList, registers default.mp3 in the app folder, and opens MainActivity
 * with the choreographer paused. A test picks a recording length through save's dialog and answers
 * the screen-capture request with answerCapture. It then lets the countdown and recording time
 * pass on the looper and waits for the background ffmpeg work. Finally it picks video or GIF in
 * Save As. Results arrive through AppConfig.outputPath, AppConfig.isVideo and a started
 * SaveActivity.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveFlowTest {
    /**
     * Kept so tests can drive pause and resume, and so the second save can replace it with a new
     * MainActivity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openSlideshow() throws Exception {
        // Frame callbacks then run only as idle advances the clock, so the endless slideshow loop
        // cannot run ahead of the test.
        ShadowChoreographer.setPaused(true);
        // A 30x30 opaque red PNG in the cache directory, the only photo the slideshow gets.
        File photo = TestSupport.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 30, 30, 0xFFFF0000);
        MyApplication.getInstance().imageList.add(new ImageItem(photo.getPath()));
        // The default track is registered before the activity is built, so it is already present
        // when MainActivity sets up.
        TestSupport.registerMedia(new File(TestSupport.appFolder(), "default.mp3").getPath(), 3000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 20 ms lets the first posted frame run before any test acts.
        idle(20);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The save flow's dialogs are support AlertDialogs; the cast gives access to getListView and
     * getButton.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Calls save as its button would, then clicks list entry item. Index 0 leads to the ten-second
     * recording, index 1 gives durationMillis 21000, and index 3 opens the custom-length dialog.
     */
    private void chooseLength(int item) {
        activity.save(null);
        ListView choices = latestDialog().getListView();
        choices.performItemClick(null, item, choices.getItemIdAtPosition(item));
        idle(20);
    }

    /** The capture permission screen pauses the slideshow, then answers. */
    private void answerCapture(int result, Intent data) {
        // startActivityForResult is recorded in both of the shadow's queues. Taking the plain
        // entry off keeps a later getNextStartedActivity from returning the capture intent instead
        // of SaveActivity.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        // The pause and resume run before the result is delivered, so the activity's own pause
        // handling runs first, as the doc comment describes.
        controller.pause().resume();
        shadowOf(activity).receiveResult(capture.intent, result, data);
        // One second lets the work posted after the result run, such as showing the countdown.
        idle(1000);
    }

    private File recordTenSeconds() throws Exception {
        chooseLength(0);
        // The recording matches the real screen size, so the later crop and merge get a frame of
        // the size a screen capture would have.
        DisplayMetrics screen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        // Under Robolectric the recorder writes no file: the test provides the screen recording,
        // video only, as the recorder writes it.
        File recording = new File(MainActivity.appDir, MainActivity.randomSuffix + ".mp4");
        // 12 seconds of blue at 5 fps, longer than the ten seconds recorded, written under the
        // name built from appDir and randomSuffix.
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=" + screen.widthPixels + "x" + screen.heightPixels + ":r=5:d=12",
                "-pix_fmt", "yuv420p", recording.getPath());
        Bundle extras = new Bundle();
        // The result data carries a binder under the media projection extra key, as a granted
        // capture result does.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        answerCapture(Activity.RESULT_OK, new Intent().putExtras(extras));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countDown).getVisibility());
        // 11000 ms covers the ten-second recording, and the extra 300 ms lets the stop step run.
        idle(11000);
        idle(300);
        // ffmpeg loops the music, then crops and merges, off the main thread; then "Save As" asks.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse("recording merged and removed", recording.exists());
        return recording;
    }

    private static File creations() {
        return new File(android.os.Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * The positive Save As button chooses video. The SaveActivity start comes from background
     * work, so the test waits for it. The output must then be an .mp4 in creations, more than 9
     * seconds long, with the slideshow finishing.
     */
    private File saveAsVideo() throws Exception {
        recordTenSeconds();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File video = new File(AppConfig.outputPath);
        assertTrue(AppConfig.isVideo);
        assertEquals(creations(), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue("video has the looped music's length", TestSupport.duration(video) > 9);
        assertTrue(activity.isFinishing());
        return video;
    }

    @Test
    public void savedVideoKeepsTheMusicAlsoTheSecondTime() throws Exception {
        File video = saveAsVideo();
        File track = new File(TestSupport.appFolder(), "default.mp3");
        assertFalse("the merged track is removed", track.exists());
        // The share screen's Done returns to HomeActivity, which puts the default track back.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Mean volume of the restored track is the reference; the saved video's audio must come
        // within 2 of it, showing the music was merged in.
        double music = TestSupport.meanVolume(track);
        assertEquals(music, TestSupport.meanVolume(video), 2);

        // A new MainActivity for the second save, since the first one finished when SaveActivity
        // started.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(20);
        File second = saveAsVideo();
        assertEquals(music, TestSupport.meanVolume(second), 2);
        // Each save has its own file, also within the same minute.
        assertFalse(second.equals(video));
        assertTrue(video.exists());
    }

    @Test
    public void failedMergeKeepsTheMusicAndOffersNothingToSave() throws Exception {
        // Under Robolectric the recorder writes no file, so the merge has no video to read.
        chooseLength(0);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        answerCapture(Activity.RESULT_OK, new Intent().putExtras(extras));
        idle(11000);
        idle(300);
        // The merge fails without the recording, so the flow ends with the "Try Again." toast. No
        // Save As dialog appears, default.mp3 stays in place and the activity finishes.
        TestSupport.waitUntil(() -> "Try Again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(new File(TestSupport.appFolder(), "default.mp3").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingAsGifConvertsTheVideo() throws Exception {
        recordTenSeconds();
        // Read before the GIF choice, which replaces outputPath with the .gif path; the
        // intermediate .mp4 must then be gone.
        String video = AppConfig.outputPath;
        // The negative button chooses GIF, and conversion runs off the main thread, so the test
        // waits for the start.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppConfig.isVideo);
        File gif = new File(AppConfig.outputPath);
        assertTrue(gif.getName().endsWith(".gif"));
        assertTrue(gif.length() > 0);
        assertEquals(creations(), gif.getParentFile());
        assertFalse(new File(video).exists());
    }

    @Test
    public void customLengthRefusesEmptyAndTooLongInput() {
        // Index 3 opens a dialog with a text field for seconds.
        chooseLength(3);
        AlertDialog custom = latestDialog();
        EditText seconds = findEditText(custom.getWindow().getDecorView());
        // Empty input and 150 get the same toast, and no capture request starts. The same dialog
        // is reused, so a rejected click must leave it open.
        for (String input : new String[]{"", "150"}) {
            seconds.setText(input);
            custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("Enter seconds minimum to 150", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        }
        // 20 seconds is accepted and gives 21000 ms, 1000 ms more than entered. peek leaves the
        // capture request in the queue.
        seconds.setText("20");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(21000, activity.durationMillis);
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void refusedPermissionBringsTheControlsBack() {
        // Index 1 sets 21000 ms; a canceled capture must bring the header, bottom and centre
        // controls back.
        chooseLength(1);
        assertEquals(21000, activity.durationMillis);
        answerCapture(Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.centerLayout).getVisibility());
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null if there
     * is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
