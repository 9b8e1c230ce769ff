/*
 * Covers the two music screens: the device song list, which shows MediaStore audio entries and
 * opens the trim screen on a tap, and the trim screen, which plays a song and writes the part
 * between two seek bar positions. Songs come either from addSong, which inserts a MediaStore row
 * and reads back its file path, or from TestSupport.tone, which writes a playable file of a given
 * number of seconds. The static AppConfig.songPosition and AppConfig.isPlaying flags are checked
 * as state the screens leave for each other.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {

    /**
     * Inserts an audio row with a display name and artist, writes three bytes through the resolver
     * so the row has a file, then reads the DATA column. That path is what the list passes on and
     * what the metadata retriever shadow is keyed by.
     */
    private static String addSong(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.ARTIST, "Tester");
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = resolver.openOutputStream(uri);
        out.write(new byte[]{1, 2, 3});
        out.close();
        android.database.Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    @Test
    public void deviceSongsAreListedAndATapOpensTheTrimScreen() throws Exception {
        // A song whose file can't be read is listed with the placeholder art.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(addSong("first.mp3")), new IllegalArgumentException());
        // The second song has no injected failure. Its path is the value the trim intent must
        // carry when row 1 is tapped.
        String second = addSong("second.mp3");
        // Built only after both rows exist so that its query sees them. The 50 ms idle lets the
        // posted loading fill the list.
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView list = activity.findViewById(R.id.audio_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_audio_list).getVisibility());

        // The click goes to the clickIt child, not the row. The trim screen is started from the
        // application context, so the intent is read from the application's shadow, along with
        // songPosition 1 and playback left stopped.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickIt).performClick();
        Intent trim = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(second, trim.getStringExtra("audiofilename"));
        assertEquals(1, AppConfig.songPosition);
        assertFalse(AppConfig.isPlaying);
    }

    @Test
    public void noDeviceSongsShowsTheEmptyView() {
        // With no songs inserted, the list must be GONE and the empty view shown.
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_audio_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.audio_list).getVisibility());
    }

    /**
     * The position is passed as the String "0" under "songpostion", and the path under
     * "audiofilename", the same key the list screen sends.
     */
    private static AudioTrimActivity openTrim(File song) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity.class)
                .putExtra("songpostion", "0").putExtra("audiofilename", song.getPath());
        return Robolectric.buildActivity(AudioTrimActivity.class, intent).setup().get();
    }

    @Test
    public void trimWritesTheChosenPartAndReturnsToTheSlideshow() throws Exception {
        // A 6-second tone with start 1 and end 4 must give a file of 3.0 seconds, within 0.2. The
        // assertion therefore reads seek bar progress as seconds: 4 - 1 = 3.
        File song = TestSupport.tone(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3"), 6);
        AudioTrimActivity activity = openTrim(song);
        activity.findViewById(R.id.buttonPlay).performClick();
        assertTrue(AppConfig.isPlaying);
        ((SeekBar) activity.findViewById(R.id.seekStart)).setProgress(1);
        ((SeekBar) activity.findViewById(R.id.seekEnd)).setProgress(4);
        activity.findViewById(R.id.buttonDone).performClick();
        // Done must stop playback at once, before the save finishes and the screen closes.
        assertFalse(AppConfig.isPlaying);
        TestSupport.waitUntil(activity::isFinishing);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Masking the flags checks that FLAG_ACTIVITY_CLEAR_TOP is set whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        File trimmed = new File(TestSupport.appFolder(), "temp.mp3");
        assertEquals(3.0, TestSupport.duration(trimmed), 0.2);
    }

    @Test
    public void endBeforeStartIsRefused() throws Exception {
        File song = TestSupport.tone(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3"), 4);
        AudioTrimActivity activity = openTrim(song);
        ((SeekBar) activity.findViewById(R.id.seekStart)).setProgress(3);
        ((SeekBar) activity.findViewById(R.id.seekEnd)).setProgress(2);
        activity.findViewById(R.id.buttonDone).performClick();
        assertEquals("End must be after start", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new File(TestSupport.appFolder(), "temp.mp3").exists());
    }
}
