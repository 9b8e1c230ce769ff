package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.Alrelor.PhotoVideoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.ColorSource;
import unnamed.EditorAssets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerAndTextTest {

    private static void pick(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pickingACategoryShowsItsStickersAndPickingOneReturnsIt() throws Exception {
        AddStickerActivity activity = Robolectric.buildActivity(AddStickerActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView stickers = activity.findViewById(R.id.recyclerViewSticker);
        assertEquals(activity.getAssets().list("emoji").length, stickers.getAdapter().getItemCount());

        pick(activity, R.id.recyclerViewStickerMenu, 3);
        RecyclerView menu = activity.findViewById(R.id.recyclerViewStickerMenu);
        assertTrue(menu.findViewHolderForAdapterPosition(3).itemView.isActivated());
        assertEquals(activity.getAssets().list("heart").length, stickers.getAdapter().getItemCount());

        pick(activity, R.id.recyclerViewSticker, 1);
        Bitmap chosen = activity.stickers.get(1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(((BitmapDrawable) AddStickerActivity.selectedDrawable).getBitmap().sameAs(chosen));
    }

    @Test
    public void typedTextBecomesAFittedStickerWithTheChosenFontColourAndBackground() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        EditText input = activity.findViewById(R.id.editText);
        input.setText("Happy birthday to you all");
        pick(activity, R.id.recyclerViewFont, 2);
        pick(activity, R.id.recyclerViewColor, 2);
        pick(activity, R.id.recyclerViewBG, 5);
        assertEquals(new ColorSource().getColor(2), activity.textColor);
        activity.findViewById(R.id.buttonDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Happy birthday to you all", AppConfig.textSticker.getText());
        assertEquals(activity.typeface, input.getTypeface());
        int ground = EditorAssets.createGroundBackgrounds().get(5);
        assertEquals(activity.getResources().getDrawable(ground, null).getIntrinsicWidth(), AppConfig.textSticker.getWidth());
        // Fitted: the drawing shows the text, in its colour, over the background.
        Bitmap drawn = Bitmap.createBitmap(AppConfig.textSticker.getWidth(), AppConfig.textSticker.getHeight(), Bitmap.Config.ARGB_8888);
        AppConfig.textSticker.draw(new android.graphics.Canvas(drawn));
        Bitmap background = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        AppConfig.textSticker.getDrawable().draw(new android.graphics.Canvas(background));
        assertTrue(pixels(drawn, activity.textColor) > pixels(background, activity.textColor) + 100);
    }

    private static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void choicesBeforeAnyTextOnlyAskForTextAndEmptyTextAddsNothing() {
        AppConfig.textSticker = null;
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        for (int list : new int[]{R.id.recyclerViewFont, R.id.recyclerViewColor, R.id.recyclerViewBG}) {
            ShadowToast.reset();
            pick(activity, list, 1);
            assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        }
        assertNull(activity.typeface);
        assertEquals(0, activity.textColor);
        assertEquals(0, activity.bgIndex);

        activity.findViewById(R.id.buttonDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(AppConfig.textSticker);
    }
}
