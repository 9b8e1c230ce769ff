/*
 * Robolectric tests of the entry path. HomeActivity's Create button asks a chooser-wrapped
 * GET_CONTENT picker for a result, and the picked items land in MyApplication's image list.
 * ImageEditActivity shows them in a grid and replaces one with the edited file returned for it,
 * then Next opens MainActivity. A second test covers a canceled pick and the My Creation button.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Clicks Create and takes the for-result intent. It then removes the matching plain entry, so
     * the next getNextStartedActivity returns whatever starts after the pick.
     */
    private ShadowActivity.IntentForResult pickFromHome(HomeActivity home) {
        home.findViewById(R.id.buttonCreate).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();
        return pick;
    }

    @Test
    public void pickedPhotosOpenTheEditorListAndThenTheSlideshow() throws Exception {
        // Runs before this test builds a FileProvider content URI for a file in the app folder.
        TestSupport.forgetFileProviderRoots();
        assertTrue("default track installed at start", new File(TestSupport.appFolder(), "default.mp3").length() > 0);
        File dir = new File(RuntimeDirs.cache(), "picked");
        // A 40x30 red PNG in a picked folder under the cache directory.
        File first = TestSupport.image(new File(dir, "a.png"), 40, 30, 0xFFFF0000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = pickFromHome(home);
        Intent chooser = pick.intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        Intent result = new Intent();
        // One result mixes a file URI and a content URI from the FileProvider authority built from
        // the package name, so both kinds go through the same pick.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(first));
        // Pickers hand back content URIs too: the app copies those into files it can decode.
        File shared = TestSupport.image(new File(TestSupport.appFolder(), "c.png"), 40, 30, 0xFF0000FF);
        clip.addItem(new ClipData.Item(android.support.v4.content.FileProvider.getUriForFile(home,
                home.getPackageName() + ".my.package.name.provider", shared)));
        result.setClipData(clip);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, result);

        Intent editList = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editList.getComponent().getClassName());
        // Both items become selected images. The content item is copied to a file of the same
        // length whose pixel (3,3) is opaque blue, like the source.
        assertEquals(2, MyApplication.getInstance().getSelectedImages().size());
        File copied = new File(MyApplication.getInstance().imageList.get(1).imagePath);
        assertEquals(shared.length(), copied.length());
        assertEquals(0xFF0000FF, android.graphics.BitmapFactory.decodeFile(copied.getPath()).getPixel(3, 3));

        ImageEditActivity list = Robolectric.buildActivity(ImageEditActivity.class, editList).setup().get();
        GridView grid = list.findViewById(R.id.gridPhotos);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping grid position 1 must ask ImageEditingActivity for a result with position 1 as an
        // extra.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ImageEditingActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("position", -1));
        File edited = TestSupport.image(new File(dir, "edited.jpeg"), 40, 30, 0xFF00FF00);
        // The returned ImgPath replaces item 1's path, and its file URI string becomes the item's
        // imageUri.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("ImgPath", edited.getPath()));
        assertEquals(edited.getPath(), MyApplication.getInstance().imageList.get(1).imagePath);
        assertEquals(Uri.fromFile(edited).toString(), MyApplication.getInstance().imageList.get(1).imageUri);

        list.findViewById(R.id.buttonNext).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingNothingStaysHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ShadowActivity.IntentForResult pick = pickFromHome(home);
        // A canceled pick with no data starts nothing and leaves the image list empty.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(MyApplication.getInstance().imageList.isEmpty());

        // My Creation opens MyCreationActivity directly.
        home.findViewById(R.id.buttonMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Helper that returns the application's cache directory.
     */
    static class RuntimeDirs {
        static File cache() {
            return org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
        }
    }
}
