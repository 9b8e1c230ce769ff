/*
 * Checks the creations gallery, which lists the MP4 and GIF files in an external-storage folder
 * named after the app's app_name string. Setup clears FileProvider roots and uses ffmpeg to write
 * a one-second 32x32 red video and a one-second test-pattern GIF into that folder. It also
 * registers a solid-colour first frame for the video with the metadata retriever shadow. Each test
 * opens the screen through open and reaches a file's grid cell through card, then checks covers,
 * play and share intents, the GIF preview's share targets, confirmed deletion and the empty view.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationTest {
    private File folder;
    private File video;
    private File gif;
    private Bitmap firstFrame;

    @Before
    public void makeCreations() throws Exception {
        TestSupport.forgetFileProviderRoots();
        // The folder name comes from the app_name resource, matching the folder the screen scans.
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        video = new File(folder, "Video_1.mp4");
        gif = new File(folder, "Video_2.gif");
        // A 5 fps, one-second lavfi colour source gives five frames; yuv420p is the pixel format
        // passed for the MP4.
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=32x32:r=5:d=1", "-pix_fmt", "yuv420p", video.getPath());
        TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=s=32x32:r=5:d=1", gif.getPath());
        firstFrame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        firstFrame.eraseColor(0xFF123456);
        // The video's cover must come from this registered time-0 frame, so the cover check
        // samples its colour 0xFF123456 rather than the red the file holds.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, firstFrame);
    }

    private MyCreationActivity open() {
        // The 50 ms idle lets the folder scan's posted work fill the grid before any cell is
        // looked up.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Grid child i is matched to activity.items index i, which holds while the first item is child
     * 0, as it is for these two small cells. A path with no child throws an AssertionError naming
     * the file.
     */
    private static View card(MyCreationActivity activity, File file) {
        GridView grid = activity.findViewById(R.id.gv_my_video);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (activity.items.get(i).getPath().equals(file.getPath())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + file);
    }

    @Test
    public void gridShowsTheVideoWithItsFirstFrameAndTheGifPlaying() {
        MyCreationActivity activity = open();
        assertEquals(2, ((GridView) activity.findViewById(R.id.gv_my_video)).getAdapter().getCount());
        View videoCard = card(activity, video);
        // A video cell shows the play view. A GIF cell hides it as GONE, shows txt instead, and
        // its cover must be a GifDrawable that is already running.
        assertEquals(View.VISIBLE, videoCard.findViewById(R.id.play).getVisibility());
        ImageView cover = videoCard.findViewById(R.id.iv_item_my_video_cover);
        assertEquals(0xFF123456, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(5, 5));

        View gifCard = card(activity, gif);
        assertEquals(View.GONE, gifCard.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, gifCard.findViewById(R.id.txt).getVisibility());
        ImageView gifCover = gifCard.findViewById(R.id.iv_item_my_video_cover);
        assertTrue(((GifDrawable) gifCover.getDrawable()).isRunning());

        card(activity, video).findViewById(R.id.play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());

        card(activity, video).findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share from the grid sets no package, so no single app is named as the target.
        assertNull(share.getPackage());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void gifPreviewSharesToTheNamedAppOrSaysItIsMissing() {
        MyCreationActivity activity = open();
        // Tapping a video card must open no dialog; only a GIF card opens the preview.
        card(activity, video).findViewById(R.id.card).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        card(activity, gif).findViewById(R.id.card).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(((ImageView) preview.findViewById(R.id.imageView)).getDrawable() instanceof GifDrawable);
        // No WhatsApp package is installed in the shadow package manager, so this target must
        // answer with a toast instead of an intent.
        preview.findViewById(R.id.lyWhatsapp).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Once com.instagram.android is installed in the shadow package manager, the Instagram
        // target must send ACTION_SEND aimed at that package, with a stream URI ending in the
        // GIF's name.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        preview.findViewById(R.id.lyInsta).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(gif.getName()));
    }

    @Test
    public void deleteAsksFirst() {
        MyCreationActivity activity = open();
        GridView grid = activity.findViewById(R.id.gv_my_video);
        // The like view opens a confirmation dialog. The looper idle after each dialog button lets
        // the dismissal and any list update run before the checks.
        card(activity, video).findViewById(R.id.like).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.exists());
        assertEquals(2, grid.getAdapter().getCount());

        card(activity, video).findViewById(R.id.like).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(video.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(gif.exists());
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        // With &&, the GIF is deleted only if deleting the video succeeded, and both must succeed
        // before the empty folder is opened.
        assertTrue(video.delete() && gif.delete());
        MyCreationActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gv_my_video).getVisibility());
    }
}
