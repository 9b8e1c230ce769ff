/*
 * Builds the fixed catalogues the editor offers: font entries that pair a display name with a font
 * file name, ordered lists of drawable resource ids for ground images, overlays and backgrounds,
 * and a list of filter items. Every method is static and builds a fresh list on each call, so a
 * caller can change what it gets without affecting later calls. Items appear in the order they are
 * added, so inserting or removing an entry shifts the index of everything after it. Only the
 * filter list needs an activity, because it constructs filter objects and decodes bitmaps.
 */
package unnamed;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.Alrelor.PhotoVideoEditor.R;

import java.util.ArrayList;

/**
 * Holds no state; it only groups the static factory methods.
 */
public class EditorAssets {
    /**
     * Returns 24 entries, each a display name paired with a file name; the extensions mix .ttf and
     * .otf, so a new entry must use its file's real extension rather than assume one.
     */
    public static ArrayList<FontItem> createFonts()
    {
        ArrayList<FontItem> fontItems = new ArrayList<>();
        fontItems.add(new FontItem("Akadora", "font_1.ttf"));
        fontItems.add(new FontItem("Atelas", "font_2.ttf"));
        fontItems.add(new FontItem("Beatles", "font_3.otf"));
        fontItems.add(new FontItem("Blkchry", "font_4.ttf"));
        fontItems.add(new FontItem("Corbel", "font_5.ttf"));
        fontItems.add(new FontItem("Damion", "font_6.ttf"));
        fontItems.add(new FontItem("Great Vibes", "font_7.ttf"));
        fontItems.add(new FontItem("Greenpil", "font_8.ttf"));
        fontItems.add(new FontItem("Grinched", "font_9.ttf"));
        fontItems.add(new FontItem("Indie Flower", "font_10.ttf"));
        fontItems.add(new FontItem("Libertango", "font_11.ttf"));
        fontItems.add(new FontItem("Lobster", "font_12.ttf"));
        fontItems.add(new FontItem("Niconne", "font_13.ttf"));
        fontItems.add(new FontItem("Parry Hotter", "font_14.ttf"));
        fontItems.add(new FontItem("Playball", "font_15.ttf"));
        fontItems.add(new FontItem("Strato", "font_16.ttf"));
        fontItems.add(new FontItem("Satisfy", "font_17.ttf"));
        fontItems.add(new FontItem("Laine", "font_18.ttf"));
        fontItems.add(new FontItem("Desyrel", "font_19.otf"));
        fontItems.add(new FontItem("Binz", "font_20.ttf"));
        fontItems.add(new FontItem("Blunt", "font_21.otf"));
        fontItems.add(new FontItem("Jester", "font_22.otf"));
        fontItems.add(new FontItem("Waltograph", "font_23.ttf"));
        fontItems.add(new FontItem("Windsong", "font_24.ttf"));
        return fontItems;
    }

    /**
     * Returns 21 drawable ids with ground_N at index N, from ground_0 at index 0 to ground_20 at
     * index 20; keeping that alignment lets an index and a resource name be matched by eye.
     */
    public static ArrayList<Integer> createGroundBackgrounds()
    {
        ArrayList<Integer> groundAssets = new ArrayList<>();
        groundAssets.add(R.drawable.ground_0);
        groundAssets.add(R.drawable.ground_1);
        groundAssets.add(R.drawable.ground_2);
        groundAssets.add(R.drawable.ground_3);
        groundAssets.add(R.drawable.ground_4);
        groundAssets.add(R.drawable.ground_5);
        groundAssets.add(R.drawable.ground_6);
        groundAssets.add(R.drawable.ground_7);
        groundAssets.add(R.drawable.ground_8);
        groundAssets.add(R.drawable.ground_9);
        groundAssets.add(R.drawable.ground_10);
        groundAssets.add(R.drawable.ground_11);
        groundAssets.add(R.drawable.ground_12);
        groundAssets.add(R.drawable.ground_13);
        groundAssets.add(R.drawable.ground_14);
        groundAssets.add(R.drawable.ground_15);
        groundAssets.add(R.drawable.ground_16);
        groundAssets.add(R.drawable.ground_17);
        groundAssets.add(R.drawable.ground_18);
        groundAssets.add(R.drawable.ground_19);
        groundAssets.add(R.drawable.ground_20);
        return groundAssets;
    }

    /**
     * Returns 15 filter items whose first constructor argument runs from 0 to 14 in list order, so
     * it equals each item's index. The first six items wrap filter objects built from the
     * activity, and the other nine wrap a BitmapFilter loaded from a drawable. Each call decodes
     * those nine drawables again, so repeated calls pay for nine bitmap decodes every time.
     */
    public static ArrayList<FilterItem> createFilters(Activity baseActivity)
    {
        ArrayList<FilterItem> filtersItem = new ArrayList<>();

        // The third argument of each item comes from the filterN drawable family, with N equal to
        // the item's index.
        filtersItem.add(new FilterItem(0, new ContrastFilter(baseActivity), R.drawable.filter0));
        filtersItem.add(new FilterItem(1, new VignetteFilter(baseActivity), R.drawable.filter1));
        filtersItem.add(new FilterItem(2, new GrainFilter(baseActivity), R.drawable.filter2));
        filtersItem.add(new FilterItem(3, new SharpenFilter(baseActivity), R.drawable.filter3));
        filtersItem.add(new FilterItem(4, new BlurFilter(baseActivity), R.drawable.filter4));
        filtersItem.add(new FilterItem(5, new GlowFilter(baseActivity), R.drawable.filter5));

        // The bitmap given to a BitmapFilter comes from the separate filter_N family, offset from
        // the item index by five: filter_1 goes with item 6 and filter_9 with item 14.
        BitmapFilter bitmapFilter1 = new BitmapFilter();
        // Decoded from the activity's resources before the item is added, so the method returns
        // only after all nine bitmaps have been decoded.
        bitmapFilter1.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_1));
        // Index 6 is the first bitmap-backed item; indexes 0 to 5 hold the six filters constructed
        // above.
        filtersItem.add(new FilterItem(6, bitmapFilter1, R.drawable.filter6));

        BitmapFilter bitmapFilter2 = new BitmapFilter();
        bitmapFilter2.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_2));
        filtersItem.add(new FilterItem(7, bitmapFilter2, R.drawable.filter7));

        BitmapFilter bitmapFilter3 = new BitmapFilter();
        bitmapFilter3.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_3));
        filtersItem.add(new FilterItem(8, bitmapFilter3, R.drawable.filter8));

        BitmapFilter bitmapFilter4 = new BitmapFilter();
        bitmapFilter4.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_4));
        filtersItem.add(new FilterItem(9, bitmapFilter4, R.drawable.filter9));

        BitmapFilter bitmapFilter5 = new BitmapFilter();
        bitmapFilter5.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_5));
        filtersItem.add(new FilterItem(10, bitmapFilter5, R.drawable.filter10));

        BitmapFilter bitmapFilter6 = new BitmapFilter();
        bitmapFilter6.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_6));
        filtersItem.add(new FilterItem(11, bitmapFilter6, R.drawable.filter11));

        BitmapFilter bitmapFilter7 = new BitmapFilter();
        bitmapFilter7.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_7));
        filtersItem.add(new FilterItem(12, bitmapFilter7, R.drawable.filter12));

        BitmapFilter bitmapFilter8 = new BitmapFilter();
        bitmapFilter8.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_8));
        filtersItem.add(new FilterItem(13, bitmapFilter8, R.drawable.filter13));

        BitmapFilter bitmapFilter9 = new BitmapFilter();
        bitmapFilter9.setBitmap(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.filter_9));
        filtersItem.add(new FilterItem(14, bitmapFilter9, R.drawable.filter14));

        return filtersItem;
    }

    /**
     * Returns 26 drawable ids with overlayN at index N, from overlay0 through overlay25.
     */
    public static ArrayList<Integer> createOverlays()
    {
        ArrayList<Integer> overlays = new ArrayList<>();
        overlays.add(R.drawable.overlay0);
        overlays.add(R.drawable.overlay1);
        overlays.add(R.drawable.overlay2);
        overlays.add(R.drawable.overlay3);
        overlays.add(R.drawable.overlay4);
        overlays.add(R.drawable.overlay5);
        overlays.add(R.drawable.overlay6);
        overlays.add(R.drawable.overlay7);
        overlays.add(R.drawable.overlay8);
        overlays.add(R.drawable.overlay9);
        overlays.add(R.drawable.overlay10);
        overlays.add(R.drawable.overlay11);
        overlays.add(R.drawable.overlay12);
        overlays.add(R.drawable.overlay13);
        overlays.add(R.drawable.overlay14);
        overlays.add(R.drawable.overlay15);
        overlays.add(R.drawable.overlay16);
        overlays.add(R.drawable.overlay17);
        overlays.add(R.drawable.overlay18);
        overlays.add(R.drawable.overlay19);
        overlays.add(R.drawable.overlay20);
        overlays.add(R.drawable.overlay21);
        overlays.add(R.drawable.overlay22);
        overlays.add(R.drawable.overlay23);
        overlays.add(R.drawable.overlay24);
        overlays.add(R.drawable.overlay25);

        return overlays;
    }

    /**
     * Returns 31 drawable ids. Index 0 holds icon_blur rather than a bk image, so bkN sits at
     * index N: bk1 at 1 through bk30 at 30.
     */
    public static ArrayList<Integer> createBackgrounds(){
        ArrayList<Integer> backgrounds = new ArrayList<>();
        // Moving this entry would shift every bk image by one index.
        backgrounds.add(R.drawable.icon_blur);
        backgrounds.add(R.drawable.bk1);
        backgrounds.add(R.drawable.bk2);
        backgrounds.add(R.drawable.bk3);
        backgrounds.add(R.drawable.bk4);
        backgrounds.add(R.drawable.bk5);
        backgrounds.add(R.drawable.bk6);
        backgrounds.add(R.drawable.bk7);
        backgrounds.add(R.drawable.bk8);
        backgrounds.add(R.drawable.bk9);
        backgrounds.add(R.drawable.bk10);
        backgrounds.add(R.drawable.bk11);
        backgrounds.add(R.drawable.bk12);
        backgrounds.add(R.drawable.bk13);
        backgrounds.add(R.drawable.bk14);
        backgrounds.add(R.drawable.bk15);
        backgrounds.add(R.drawable.bk16);
        backgrounds.add(R.drawable.bk17);
        backgrounds.add(R.drawable.bk18);
        backgrounds.add(R.drawable.bk19);
        backgrounds.add(R.drawable.bk20);
        backgrounds.add(R.drawable.bk21);
        backgrounds.add(R.drawable.bk22);
        backgrounds.add(R.drawable.bk23);
        backgrounds.add(R.drawable.bk24);
        backgrounds.add(R.drawable.bk25);
        backgrounds.add(R.drawable.bk26);
        backgrounds.add(R.drawable.bk27);
        backgrounds.add(R.drawable.bk28);
        backgrounds.add(R.drawable.bk29);
        backgrounds.add(R.drawable.bk30);

        // Returned without copying or caching, so each caller owns its list.
        return backgrounds;
    }


}
