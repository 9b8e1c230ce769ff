/*
 * Shows the finished output and lets the user share it, go home, or rate the app. onCreate first
 * loads the ads and checks the rate counter, then reads the output path once and plays it either
 * as a video or as a GIF. Each share tile sends a numeric code to shareTo. shareTo turns the code
 * into a package name, shareIfInstalled checks that the package is present, and shareFile sends
 * the file through a FileProvider URI. The Done button shows a loaded interstitial behind a short
 * waiting dialog before returning home. The pause and resume hooks keep playback in step, and
 * onDestroy releases both ads.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.universalview.UniversalMediaController;
import com.Alrelor.PhotoVideoEditor.universalview.UniversalVideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

import lal.adhish.gifprogressbar.GifView;

import unnamed.AppConfig;
import unnamed.GifDrawable;
import unnamed.ImageLoader;
import unnamed.ImageViewTarget;
import unnamed.NetworkUtil;
import unnamed.RatePrefs;
import unnamed.RequestListener;
import unnamed.Target;

/**
 * Shows the file at AppConfig.outputPath as a looping video view or a GIF, depending on
 * AppConfig.isVideo. It also offers share targets, a banner and an interstitial ad, and the rate
 * dialog.
 */
public class SaveActivity extends Activity implements UniversalVideoView.VideoViewCallback {

    /**
     * Created only when a network is available, so it can stay null; onDestroy checks for that.
     */
    private AdView bannerAd;
    /**
     * Created on every onCreate by loadInterstitial and reloaded after each dismissal; the Done
     * handler reads isAdLoaded on it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned by showAdDialog and dismissed by the Done handler's delayed runnable, so it holds
     * only the most recently built dialog.
     */
    android.support.v7.app.AlertDialog adDialog;

    UniversalMediaController mediaController;
    UniversalVideoView videoView;

    View videoLayout;
    ImageView gifImageView;
    TextView titleText;
    String mediaPath;
    /**
     * In-memory copy of the stored "dialog_count" value; updateRateCounter advances it and the
     * rate button adds one more before saving.
     */
    int dialogCount;
    /**
     * Set in onPause and cleared in onResume, so the first onResume after onCreate does not start
     * the video; that start comes from the delayed runnable instead.
     */
    boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // Both ad loaders and the rate check run right after setContentView, because loadBanner
        // looks up its containers in the inflated layout.
        loadBanner();
        loadInterstitial();
        updateRateCounter();

        // Read once here, and every later step (players and shareFile) uses this copy of the path.
        mediaPath = AppConfig.outputPath;
        titleText = findViewById(R.id.txtTitle);
        gifImageView = findViewById(R.id.ImageView);

        videoLayout = findViewById(R.id.video_layout);
        videoView = findViewById(R.id.universalVideoView);
        mediaController = findViewById(R.id.media_controller);

        videoView.setMediaController(mediaController);

        // isVideo decides which of the two views is visible; the other is set to GONE so it takes
        // no space.
        if (AppConfig.isVideo) {
            titleText.setText("Share Video");
            gifImageView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);

            // Playback starts at least 500 ms after onCreate, and the start itself is posted to
            // the video layout so it runs on that view's UI queue.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            videoView.setVideoURI(Uri.parse(mediaPath));
                            videoView.requestFocus();
                            videoView.start();
                        }
                    });
                    // Registered in the outer runnable, right after the start is posted; every
                    // callback method in this class is empty.
                    videoView.setVideoViewCallback(SaveActivity.this);
                }
            }, 500);
        }
        else {
            titleText.setText("Share GIF");
            gifImageView.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);

            // The GIF is loaded from the path into a target that wraps the image view, and a
            // placeholder shows until it is ready.
            ImageViewTarget imageViewTarget = new ImageViewTarget(gifImageView);
            ImageLoader.with(getApplicationContext()).load(mediaPath).placeholder(R.drawable.placeholder_gif).listener(new RequestListener<String, GifDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(imageViewTarget);
        }

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad path is taken only when an interstitial has finished loading; otherwise
                // Done goes home at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                    showAdDialog();

                    // The non-cancelable dialog stays up for 2000 ms; then it is dismissed, home
                    // is started and the interstitial is shown, in that order.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adDialog.dismiss();
                            goHome();
                            interstitialAd.show();
                        }
                    }, 2000);
                }
                else
                {
                    goHome();
                }
            }

            // CLEAR_TOP removes any activities above an existing HomeActivity in the task, and
            // finish removes this screen as well.
            private void goHome() {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Cancel takes the same route as goHome but never shows an ad.
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Each share tile passes its code to shareTo; no tile here uses codes 4 or 5.
        findViewById(R.id.lyWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(1);
            }
        });

        findViewById(R.id.lyInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(2);
            }
        });

        findViewById(R.id.lyFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(3);
            }
        });

        findViewById(R.id.lyTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(7);
            }
        });

        // Code 6 sends the share with no target package, so any app that handles ACTION_SEND can
        // receive it.
        findViewById(R.id.lyMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(6);
            }
        });
    }

    /* Share To */
    /*
    Whatsapp            :- 1
    Instagram           :- 2
    Facebook            :- 3
    Facebook Messenger  :- 4
    Hike                :- 5
    More Apps           :- 6
    Twitter             :- 7
    */
    public void shareTo(int type) {
        // Codes 1 to 5 and 7 each map to one fixed package name, and a toast appears when that
        // package is missing. Code 6 shares without a package, and any other value does nothing.
        switch (type) {
            case 1:
                if (!shareIfInstalled("com.whatsapp")) {
                    Toast.makeText(this, "Install WhatsApp first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (!shareIfInstalled("com.instagram.android")) {
                    Toast.makeText(this, "Install Instagram first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (!shareIfInstalled("com.facebook.katana")) {
                    Toast.makeText(this, "Install Facebook first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (!shareIfInstalled("com.facebook.orca")) {
                    Toast.makeText(this, "Install Facebook Messenger first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (!shareIfInstalled("com.bsb.hike")) {
                    Toast.makeText(this, "Install Hike first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                shareFile("");
                break;
            case 7:
                if (!shareIfInstalled("com.twitter.android")) {
                    Toast.makeText(this, "Install Twitter first", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. On success
     * the share is started and true is returned, so the caller shows its toast only for a missing
     * app.
     */
    public boolean shareIfInstalled(String packageName) {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            shareFile(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void shareFile(String packageName) {
        String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The authority is this app's package name plus a fixed suffix. It must match the provider
        // the app declares, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(mediaPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A wildcard MIME type, because the same path can hold a video or a GIF.
        shareIntent.setType("*/*");

        // An empty name means the target is not restricted; shareTo(6) relies on this.
        if (!packageName.equals("")) {
            shareIntent.setPackage(packageName);
        }

        // Grants the receiving app read access to the content URI; without it, the target cannot
        // open the file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The text extra carries the app name and a store link built from this app's package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + getResources().getString(R.string.app_name) + "\n" + storeLink);
        startActivity(shareIntent);
    }

    /**
     * The stored count cycles 1..5, and the dialog shows when it reads 1. It advances only while
     * isRated is false. For example, 5 becomes 6 and is reset to 1, so the dialog returns on the
     * next visit. Once isRated is true the count stays put.
     */
    private void updateRateCounter() {
        if (RatePrefs.rateEnabled){
            dialogCount = RatePrefs.getInt(this,"dialog_count");
            if ( dialogCount == 1){
                showRateDialog();
            }
            if (!RatePrefs.getBoolean(this,"isRated")){
                dialogCount = dialogCount + 1;

                if (dialogCount == 6){
                    dialogCount = 1;
                }
                RatePrefs.putInt(this,"dialog_count",dialogCount);
            }
        }
    }

    public void showRateDialog() {

        // Full-screen translucent dialog. Its width and height are the raw display pixels.
        final Dialog rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
        rateDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Not cancelable, so the dialog closes only through its two buttons.
        rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        rateDialog.getWindow().setLayout(width, height);
        rateDialog.setContentView(R.layout.dialog_rate);

        GifView gifView = rateDialog.findViewById(R.id.gifView);
        // Each display of the dialog inflates a new layout and loads the rate animation into its
        // GIF view.
        gifView.setImageResource(R.mipmap.rate);

        TextView rate = rateDialog.findViewById(R.id.rate);
        TextView remindLater = rateDialog.findViewById(R.id.remindlater);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store, then saves isRated as true, so later calls to updateRateCounter
                // stop advancing the count.
                NetworkUtil.openStore(SaveActivity.this);
                // This adds to the field, which updateRateCounter may already have advanced. If
                // the count was 1 with isRated false, it was stored as 2, and this click stores 3.
                dialogCount = dialogCount + 1;
                RatePrefs.putInt(SaveActivity.this,"dialog_count",dialogCount);
                RatePrefs.putBoolean(SaveActivity.this,"isRated",true);
                rateDialog.dismiss();
            }
        });

        remindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static rateEnabled flag, so updateRateCounter does nothing while it
                // stays false. Saving count 1 with isRated false makes the dialog appear on the
                // first check after the flag is true again.
                RatePrefs.rateEnabled = false;
                RatePrefs.putBoolean(SaveActivity.this,"isRated",false);
                RatePrefs.putInt(SaveActivity.this,"dialog_count",1);
                rateDialog.cancel();
            }
        });
        rateDialog.show();
    }

    /**
     * This and the other four video callbacks are empty, so registering the activity has no effect
     * on playback.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    @Override
    public void onVideoPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onVideoStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    protected void onPause() {
        // Only a video that is playing gets paused, but paused is set either way, so onResume
        // calls start after any pause.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The null check covers a resume before the view is bound; start is called even if the
        // video was paused before onPause.
        if (paused && videoView != null) {
            videoView.start();
        }
        paused = false;
        super.onResume();
    }

    private void loadBanner() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);

        // The banner is built only when a network is available; otherwise its container is hidden
        // and bannerAd stays null.
        if (NetworkUtil.isNetworkAvailable(this)) {
            bannerLayout.setVisibility(View.VISIBLE);

            // The placement id comes from a string resource, and the banner is fixed at 50 height
            // units.
            bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAd);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load failures are only logged; the banner container stays visible.
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            bannerAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a non-cancelable dialog with an animated GIF on a transparent window and keeps it in
     * adDialog, so the Done handler can dismiss it after its delay.
     */
    public void showAdDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        builder.setView(view);
        builder.setCancelable(false);
        GifView gifView = view.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog = builder.create();
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.show();
    }

    private void loadInterstitial() {
        // The placement id comes from resources; the application context keeps the ad independent
        // of this activity's views.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads after each dismissal so another interstitial can become ready; onDestroy
                // later destroys it.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous, and the Done handler checks isAdLoaded to see whether it has
        // finished.
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a banner that was never created while offline.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
