/*
 * Exercises the screens that fetch themes, frames and songs from the content folder given by
 * TestSupport.contentRoot, then checks where each download lands under TestSupport.appFolder and
 * how MainActivity uses it. Setup pauses the Choreographer, and the tests wait on background
 * results with TestSupport.waitUntil rather than fixed idles. Failure cases move a content file
 * away inside try and put it back in finally, so the retry that follows and later tests see the
 * full content. Other cases cover a refresh racing a page load, an empty feed and a missing
 * network.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;
import com.Alrelor.PhotoVideoEditor.util.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.ImageItem;
import unnamed.ThemeItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineContentTest {
    private File content;

    @Before
    public void startServer() throws Exception {
        // With the Choreographer paused, frame callbacks run only as the tests advance frames, as
        // SlideshowTest.nextFrame does below.
        ShadowChoreographer.setPaused(true);
        content = TestSupport.contentRoot();
    }

    /**
     * Gives 0 until an adapter is set, so waits can poll before any fetch finishes; the empty-feed
     * case expects the adapter to stay null.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Rows arrive from background fetches, so the tap waits until the row has a view holder before
     * clicking it.
     */
    private static void tap(RecyclerView list, int position) throws Exception {
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void downloadedThemeLandsWhereTheSlideshowListsIt() throws Exception {
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        RecyclerView list = themes.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> count(list) == 2);
        // The first tap downloads theme 11's three frames and icon. The second must answer
        // "Already Downloaded" at once, without a wait, because nothing is fetched.
        tap(list, 0);
        TestSupport.waitUntil(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        File folder = new File(TestSupport.appFolder(), "Theme/Theme11");
        String[] files = folder.list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("frame1.png", "frame2.png", "frame3.png", "icon_theme.png"), Arrays.asList(files));
        tap(list, 0);
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());

        File photo = TestSupport.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 20, 20, 0xFF00FF00);
        MyApplication.getInstance().imageList.add(new ImageItem(photo.getPath()));
        // MainActivity is built after a photo is added to the shared image list. It must list the
        // downloaded theme last, with source type 1, the downloaded icon path and all three frame
        // paths.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThemeItem downloaded = main.themeItems.get(main.themeItems.size() - 1);
        assertEquals(1, downloaded.getSourceType());
        assertEquals(new File(folder, "icon_theme.png").getPath(), downloaded.getIconPath());
        assertEquals(3, downloaded.getFramePaths().size());

        // A frame file that can't be read is skipped; the theme plays on.
        assertTrue(new File(folder, "frame2.png").delete());
        // One frame first lays out the strip, so tapItem can find the theme's cell.
        SlideshowTest.nextFrame();
        SlideshowTest.tapItem((HorizontalListView) main.findViewById(R.id.hlv), main.themeItems.size() - 1);
        ImageView overlay = main.findViewById(R.id.screen_view_anim);
        // Twenty frames in total, two per pass, run the theme's animation past the deleted frame.
        // The overlay must still be visible and still hold a drawable.
        for (int tick = 0; tick < 10; tick++) {
            SlideshowTest.nextFrame();
            SlideshowTest.nextFrame();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.getDrawable() != null);
    }

    @Test
    public void downloadedFrameIsPutAroundThePhotoAsItsSizeDataSays() throws Exception {
        FrameActivity frames = Robolectric.buildActivity(FrameActivity.class).setup().get();
        RecyclerView list = frames.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> count(list) == 2);
        tap(list, 0);
        TestSupport.waitUntil(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        File folder = new File(TestSupport.appFolder(), "Frame/Frame21");
        Bitmap file = BitmapFactory.decodeFile(new File(folder, "21.png").getPath());
        // The data file must hold exactly this text, with no trailing newline, since the whole
        // file is compared.
        assertEquals("160:160:20:20", new String(Files.readAllBytes(new File(folder, "data.txt").toPath())));

        File photo = TestSupport.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 20, 20, 0xFF00FF00);
        MyApplication.getInstance().imageList.add(new ImageItem(photo.getPath()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HorizontalListView strip = main.findViewById(R.id.hlv_frame);
        // The strip has 22 cells, and the downloaded frame is the last, at index 21, shown at the
        // downloaded PNG's own width.
        assertEquals(22, strip.getChildCount());
        assertEquals(file.getWidth(), ((ImageView) strip.getChildAt(21)).getDrawable().getIntrinsicWidth());
        // The frame tools are opened before the frame pass and the tap on cell 21.
        main.onClickFrame(null);
        SlideshowTest.nextFrame();
        SlideshowTest.tapItem(strip, 21);
        ImageView frame = main.findViewById(R.id.imageViewFrame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The shown bitmap keeps the PNG's pixel at (5, 5), and (100, 100) must be fully
        // transparent.
        assertEquals(file.getPixel(5, 5), shown.getPixel(5, 5));
        assertEquals(0, Color.alpha(shown.getPixel(100, 100)));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.findViewById(R.id.frameRatioLayout).getLayoutParams();
        // The frame layout must be 0.8 of the screen width on each side, with margins of 0.1,
        // truncated to ints. For example, a width of 1080 gives 864 by 864 with margins of 108.
        int width = main.screenWidth;
        assertEquals((int) (width * 0.8), params.width);
        assertEquals((int) (width * 0.8), params.height);
        assertEquals((int) (width * 0.1f), params.leftMargin);
        assertEquals((int) (width * 0.1f), params.topMargin);
    }

    @Test
    public void failedThemeAndFrameDownloadsCanBeTriedAgain() throws Exception {
        // The theme's image list names a file that the server can't send.
        File frame = new File(content, "themes/12/frame2.png");
        // The file is parked at the content root, and an empty directory takes its place under the
        // same name, so the theme's list still names frame2.png.
        File away = new File(content, "frame2.png");
        assertTrue(frame.renameTo(away));
        assertTrue(frame.mkdir());
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        RecyclerView list = themes.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> count(list) == 2);
        try {
            tap(list, 1);
            TestSupport.waitUntil(() -> "Try Again.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // A failed download must leave no Theme12 folder behind, and the progress dialog must
            // be closed.
            assertFalse(new File(TestSupport.appFolder(), "Theme/Theme12").exists());
        } finally {
            frame.delete();
            away.renameTo(frame);
        }
        tap(list, 1);
        TestSupport.waitUntil(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the restore, the same row downloads in full: three frames and an icon, four files.
        assertEquals(4, new File(TestSupport.appFolder(), "Theme/Theme12").list().length);

        FrameActivity frames = Robolectric.buildActivity(FrameActivity.class).setup().get();
        RecyclerView frameList = frames.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> count(frameList) == 2);
        File image = new File(content, "frames/22.png");
        File imageAway = new File(content, "22.png");
        // With the frame image moved away, the download must fail with no Frame22 folder left, and
        // a retry after the restore must write its data.txt.
        assertTrue(image.renameTo(imageAway));
        try {
            tap(frameList, 1);
            TestSupport.waitUntil(() -> "Try Again.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(TestSupport.appFolder(), "Frame/Frame22").exists());
        } finally {
            imageAway.renameTo(image);
        }
        tap(frameList, 1);
        TestSupport.waitUntil(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(TestSupport.appFolder(), "Frame/Frame22/data.txt").exists());
    }

    @Test
    public void refreshWhileAPageLoadsListsOnlyTheNewFirstPage() throws Exception {
        PausedExecutorService fetches = new PausedExecutorService();
        // AsyncTask work now waits in this executor until runAll, so the page fetch started by
        // setup and the one started by the refresh both finish only after the refresh.
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        SwipeRefreshLayout swipe = music.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private mListener field, so reflection
        // reads it and calls onRefresh directly instead of simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Both fetches finish after the refresh: only the second one's page is listed.
        assertEquals(2, fetches.runAll());
        RecyclerView list = music.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> count(list) > 0);
        // Two rows means a single first page was listed; more would mean the earlier fetch's page
        // was added as well.
        assertEquals(2, count(list));
        fetches.shutdown();
    }

    @Test
    public void songListPagesInAndATappedSongOpensTheTrimScreen() throws Exception {
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.recyclerView);
        // Paging brings the list to three rows. Tapping row 1 downloads the song before the trim
        // screen starts from the application context, hence the wait on peekNextStartedActivity.
        TestSupport.waitUntil(() -> count(list) == 3);
        tap(list, 1);
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent trim = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), trim.getComponent().getClassName());
        File song = new File(trim.getStringExtra("audiofilename"));
        // Canonical paths are compared because the intent's path and the app folder may spell the
        // same file differently; the length check shows the whole file was copied.
        assertEquals(new File(TestSupport.appFolder(), "Audio/Morning_Light.mp3").getCanonicalPath(), song.getCanonicalPath());
        assertEquals(new File(content, "songs/Morning_Light.mp3").length(), song.length());
    }

    @Test
    public void failedDownloadAsksToTryAgain() throws Exception {
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> count(list) == 3);
        File song = new File(content, "songs/Summer_Breeze.mp3");
        File away = new File(content, "Summer_Breeze.mp3");
        assertTrue(song.renameTo(away));
        try {
            // With the song moved away on the content root, the tap must answer "Try Again." and
            // leave no partial file in the Audio folder.
            tap(list, 2);
            TestSupport.waitUntil(() -> "Try Again.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(TestSupport.appFolder(), "Audio/Summer_Breeze.mp3").exists());
        } finally {
            away.renameTo(song);
        }
    }

    @Test
    public void emptyFeedHidesTheList() throws Exception {
        File themes = new File(content, "themes");
        File away = new File(content, "themes-away");
        assertTrue(themes.renameTo(away));
        try {
            ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // With the themes folder gone, the feed is empty: the list must be hidden as GONE and
            // never get an adapter.
            TestSupport.waitUntil(() -> list.getVisibility() == View.GONE);
            assertNull(list.getAdapter());
        } finally {
            away.renameTo(themes);
        }
    }

    @Test
    public void withoutNetworkNothingIsFetched() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes each screen skip fetching. The theme screen also hides its
        // banner, and the two screens word their toasts differently, so each text is matched
        // exactly.
        shadowOf(manager).setActiveNetworkInfo(null);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals("Turn on network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerLayout).getVisibility());
        Robolectric.buildActivity(MusicActivity.class).setup();
        assertEquals("Turn on Network Connection.", ShadowToast.getTextOfLatestToast());
    }
}
