/*
 * Lets the user edit one photo from the app's shared image list: it decodes the photo chosen by
 * the "position" extra, shows it over a blurred copy of itself, and offers three horizontal
 * pickers for filters, overlays and backgrounds, plus flip, image stickers and text stickers.
 * Filters are always rendered from originalBitmap into currentBitmap, so a new filter replaces the
 * previous one instead of stacking on it. Stickers and text come back from child activities
 * through static fields, not through the result intent. Pressing done draws the whole sticker view
 * into a bitmap, writes it as a JPEG under tempDir on a background thread, sets the path as the
 * result and finishes.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.sticker.StickerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.FilterProcessor;
import unnamed.ImageSticker;
import unnamed.Sticker;
import unnamed.TextSticker;
import unnamed.AppConfig;
import unnamed.EditorAssets;
import unnamed.NetworkUtil;
import unnamed.BackgroundAdapter;
import unnamed.FilterAdapter;
import unnamed.OverlayAdapter;

public class ImageEditingActivity extends AppCompatActivity implements FilterAdapter.OnFilterClickListener, BackgroundAdapter.Listener, OverlayAdapter.OnOverlayClickListener
{
	ImageView mainImageView, blurImageView, backgroundImageView;
	ImageView overlayImageView;

	StickerView stickerView;

	/**
	 * originalBitmap is the unfiltered source that every filter starts from; currentBitmap is what
	 * mainImageView shows. Right after decoding, both refer to the same object.
	 */
	Bitmap originalBitmap, currentBitmap;

	FilterAdapter filterAdapter;
	OverlayAdapter overlayAdapter;
	BackgroundAdapter backgroundAdapter;

	RecyclerView filterRecycler, overlayRecycler, backgroundRecycler;

	String savedPath;
	MyApplication app;
	int position;

	/**
	 * These are evaluated once when the class loads: outputDir is a folder named by
	 * AppConfig.folderName at the external storage root, and tempDir is its "temp_image"
	 * subfolder, where saved edits go.
	 */
	public static String outputFolderName = AppConfig.folderName;
	public static File outputDir = new File(Environment.getExternalStorageDirectory(), outputFolderName);
	public static final File tempDir = new File(outputDir, "temp_image");

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editing);

		loadBannerAd();

		mainImageView = findViewById(R.id.imageView);
		backgroundImageView = findViewById(R.id.imageViewBG);
		blurImageView = findViewById(R.id.imageViewBlur);
		overlayImageView = findViewById(R.id.imageViewOverlay);
		// With an int argument this is ImageView.setAlpha(int) on a 0 to 255 scale, so 50 gives
		// the overlay about 20% opacity.
		overlayImageView.setAlpha(50);

		app = MyApplication.getInstance();
		// The starting intent must carry an int "position" extra that indexes app.imageList; if
		// the intent has no extras, getExtras() returns null and this line throws.
		position = getIntent().getExtras().getInt("position");
		currentBitmap = BitmapFactory.decodeFile(app.imageList.get(position).imagePath);
		originalBitmap = currentBitmap;
		mainImageView.setImageBitmap(currentBitmap);
		// The blurred copy is the default background (background index 0). A radius of 24 is just
		// inside the 25 maximum that ScriptIntrinsicBlur accepts.
		blurImageView.setImageBitmap(blurBitmap(currentBitmap, 24));

		filterRecycler = findViewById(R.id.recyclerViewFilter);
		filterRecycler.setLayoutManager(new LinearLayoutManager(ImageEditingActivity.this, LinearLayoutManager.HORIZONTAL, false));
		filterAdapter = new FilterAdapter(ImageEditingActivity.this, EditorAssets.createFilters(ImageEditingActivity.this));
		filterRecycler.setAdapter(filterAdapter);

		overlayRecycler = findViewById(R.id.recyclerViewOverlay);
		overlayRecycler.setLayoutManager(new LinearLayoutManager(ImageEditingActivity.this, LinearLayoutManager.HORIZONTAL, false));
		overlayAdapter = new OverlayAdapter(ImageEditingActivity.this, EditorAssets.createOverlays());
		overlayRecycler.setAdapter(overlayAdapter);

		backgroundRecycler = findViewById(R.id.recyclerViewBG);
		backgroundRecycler.setLayoutManager(new LinearLayoutManager(ImageEditingActivity.this, LinearLayoutManager.HORIZONTAL, false));
		backgroundAdapter = new BackgroundAdapter(ImageEditingActivity.this, EditorAssets.createBackgrounds());
		backgroundRecycler.setAdapter(backgroundAdapter);

		stickerView = findViewById(R.id.stickerView);
		stickerView.setBackgroundColor(Color.WHITE);
		stickerView.setLocked(false);
		stickerView.setConstrained(true);
		stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener()
		{

			@Override
			public void onStickerAdded(@NonNull Sticker sticker)
			{

			}

			@Override
			public void onStickerClicked(@NonNull Sticker sticker)
			{

			}

			@Override
			public void onStickerDragFinished(@NonNull Sticker sticker)
			{

			}

			@Override
			public void onStickerZoomFinished(@NonNull Sticker sticker)
			{

			}

			@Override
			public void onStickerTouchedDown(@NonNull Sticker sticker)
			{

			}

			@Override
			public void f(@NonNull Sticker sticker)
			{

			}

			@Override
			public void g(@NonNull Sticker sticker)
			{

			}

			@Override
			public void h(@NonNull Sticker sticker)
			{
				if (sticker instanceof TextSticker)
				{
				}
			}

			@Override
			public void onStickerReleased(Sticker sticker)
			{

			}
		});

		// Cancel goes through onBackPressed, so a first press only closes an open picker, and the
		// screen itself closes only when no picker is showing.
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new SaveImageTask().execute();
			}
		});
	}

	/**
	 * onPreExecute runs on the UI thread and captures the view; doInBackground writes the file off
	 * the UI thread; onPostExecute runs on the UI thread and ends the activity. The three steps
	 * share savedPath and the captured bitmap.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog progressDialog;
		private Bitmap bitmap;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(ImageEditingActivity.this);
			progressDialog.setMessage("Saving image");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The sticker view is locked and drawn here, on the UI thread, into a fresh ARGB_8888
			// bitmap, so the saved image has the view's pixel size, not the source image size.
			stickerView.setLocked(true);
			bitmap = captureView(stickerView);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// mkdirs also creates outputDir if it is missing; its return value is ignored, so a
			// failure shows up only as an exception when the stream opens.
			if (!tempDir.exists())
			{
				tempDir.mkdirs();
			}

			// Names are precise to the second, so two saves within one second get the same name,
			// and the second overwrites the first.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String filename = sdf.format(new Date()) + ".jpeg";

			File output = new File(tempDir, filename);

			// savedPath is set before writing and cleared if writing fails, so the caller keeps
			// its photo rather than getting a missing or partial file.
			savedPath = tempDir + "/" + filename;

			try (OutputStream fOutputStream = new FileOutputStream(output))
			{
				// Quality 100 is the highest JPEG setting. JPEG stores no alpha channel, which
				// matters little here because the sticker view is drawn over a white background.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

				fOutputStream.flush();

				// The media scanner broadcast lets the new file appear in gallery apps without
				// waiting for a full rescan.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savedPath))));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				savedPath = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			// Any exception from dismiss is only logged, so setting the result and finishing still
			// happen.
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The result intent carries the saved file path (null when writing failed) under
			// "ImgPath" with RESULT_OK; the activity finishes immediately after.
			Intent intent = new Intent(getApplicationContext(), ImageEditActivity.class);
			intent.putExtra("ImgPath", savedPath);
			// RESULT_OK is sent even when savedPath is null, so the receiver has to check the path
			// itself.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Draws the view as currently laid out into a new ARGB_8888 bitmap of the same size. A view
	 * with zero width or height makes createBitmap throw, so this is only valid after layout.
	 */
	private Bitmap captureView(View v)
	{
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		v.draw(c);
		return bitmap;
	}

	/**
	 * Each of the three picker handlers toggles its own list and hides the other two, so at most
	 * one picker is visible at a time.
	 */
	public void onClickFilter(View view)
	{
		if (filterRecycler.getVisibility() == View.VISIBLE)
		{
			filterRecycler.setVisibility(View.GONE);
		}
		else
		{
			filterRecycler.setVisibility(View.VISIBLE);
		}

		overlayRecycler.setVisibility(View.GONE);
		backgroundRecycler.setVisibility(View.GONE);
	}

	public void onClickOverlay(View view)
	{
		if (overlayRecycler.getVisibility() == View.VISIBLE)
		{
			overlayRecycler.setVisibility(View.GONE);
		}
		else
		{
			overlayRecycler.setVisibility(View.VISIBLE);
		}

		filterRecycler.setVisibility(View.GONE);
		backgroundRecycler.setVisibility(View.GONE);
	}

	public void onClickPattern(View view)
	{
		if (backgroundRecycler.getVisibility() == View.VISIBLE)
		{
			backgroundRecycler.setVisibility(View.GONE);
		}
		else
		{
			backgroundRecycler.setVisibility(View.VISIBLE);
		}


		overlayRecycler.setVisibility(View.GONE);
		filterRecycler.setVisibility(View.GONE);

	}

	/**
	 * preScale(-1, 1) mirrors horizontally. Both bitmaps are flipped so that a later filter, which
	 * starts from originalBitmap, keeps the flip. Flipping twice restores the original
	 * orientation.
	 */
	public void onClickFlip(View view)
	{
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		Bitmap flipped = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), m, true);
		Bitmap flippedOriginal = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
		currentBitmap = flipped;
		originalBitmap = flippedOriginal;
		mainImageView.setImageBitmap(currentBitmap);
	}

	public void onClickSticker(View view)
	{
		startActivityForResult(new Intent(ImageEditingActivity.this, AddStickerActivity.class), 5);
	}

	public void onClickText(View view)
	{
		startActivityForResult(new Intent(getApplicationContext(), TextActivity.class), 6);
	}

	/**
	 * Request codes 5 and 6 match onClickSticker and onClickText. The new sticker is read from
	 * static fields set by those activities, not from data, and any result other than RESULT_OK
	 * adds nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 5:
					if (AddStickerActivity.selectedDrawable != null)
					{
						stickerView.addSticker(new ImageSticker(AddStickerActivity.selectedDrawable));
					}
					break;

				case 6:
					if (AppConfig.textSticker != null)
					{
						stickerView.addSticker(AppConfig.textSticker);
					}
					break;
			}
		}
	}

	/**
	 * The filter is looked up by the clicked position in a freshly built filter list and applied
	 * to originalBitmap. For example, choosing filter 2 and then filter 3 shows only filter 3.
	 */
	@Override
	public void onFilterClick(int position)
	{
		FilterProcessor filterProcessor = new FilterProcessor(ImageEditingActivity.this);
		filterProcessor.setImage(originalBitmap);
		filterProcessor.setFilter(EditorAssets.createFilters(ImageEditingActivity.this).get(position).getFilter());

		currentBitmap = filterProcessor.getFilteredBitmap();
		mainImageView.setImageBitmap(currentBitmap);
	}

	@Override
	public void onOverlayClick(int position)
	{
		// Index 0 in the overlay list means no overlay; every other index is a drawable resource
		// id from EditorAssets.createOverlays().
		if (position == 0)
		{
			overlayImageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			overlayImageView.setVisibility(View.VISIBLE);
			overlayImageView.setImageResource(EditorAssets.createOverlays().get(position));
		}
	}

	@Override
	public void onBackgroundSelected(int position)
	{
		// Index 0 in the background list selects the blurred copy of the photo; other indices show
		// a drawable from EditorAssets.createBackgrounds().
		if (position == 0)
		{
			blurImageView.setVisibility(View.VISIBLE);
			backgroundImageView.setVisibility(View.GONE);
		}
		else
		{
			blurImageView.setVisibility(View.GONE);
			backgroundImageView.setVisibility(View.VISIBLE);
			backgroundImageView.setImageResource(EditorAssets.createBackgrounds().get(position));
		}
	}

	/**
	 * Returns a new Gaussian-blurred bitmap the same size as bmp, using a RenderScript context
	 * that is created and destroyed within this one call.
	 */
	@SuppressLint("NewApi")
	private Bitmap blurBitmap(Bitmap bmp, int radius)
	{
		try
		{
			// The input is first converted to an ARGB_8888 copy so that it matches the U8_4
			// element the blur intrinsic expects. If copying throws, the original bitmap is used
			// as is.
			bmp = copyBitmap(bmp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(getApplicationContext());

		//Intrinsic Gaussian blur filter
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation tmpIn = Allocation.createFromBitmap(rs, bmp);
		Allocation tmpOut = Allocation.createFromBitmap(rs, out);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.setRadius(radius);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(out);

		// Destroying the context releases its native resources; out already holds the result,
		// because copyTo ran before this line.
		rs.destroy();
		return out;
	}

	/**
	 * Copies the pixels through an int array of width times height entries into a new ARGB_8888
	 * bitmap. For example, a 4000 by 3000 photo needs 12,000,000 ints, about 48 MB, on top of both
	 * bitmaps.
	 */
	private Bitmap copyBitmap(Bitmap bmp)
	{
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

		Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		return bitmap;
	}

	/**
	 * Closes the first visible picker in the order filter, overlay, background; only when none is
	 * showing does back leave the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if (filterRecycler.getVisibility() == View.VISIBLE)
		{
			filterRecycler.setVisibility(View.GONE);
		}
		else if (overlayRecycler.getVisibility() == View.VISIBLE)
		{
			overlayRecycler.setVisibility(View.GONE);
		}
		else if (backgroundRecycler.getVisibility() == View.VISIBLE)
		{
			backgroundRecycler.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}


	/**
	 * Stays null when no network was found at startup, which is why onDestroy checks for null
	 * before releasing it.
	 */
	private AdView bannerAd;

	/**
	 * Shows and loads a 50 dp banner only when NetworkUtil reports a connection; otherwise the
	 * banner area is hidden. Load errors are only logged with their message and code.
	 */
	private void loadBannerAd()
	{
		LinearLayout bannerLayout = findViewById(R.id.bannerLayout);

		if (NetworkUtil.isNetworkAvailable(ImageEditingActivity.this))
		{
			bannerLayout.setVisibility(View.VISIBLE);

			bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
			LinearLayout adContainer = findViewById(R.id.banner_container);
			adContainer.addView(bannerAd);

			bannerAd.setAdListener(new AdListener()
			{
				@Override
				public void onError(Ad ad, AdError adError)
				{
					Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
				}

				@Override
				public void onAdLoaded(Ad ad)
				{

				}

				@Override
				public void onAdClicked(Ad ad)
				{

				}

				@Override
				public void onLoggingImpression(Ad ad)
				{

				}
			});

			bannerAd.loadAd();
		}
		else
		{
			bannerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (bannerAd != null)
		{
			bannerAd.destroy();
		}

		super.onDestroy();
	}
}
