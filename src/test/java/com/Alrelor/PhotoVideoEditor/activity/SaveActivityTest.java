/*
 * Robolectric tests of the share screen that follows a save. Each test writes a short clip with
 * ffmpeg into the app-named folder under external storage. It then sets the static
 * AppConfig.isVideo and AppConfig.outputPath and builds SaveActivity through open. The tests check
 * video and GIF playback, the share intents, the rate dialog that shows only on the first visit,
 * and the return to HomeActivity. open sets both statics before it builds the activity, and the
 * same statics are read and written by every test that uses them.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;
import com.Alrelor.PhotoVideoEditor.universalview.UniversalVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    /**
     * Folder under external storage named by the app_name string; every generated clip is written
     * here.
     */
    private File creations;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the share test below builds a content URI for a file under
        // creations.
        TestSupport.forgetFileProviderRoots();
        creations = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * Sets the shared AppConfig statics first, then fully sets up the activity, then runs 600 ms
     * of main-looper time. Checks made right after open, such as isPlaying or the latest dialog,
     * rely on work posted during setup having run inside that window.
     */
    private SaveActivity open(File media, boolean video) {
        AppConfig.isVideo = video;
        AppConfig.outputPath = media.getPath();
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Writes a 1 second, 64x64 red clip at 5 frames per second (5 frames) as Video_1.mp4; mkdirs
     * runs first so the output folder exists before ffmpeg writes.
     */
    private File video() throws Exception {
        File video = new File(creations, "Video_1.mp4");
        creations.mkdirs();
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:r=5:d=1", "-pix_fmt", "yuv420p", video.getPath());
        return video;
    }

    @Test
    public void videoPlaysAndTheControllerPausesIt() throws Exception {
        SaveActivity activity = open(video(), true);
        UniversalVideoView videoView = activity.findViewById(R.id.universalVideoView);
        assertTrue(videoView.isPlaying());
        assertEquals("Share Video", ((android.widget.TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        android.view.ViewGroup controller = activity.findViewById(R.id.media_controller);
        // The first child of the media_controller group is taken to be the play/pause toggle, so
        // reordering that layout's children breaks this click.
        controller.getChildAt(0).performClick();
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void gifIsShownPlaying() throws Exception {
        File gif = new File(creations, "Video_1.gif");
        creations.mkdirs();
        // The same lavfi colour source, blue and 32x32, written to a .gif name; open then passes
        // false so the screen takes its image path instead of the video view.
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=32x32:r=5:d=1", gif.getPath());
        SaveActivity activity = open(gif, false);
        ImageView image = activity.findViewById(R.id.ImageView);
        assertTrue(image.getDrawable() instanceof GifDrawable);
        assertTrue(((GifDrawable) image.getDrawable()).isRunning());
    }

    @Test
    public void shareButtonsSendTheFileToTheNamedAppOrSayItIsMissing() throws Exception {
        SaveActivity activity = open(video(), true);
        // First click happens with no matching package installed, so only a toast appears and no
        // intent is queued.
        activity.findViewById(R.id.lyWhatsapp).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager makes the second click find the
        // target app.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.lyWhatsapp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream must be a content URI under the FileProvider authority built from the package
        // name, with a read grant flag, so the receiving app can open a file it does not own.
        assertEquals(activity.getPackageName() + ".my.package.name.provider", stream.getAuthority());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        activity.findViewById(R.id.lyMore).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        // lyMore sends the same ACTION_SEND with no package set, so the user chooses the app.
        assertNull(more.getPackage());
    }

    @Test
    public void rateDialogShowsOnTheFirstVisitOnly() throws Exception {
        File video = video();
        SaveActivity activity = open(video, true);
        // The rate dialog must already be showing after the first open; its remindlater view
        // confirms it is the right dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.remindlater));
        rate.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens a store page whose URI ends in id=<package name>, and the dialog is
        // dismissed.
        assertTrue(store.getData().toString().endsWith("id=" + activity.getPackageName()));
        assertFalse(rate.isShowing());

        // Reset so that any dialog the second open shows would be seen; the second visit must show
        // none, so the first visit is remembered across activity instances.
        ShadowDialog.reset();
        open(video, true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void doneAndCancelGoHome() throws Exception {
        File video = video();
        // Each button gets a fresh activity, because the previous one is already finishing; both
        // must start HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finish.
        for (int button : new int[]{R.id.buttonDone, R.id.buttonCancel}) {
            SaveActivity activity = open(video, true);
            activity.findViewById(button).performClick();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(activity.isFinishing());
        }
    }
}
