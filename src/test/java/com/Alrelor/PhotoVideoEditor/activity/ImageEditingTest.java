/*
 * Drives the image editing screen under Robolectric with native graphics, opening it for each test
 * on a freshly written two-colour photo that setup adds to the application's image list and names
 * by position 0. Tests act through the activity's click handlers, the pick helper for RecyclerView
 * rows and the touch helper for raw gestures. They then check the activity's originalBitmap and
 * currentBitmap fields, view visibility, sticker geometry and the result intent. Filters are
 * checked against filter classes applied directly to originalBitmap, so each pick must start from
 * the untouched photo.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.TestSupport;
import com.Alrelor.PhotoVideoEditor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.ContrastFilter;
import unnamed.ImageItem;
import unnamed.SharpenFilter;
import unnamed.Sticker;
import unnamed.TextSticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditingTest {
    /**
     * Rebuilt by openEditor before every test, so no test sees another's edits.
     */
    private ImageEditingActivity activity;
    private Bitmap photo;

    @Before
    public void openEditor() throws Exception {
        // The left half (x 0 to 29) is red and the right half (x 30 to 59) is blue, so a
        // horizontal flip moves visibly different colours, which the flip checks on row 5 rely on.
        photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                photo.setPixel(x, y, Color.rgb(40, 90, 200));
            }
        }
        // The activity is given a file path through an ImageItem rather than a bitmap, so the
        // photo must exist on disk first; PNG is lossless, so the decoded pixels match what was
        // drawn.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The intent's "position" extra of 0 indexes this shared list, so the item must be added
        // before the activity is built.
        MyApplication.getInstance().imageList.add(new ImageItem(file.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditingActivity.class).putExtra("position", 0);
        activity = Robolectric.buildActivity(ImageEditingActivity.class, intent).setup().get();
        // Advances the main looper clock by 100 ms and runs what falls due, so work posted while
        // the screen loads has finished before any assertion.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * On a 360dp by 640dp extra-high-density screen, every button in the bar must lay out on one
     * line, and that line's width must fit the width left after the total left and right padding.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void toolLabelsReadWholeOnOneLineOfAPhone() {
        ArrayList<View> found = new ArrayList<>();
        // The bar is found by text rather than id: the first view holding "Overlay" is taken and
        // its parent is the bar, so each of its six children must be a Button or the cast fails.
        activity.getWindow().getDecorView().findViewsWithText(found, "Overlay", View.FIND_VIEWS_WITH_TEXT);
        ViewGroup bar = (ViewGroup) found.get(0).getParent();
        assertEquals(6, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button button = (Button) bar.getChildAt(i);
            // The label is the failure message, so a failing run names the button that wrapped or
            // overflowed.
            assertEquals(button.getText().toString(), 1, button.getLayout().getLineCount());
            assertTrue(button.getText().toString(), button.getLayout().getLineWidth(0)
                    <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so the
     * list is forced visible, scrolled to the row and given a looper pass before the click.
     */
    private void pick(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.setVisibility(View.VISIBLE);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * True only when both bitmaps have the same size and Bitmap.sameAs finds the same pixels.
     */
    private static boolean samePixels(Bitmap a, Bitmap b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && a.sameAs(b);
    }

    /**
     * Filter rows must replace rather than stack: row 3 must equal SharpenFilter run on
     * originalBitmap, not on the contrast result left by row 0, and the photo itself must stay
     * unchanged.
     */
    @Test
    public void filterReplacesTheEarlierOneAndFlipMirrors() {
        activity.onClickFilter(null);
        pick(R.id.recyclerViewFilter, 0);
        assertTrue(samePixels(new ContrastFilter(activity).apply(activity.originalBitmap), activity.currentBitmap));
        assertFalse(samePixels(activity.originalBitmap, activity.currentBitmap));
        pick(R.id.recyclerViewFilter, 3);
        assertTrue("second filter starts from the photo", samePixels(new SharpenFilter(activity).apply(activity.originalBitmap), activity.currentBitmap));
        pick(R.id.recyclerViewFilter, 10);
        assertFalse(samePixels(activity.originalBitmap, activity.currentBitmap));

        // This keeps the pre-flip bitmap, so the mirror checks hold only if onClickFlip leaves
        // that bitmap's pixels as they were.
        Bitmap before = activity.currentBitmap;
        activity.onClickFlip(null);
        // With a width of 60, column x maps to 59 - x, so column 59 lands at 0 and column 0 at 59.
        assertEquals(before.getPixel(59, 5), activity.currentBitmap.getPixel(0, 5));
        assertEquals(before.getPixel(0, 5), activity.currentBitmap.getPixel(59, 5));
    }

    /**
     * Overlay row 0 must hide the overlay as INVISIBLE. Background row 5 swaps the blur view for
     * the pattern view, and row 0 swaps them back, each hidden one being GONE.
     */
    @Test
    public void overlayAndBackgroundChoices() {
        View overlay = activity.findViewById(R.id.imageViewOverlay);
        pick(R.id.recyclerViewOverlay, 4);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        pick(R.id.recyclerViewOverlay, 0);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        View blur = activity.findViewById(R.id.imageViewBlur);
        View pattern = activity.findViewById(R.id.imageViewBG);
        pick(R.id.recyclerViewBG, 5);
        assertEquals(View.GONE, blur.getVisibility());
        assertEquals(View.VISIBLE, pattern.getVisibility());
        pick(R.id.recyclerViewBG, 0);
        assertEquals(View.VISIBLE, blur.getVisibility());
        assertEquals(View.GONE, pattern.getVisibility());
    }

    /**
     * Down time and event time are both now, metaState is 0 and there is one pointer, which is all
     * StickerView needs to tell a press, move or release.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stickersAndTextAreAddedDraggedAndScaled() {
        StickerView stickers = activity.findViewById(R.id.stickerView);
        activity.onClickSticker(null);
        // The sticker result carries no data: the picked image goes through the static
        // AddStickerActivity.selectedDrawable, which must be set before receiveResult delivers
        // request code 5.
        ShadowActivity.IntentForResult sticker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, sticker.requestCode);
        assertEquals(AddStickerActivity.class.getName(), sticker.intent.getComponent().getClassName());
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        AddStickerActivity.selectedDrawable = new BitmapDrawable(activity.getResources(), image);
        shadowOf(activity).receiveResult(sticker.intent, Activity.RESULT_OK, null);

        activity.onClickText(null);
        ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, text.requestCode);
        // The text result also comes through a static, AppConfig.textSticker, set before request
        // code 6 is answered.
        AppConfig.textSticker = new TextSticker(activity);
        AppConfig.textSticker.setText("Hello").fitText();
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK, null);
        // The text sticker is the second one added, at index 1, and must appear centred in the
        // view to within half a pixel.
        assertEquals(2, stickers.getStickers().size());
        Sticker added = stickers.getStickers().get(1);
        PointF center = added.getMappedCenter();
        assertEquals(stickers.getWidth() / 2f, center.x, 0.5f);
        assertEquals(stickers.getHeight() / 2f, center.y, 0.5f);

        float[] corners = added.getMappedCorners();
        // Pressing 5 px inside the first mapped corner (x, y at indices 0 and 1) and moving by
        // (30, 20) must select the sticker and shift its centre by exactly that much.
        touch(stickers, MotionEvent.ACTION_DOWN, corners[0] + 5, corners[1] + 5);
        touch(stickers, MotionEvent.ACTION_MOVE, corners[0] + 35, corners[1] + 25);
        touch(stickers, MotionEvent.ACTION_UP, corners[0] + 35, corners[1] + 25);
        assertEquals(added, stickers.getCurrentSticker());
        assertEquals(center.x + 30, added.getMappedCenter().x, 0.5f);
        assertEquals(center.y + 20, added.getMappedCenter().y, 0.5f);

        PointF moved = added.getMappedCenter();
        corners = added.getMappedCorners();
        float width = corners[2] - corners[0];
        touch(stickers, MotionEvent.ACTION_DOWN, corners[4], corners[5]);
        // The release point lies on the line from the centre through corner (4, 5), at twice the
        // corner's distance. For example, with the centre at x 200 and the corner at x 240, the
        // finger ends at 280. The edge from corner 0 to corner 2 must double in width while the
        // centre's x stays put.
        touch(stickers, MotionEvent.ACTION_MOVE, moved.x + (corners[4] - moved.x) * 2, moved.y + (corners[5] - moved.y) * 2);
        touch(stickers, MotionEvent.ACTION_UP, moved.x + (corners[4] - moved.x) * 2, moved.y + (corners[5] - moved.y) * 2);
        corners = added.getMappedCorners();
        assertEquals(width * 2, corners[2] - corners[0], 0.5f);
        assertEquals(moved.x, added.getMappedCenter().x, 0.5f);
    }

    /**
     * Done finishes the screen only once saving ends, so the test polls isFinishing before reading
     * the result. The file must sit in a temp_image folder with a .jpeg name, and decoding only
     * its bounds shows the bytes are JPEG and not only the name.
     */
    @Test
    public void doneSavesAJpegAndReturnsItsPath() throws Exception {
        activity.findViewById(R.id.buttonDone).performClick();
        TestSupport.waitUntil(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("ImgPath"));
        assertEquals("temp_image", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".jpeg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertNotNull(options.outMimeType);
    }
}
