/*
 * Runs the editing screen that previews the selected photos as an animated slideshow, under an
 * optional overlay theme and frame, and exports that preview as a video or GIF. A Handler loop
 * that reposts itself swaps the photos and plays one animation technique on each. ThemeAnimator
 * draws the chosen overlay, and a frame choice resizes the container the frame sits in. Saving
 * asks for a length, requests screen capture, hides the controls and records while a countdown
 * runs. When the countdown ends, LoopTask loops the audio track with ffmpeg, MergeTask joins it to
 * the recording and crops it to the square preview, and GifTask can convert the result. These
 * steps pass durationMillis, the crop values, the file paths and pauseRequested through shared
 * fields, so they only work in this order.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.MyApplication;
import com.Alrelor.PhotoVideoEditor.R;
import com.Alrelor.PhotoVideoEditor.util.HorizontalListView;
import com.Alrelor.PhotoVideoEditor.util.PlayAudio;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import lal.adhish.gifprogressbar.GifView;

import unnamed.AnimationItem;
import unnamed.FrameItem;
import unnamed.ImageItem;
import unnamed.ThemeItem;
import unnamed.SettingsManager;
import unnamed.AppConfig;
import unnamed.ThemeAnimator;
import unnamed.NetworkUtil;
import unnamed.ScreenRecorder;
import unnamed.AnimationAdapter;
import unnamed.ThemeAdapter;
import unnamed.FrameAdapter;

/**
 * Activity that owns every preview view, the three ffmpeg tasks and the audio service calls. Its
 * fields are shared between UI callbacks and the tasks, and runLoopAudio writes the crop fields on
 * the background thread.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Photos chosen earlier, taken from MyApplication. onCreate shows index 0 at once and the
     * slideshow indexes into this list, so it must hold at least one item.
     */
    private ArrayList<ImageItem> photos;
    private MyApplication app;

    private AnimationAdapter animationAdapter;
    private HorizontalListView animationList;

    private MediaProjectionManager projectionManager;

    int screenWidth;
    /**
     * Theme and frame entries in list order. The click callbacks use the tapped position directly
     * as an index into these lists.
     */
    ArrayList<ThemeItem> themeItems = new ArrayList<>();
    ArrayList<FrameItem> frameItems = new ArrayList<>();
    ThemeAdapter themeAdapter;
    FrameAdapter frameAdapter;
    /**
     * Created anew by requestScreenCapture for each save, and null until the first save.
     */
    ScreenRecorder screenRecorder;
    /**
     * audioPath is the source track, tempAudioPath the looped copy that LoopTask writes and
     * MergeTask reads, and videoPath the raw screen recording. startCountdown sets all three
     * before either task runs.
     */
    String audioPath;
    String videoPath;
    String tempAudioPath;
    /**
     * Per-frame delay handed to ThemeAnimator. The seek bar sets it to progress + 5, so progress 0
     * gives 5 and progress 15 gives this starting value of 20.
     */
    private int frameDuration = 20;
    private ThemeAnimator animator = null;
    /**
     * Seconds shown so far by the recording countdown. It is reset to 0 when the countdown
     * finishes.
     */
    private int countdownSeconds = 0;
    SettingsManager settingsManager;
    /**
     * Chosen video length in ms from the duration dialogs. It drives both the countdown and the
     * audio loop count.
     */
    long durationMillis;
    boolean showingEffects = true;
    /**
     * Set when a recording length is chosen, so the pause caused by the capture prompt only clears
     * it instead of stopping the recorder. Any later pause sets it again, which stops the recorder
     * and makes the countdown skip the export.
     */
    private boolean pauseRequested = false;
    /**
     * Random value set on each save and used as the raw recording's file name in startCountdown.
     */
    public static float randomSuffix;
    /**
     * Folder for temporary media (recording, tracks), set in onCreate.
     */
    public static File appDir;
    private ImageView userImage;
    public static String appDirPath;
    /**
     * Index of the photo on screen. The slideshow loop advances it with wrap-around.
     */
    int photoIndex = 0;
    /**
     * How long each photo stays and animates, in ms. The animation duration dialog sets whole
     * seconds from 1000 upward.
     */
    int animationDurationMs = 4000;
    /**
     * Handler running the slideshow loop. Each startPhotoSlideshow call replaces it.
     */
    Handler handler;
    /**
     * Export progress dialog, opened by LoopTask and closed by MergeTask.
     */
    ProgressDialog progressDialog;
    ImageView frameImage;
    RelativeLayout frameRatioLayout;
    /**
     * Layout of the frame container. For a chosen frame, its size and margins are the scale and
     * offset fractions below times screenWidth.
     */
    RelativeLayout.LayoutParams frameParams;
    Double scaleX;
    Double scaleY;
    /**
     * Side of the square preview in px, equal to the display width. runLoopAudio derives the crop
     * size from it.
     */
    int frameSize;
    float offsetLeft;
    float offsetTop;

    /**
     * Number of times ffmpeg reads the audio track in a row. runLoopAudio adds to it.
     */
    int loopCount;
    RelativeLayout headerLayout;
    HorizontalListView effectList;
    HorizontalListView frameList;
    SeekBar durationSeekBar;
    RelativeLayout bottomLayout;
    RelativeLayout centerLayout;
    TextView countDownText;
    RelativeLayout mainLayout;
    ImageView screenViewAnim;
    RelativeLayout screenViewAnimLayout;
    RelativeLayout ratioLayout;
    LinearLayout effectLayout;
    LinearLayout frameLayout;
    /**
     * Crop window for the merge, in screen px. cropTop starts as the header height and gains the
     * status bar height in runLoopAudio, which also sets cropSize and cropLeft.
     */
    int cropTop;
    int cropSize;
    int cropLeft;

    /**
     * Technique played when random mode is off. Each tap in the animation list replaces it.
     */
    Techniques currentTechnique = Techniques.DropOut;
    ArrayList<AnimationItem> animationItems = new ArrayList<>();
    /**
     * In random mode the slideshow cycles through randomAnimations, which holds randomCount picks
     * drawn from animationPool. randomIndex points at the current pick.
     */
    ArrayList<AnimationItem> randomAnimations = new ArrayList<>();
    ArrayList<AnimationItem> animationPool = new ArrayList<>();
    int randomIndex = 0;
    int randomCount = 3;
    boolean randomMode = false;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Loading dialog from showAdLoadingDialog, kept here so the delayed runnables can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Theme chosen in the effects list, read by updatePreview.
     */
    int selectedThemeIndex = 0;
    /**
     * Final video path set by LoopTask, then read by MergeTask and GifTask.
     */
    String  outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ads are set up first. The banner appears only when a network is available.
        setupBannerAd();
        setupInterstitialAd();

        Display display = getWindowManager().getDefaultDisplay();
        // Display width in px. Every frame size and offset is scaled from it.
        screenWidth = display.getWidth();

        app = MyApplication.getInstance();
        // Clears the application's image cache and its rendering flag before this screen starts.
        app.cachedImages.clear();
        MyApplication.isRendering = false;

        photos = app.getSelectedImages();

        settingsManager = SettingsManager.getInstance(this);

        animationList = findViewById(R.id.list_items);
        frameImage = findViewById(R.id.imageViewFrame);
        frameRatioLayout = findViewById(R.id.frameRatioLayout);
        headerLayout = findViewById(R.id.headerLayout);
        effectList = findViewById(R.id.hlv);
        frameList = findViewById(R.id.hlv_frame);
        durationSeekBar = findViewById(R.id.seekBar);
        bottomLayout = findViewById(R.id.bottomLay);
        centerLayout = findViewById(R.id.centerLayout);
        countDownText = findViewById(R.id.countDown);
        mainLayout = findViewById(R.id.mainLayout);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        screenViewAnimLayout = findViewById(R.id.screen_view_anim_layout);
        ratioLayout = findViewById(R.id.ratioLayout);
        effectLayout = findViewById(R.id.effectLayout);
        frameLayout = findViewById(R.id.frameLayout);


        // Makes the preview a square as wide as the display. For example, a 1080 px wide display
        // gives a 1080 by 1080 preview and frameSize 1080.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ratioLayout.getLayoutParams();
        params.width = width;
        params.height = width;
        frameSize = params.width;
        ratioLayout.setLayoutParams(params);
        // loadThemes clears and fills both built-in lists, so it must run before the user themes
        // and frames are appended. loadAnimations also creates and attaches its own adapter.
        loadThemes();
        loadAnimations();
        loadUserThemes();
        loadUserFrames();

        themeAdapter = new ThemeAdapter(this, themeItems);
        effectList.setAdapter(themeAdapter);

        frameAdapter = new FrameAdapter(this, frameItems);
        frameList.setAdapter(frameAdapter);

        userImage = findViewById(R.id.userImage);
        screenViewAnim = findViewById(R.id.screen_view_anim);
        photoIndex = 0;
        // Shows the first photo at once. The slideshow loop started below then takes over from
        // index 0.
        userImage.setImageURI(Uri.parse(photos.get(photoIndex).imageUri));


        // Starts with theme entry 0, the none entry. updatePreview later restarts this same
        // animator with the selected theme.
        animator = new ThemeAnimator(this, screenViewAnim, 0, themeItems.get(0), frameDuration);
        startPhotoSlideshow();

        // The header's height is only known after layout. This listener records it as the crop top
        // and removes itself, so it runs once.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                cropTop = headerLayout.getMeasuredHeight();
            }
        });

        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long arg3) {
                // Entry 0 only hides the overlay view, and selectedThemeIndex keeps its last
                // value.
                if (position == 0) {
                    screenViewAnim.setVisibility(View.GONE);

                } else {
                    screenViewAnim.setVisibility(View.VISIBLE);
                    selectedThemeIndex = position;
                    updatePreview();

                }

            }
        });

        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long arg3) {
                // Entry 0 hides the frame image. Other entries show either a bundled resource or,
                // through placeUserFrame, a downloaded file, depending on getType().
                if (position == 0) {
                    frameImage.setVisibility(View.GONE);

                } else {
                    frameImage.setVisibility(View.VISIBLE);
                    if (frameItems.get(position).getType() == 0)
                        frameImage.setImageResource(frameItems.get(position).getFrameResId());
                    else
                        placeUserFrame(frameItems.get(position));
                }

                // Each bundled frame position has its own opening, given as fractions of the
                // preview side: scale for the size, offset for the margins.
                switch (position) {
                    case 0:
                        // No frame: the container fills the square preview.
                        frameParams = new RelativeLayout.LayoutParams(
                                screenWidth, screenWidth);

                        break;

                    case 1:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;

                    case 2:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;
                    // Example for this frame on a 1080 px display: width 1080 × 0.76 = 820, height
                    // 1080 × 0.75 = 810, left margin 1080 × 0.12 = 129 and top 1080 × 0.13 = 140,
                    // because the int casts truncate.
                    case 3:
                        scaleX = 0.76;
                        scaleY = 0.75;
                        offsetTop = 0.13f;
                        offsetLeft = 0.12f;
                        break;
                    case 4:
                        scaleX = 0.845;
                        scaleY = 0.86;
                        offsetTop = 0.08f;
                        offsetLeft = 0.08f;
                        break;
                    case 5:
                        scaleX = 0.81;
                        scaleY = 0.85;
                        offsetTop = 0.08f;
                        offsetLeft = 0.09f;
                        break;
                    case 6:
                        scaleX = 0.78;
                        scaleY = 0.86;
                        offsetTop = 0.08f;
                        offsetLeft = 0.09f;
                        break;
                    case 7:
                        scaleX = 0.84;
                        scaleY = 0.79;
                        offsetTop = 0.11f;
                        offsetLeft = 0.08f;
                        break;
                    case 8:
                        scaleX = 0.78;
                        scaleY = 0.86;
                        offsetTop = 0.07f;
                        offsetLeft = 0.11f;
                        break;
                    case 9:
                        scaleX = 0.79;
                        scaleY = 0.87;
                        offsetTop = 0.06f;
                        offsetLeft = 0.11f;
                        break;
                    case 10:
                        scaleX = 0.89;
                        scaleY = 0.92;
                        offsetTop = 0.04f;
                        offsetLeft = 0.05f;
                        break;
                    case 11:
                        scaleX = 0.89;
                        scaleY = 0.92;
                        offsetTop = 0.04f;
                        offsetLeft = 0.05f;
                        break;
                    case 12:
                        scaleX = 0.82;
                        scaleY = 0.82;
                        offsetTop = 0.10f;
                        offsetLeft = 0.10f;
                        break;
                    case 13:
                        scaleX = 0.81;
                        scaleY = 0.93;
                        offsetTop = 0.02f;
                        offsetLeft = 0.09f;
                        break;
                    case 14:
                        scaleX = 0.98;
                        scaleY = 0.98;
                        offsetTop = 0.01f;
                        offsetLeft = 0.01f;
                        break;
                    case 15:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;
                    case 16:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;
                    case 17:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;
                    case 18:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;
                    case 19:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;
                    case 20:
                        scaleX = 1d;
                        scaleY = 1d;
                        offsetTop = 0;
                        offsetLeft = 0;
                        break;
                    default:
                        break;
                }

                // Positions above 20 are downloaded frames, whose scale and offsets placeUserFrame
                // has set.
                if (position != 0) {
                    // Width, height and both margins all scale screenWidth, because the preview is
                    // square.
                    frameParams = new RelativeLayout.LayoutParams(
                            (int) (screenWidth * scaleX),
                            (int) (screenWidth * scaleY)
                    );
                    frameParams.leftMargin = (int) (screenWidth * offsetLeft);
                    frameParams.topMargin = (int) (screenWidth * offsetTop);
                }

                // Applying the new params moves and resizes frameRatioLayout to the opening just
                // computed.
                frameRatioLayout.setLayoutParams(frameParams);
                frameRatioLayout.invalidate();
            }
        });

        animationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long arg3) {

                // Marks the tapped entry in the adapter so its selection shows.
                animationAdapter.setSelectedPosition(position);
                currentTechnique = animationItems.get(position).getTechnique();

                if (position == 0) { // "Random"
                    randomMode = true;
                    Random r = new Random();

                    // Prepare a pool (copy of list) so that duplicates can be removed
                    animationPool.clear();
                    animationPool.addAll(animationItems);

                    randomAnimations.clear();

                    // Pick 3 unique random animations
                    for (int i = 0; i < randomCount; i++) {
                        // Each draw comes from the shrinking pool, so the three picks are distinct
                        // entries. The pool may include the Random entry itself, whose technique
                        // is DropOut. The list must hold at least randomCount items.
                        int idx = r.nextInt(animationPool.size());
                        randomAnimations.add(new AnimationItem(
                                animationPool.get(idx).getName(),
                                animationPool.get(idx).getTechnique()
                        ));
                        animationPool.remove(idx); // Remove selected animation to avoid duplication
                    }

                } else {
                    randomMode = false;
                }

                // Clears the pending slideshow step, so the restarted loop is the only one
                // running.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                startPhotoSlideshow();
            }
        });

        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Claims down, up and move events that reach the root layout, so they stop there.
                // Other actions return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;

            }
        });

        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change restarts the overlay at once with the new delay.
                frameDuration = progress + 5;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // appDir holds the temporary audio and recordings and is created if it is missing.
        appDir = new File(Environment.getExternalStorageDirectory(),
                AppConfig.folderName);
        appDirPath = Environment.getExternalStorageDirectory() + getString(R.string.app_name);
        if (!appDir.exists()) {
            appDir.mkdirs();

            // audioPath gets this default only on the run that creates the folder. startCountdown
            // sets it again before any task reads it.
            audioPath = appDir.getPath() + File.separator + "temp.mp3";
        }

    }

    /**
     * Builds the animation picker. Entry 0 is the Random choice, and each other entry maps a label
     * to one animation technique. The adapter is created here, so this must run after
     * animationList is found.
     */
    private void loadAnimations() {
        animationItems.clear();

        animationItems.add(new AnimationItem("Random", Techniques.DropOut));
        animationItems.add(new AnimationItem("Drop Out", Techniques.DropOut));
        animationItems.add(new AnimationItem("Landing", Techniques.Landing));
        animationItems.add(new AnimationItem("Taking Off", Techniques.TakingOff));
        animationItems.add(new AnimationItem("Flash", Techniques.Flash));
        animationItems.add(new AnimationItem("Pulse", Techniques.Pulse));
        animationItems.add(new AnimationItem("Rubber Band", Techniques.RubberBand));
        animationItems.add(new AnimationItem("Shake", Techniques.Shake));
        animationItems.add(new AnimationItem("Swing", Techniques.Swing));
        animationItems.add(new AnimationItem("Wobble", Techniques.Wobble));
        animationItems.add(new AnimationItem("Bounce", Techniques.Bounce));
        animationItems.add(new AnimationItem("Tada", Techniques.Tada));
        animationItems.add(new AnimationItem("Stand Up", Techniques.StandUp));
        animationItems.add(new AnimationItem("Wave", Techniques.Wave));
        animationItems.add(new AnimationItem("Hinge", Techniques.Hinge));
        animationItems.add(new AnimationItem("Roll In", Techniques.RollIn));
        animationItems.add(new AnimationItem("Roll Out", Techniques.RollOut));
        animationItems.add(new AnimationItem("Bounce In", Techniques.BounceIn));
        animationItems.add(new AnimationItem("Bounce In Down", Techniques.BounceInDown));
        animationItems.add(new AnimationItem("Bounce In Left", Techniques.BounceInLeft));
        animationItems.add(new AnimationItem("Bounce In Right", Techniques.BounceInRight));
        animationItems.add(new AnimationItem("Bounce In Up", Techniques.BounceInUp));
        animationItems.add(new AnimationItem("Fade In", Techniques.FadeIn));
        animationItems.add(new AnimationItem("Fade In Up", Techniques.FadeInUp));
        animationItems.add(new AnimationItem("Fade In Down", Techniques.FadeInDown));
        animationItems.add(new AnimationItem("Fade In Left", Techniques.FadeInLeft));
        animationItems.add(new AnimationItem("Fade In Right", Techniques.FadeInRight));
        animationItems.add(new AnimationItem("Fade Out", Techniques.FadeOut));
        animationItems.add(new AnimationItem("Fade Out Down", Techniques.FadeOutDown));
        animationItems.add(new AnimationItem("Fade Out Left", Techniques.FadeOutLeft));
        animationItems.add(new AnimationItem("Fade Out Right", Techniques.FadeOutRight));
        animationItems.add(new AnimationItem("Fade Out Up", Techniques.FadeOutUp));
        animationItems.add(new AnimationItem("Flip InX", Techniques.FlipInX));
        animationItems.add(new AnimationItem("Flip OutX", Techniques.FlipOutX));
        animationItems.add(new AnimationItem("Flip InY", Techniques.FlipInY));
        animationItems.add(new AnimationItem("Flip OutY", Techniques.FlipOutY));
        animationItems.add(new AnimationItem("Rotate In", Techniques.RotateIn));
        animationItems.add(new AnimationItem("Rotate In Down Left", Techniques.RotateInDownLeft));
        animationItems.add(new AnimationItem("Rotate In Down Right", Techniques.RotateInDownRight));
        animationItems.add(new AnimationItem("Rotate In Up Left", Techniques.RotateInUpLeft));
        animationItems.add(new AnimationItem("Rotate In Up Right", Techniques.RotateInUpRight));
        animationItems.add(new AnimationItem("Rotate Out", Techniques.RotateOut));
        animationItems.add(new AnimationItem("Rotate Out Down Left", Techniques.RotateOutDownLeft));
        animationItems.add(new AnimationItem("Rotate Out Down Right", Techniques.RotateOutDownRight));
        animationItems.add(new AnimationItem("Rotate Out Up Left", Techniques.RotateOutUpLeft));
        animationItems.add(new AnimationItem("Rotate Out Up Right", Techniques.RotateOutUpRight));
        animationItems.add(new AnimationItem("Slide In Left", Techniques.SlideInLeft));
        animationItems.add(new AnimationItem("Slide In Right", Techniques.SlideInRight));
        animationItems.add(new AnimationItem("Slide In Up", Techniques.SlideInUp));
        animationItems.add(new AnimationItem("Slide In Down", Techniques.SlideInDown));
        animationItems.add(new AnimationItem("Slide Out Left", Techniques.SlideOutLeft));
        animationItems.add(new AnimationItem("Slide Out Right", Techniques.SlideOutRight));
        animationItems.add(new AnimationItem("Slide Out Up", Techniques.SlideOutUp));
        animationItems.add(new AnimationItem("Slide Out Down", Techniques.SlideOutDown));
        animationItems.add(new AnimationItem("Zoom In", Techniques.ZoomIn));
        animationItems.add(new AnimationItem("Zoom In Down", Techniques.ZoomInDown));
        animationItems.add(new AnimationItem("Zoom In Left", Techniques.ZoomInLeft));
        animationItems.add(new AnimationItem("Zoom In Right", Techniques.ZoomInRight));
        animationItems.add(new AnimationItem("Zoom In Up", Techniques.ZoomInUp));
        animationItems.add(new AnimationItem("Zoom Out", Techniques.ZoomOut));
        animationItems.add(new AnimationItem("Zoom Out Down", Techniques.ZoomOutDown));
        animationItems.add(new AnimationItem("Zoom Out Left", Techniques.ZoomOutLeft));
        animationItems.add(new AnimationItem("Zoom Out Right", Techniques.ZoomOutRight));
        animationItems.add(new AnimationItem("Zoom Out Up", Techniques.ZoomOutUp));

        animationAdapter = new AnimationAdapter(this, animationItems);
        animationList.setAdapter(animationAdapter);
    }

    /**
     * Rebuilds both built-in lists from scratch: nine theme entries and twenty-one frame entries,
     * each list with entry 0 as its none choice. The frame order must match the position cases in
     * the frame click listener, which hold the openings for positions 1 to 20.
     */
    public void loadThemes() {

        themeItems.clear();
        themeItems.add(new ThemeItem(0, R.array.clouds, R.drawable.none, null, ""));

        themeItems.add(new ThemeItem(0, R.array.clouds, R.drawable.thumb_clouds, null, ""));

        themeItems.add(new ThemeItem(0, R.array.fflybirds, R.drawable.thumb_fflybirds, null, ""));

        themeItems.add(new ThemeItem(0, R.array.fire, R.drawable.thumb_fire, null, ""));

        themeItems.add(new ThemeItem(0, R.array.flybirds, R.drawable.thumb_birds, null, ""));

        themeItems.add(new ThemeItem(0, R.array.fog, R.drawable.thumb_fog, null, ""));

        themeItems.add(new ThemeItem(0, R.array.petals, R.drawable.thumb_patels, null, ""));

        themeItems.add(new ThemeItem(0, R.array.rain, R.drawable.thumb_rain, null, ""));

        themeItems.add(new ThemeItem(0, R.array.snow, R.drawable.thumb_snow, null, ""));

        frameItems.clear();
        //create object of frame
        frameItems.add(new FrameItem(0, R.drawable.none, R.drawable.none, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame1, R.drawable.thum1, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame2, R.drawable.thum2, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame3, R.drawable.thum3, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame4, R.drawable.thum4, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame5, R.drawable.thum5, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame6, R.drawable.thum6, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame7, R.drawable.thum7, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame8, R.drawable.thum8, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame9, R.drawable.thum9, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame10, R.drawable.thum10, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame11, R.drawable.thum11, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame12, R.drawable.thum12, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame13, R.drawable.thum13, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame14, R.drawable.thum14, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame15, R.drawable.thum15, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame16, R.drawable.thum16, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame17, R.drawable.thum17, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame18, R.drawable.thum18, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame19, R.drawable.thum19, null, null, null));

        frameItems.add(new FrameItem(0, R.drawable.frame20, R.drawable.thum20, null, null, null));

    }

    /**
     * Starts a loop that reposts itself on a new Handler. photoIndex starts at the last index, so
     * the first run wraps to 0 and shows the first photo. Each run shows the next photo, plays the
     * current animation for animationDurationMs and schedules itself again after the same time.
     * Callers clear the old handler's callbacks before calling this again, or two loops would run.
     */
    public void startPhotoSlideshow() {
        randomIndex = 0;
        photoIndex = photos.size() - 1;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {

                    // Wraps after the last photo. With 3 photos the order is 0, 1, 2, 0.
                    if (photoIndex == photos.size() - 1)
                        photoIndex = 0;
                    else
                        photoIndex++;

                    // A load failure is only printed, and the animation still plays on whatever
                    // image is shown.
                    userImage.setImageURI(Uri.parse(photos.get(photoIndex).imageUri));
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if (randomMode) {
                    // randomIndex is increased before use. With randomCount 3 the picks play in
                    // the order 1, 2, 0, 1.
                    randomIndex++;
                    if (randomIndex == randomCount) {
                        randomIndex = 0;
                    }
                    YoYo.with(randomAnimations.get(randomIndex).getTechnique())
                            .duration(animationDurationMs)
                            .playOn(userImage);
                } else {
                    YoYo.with(currentTechnique)
                            .duration(animationDurationMs)
                            .playOn(userImage);
                }
                // Reposting after the animation length keeps each photo on screen for exactly one
                // animation.
                handler.postDelayed(this, animationDurationMs);
            }
        };
        handler = new Handler();
        handler.post(r);
    }


    /**
     * Handles the screen-capture answer. All editing controls are hidden at once and the countdown
     * label is shown, so the preview is what gets recorded. The music service is also stopped and
     * started again.
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int result,
                                 final Intent data) {

        headerLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        effectList.setVisibility(View.INVISIBLE);
        effectLayout.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
        animationList.setVisibility(View.INVISIBLE);
        durationSeekBar.setVisibility(View.INVISIBLE);
        centerLayout.setVisibility(View.INVISIBLE);
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setText("00:00");
        restartAudioService();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // After a one-second delay, only answers carrying REQUEST_CODE are acted on.
                if (REQUEST_CODE != requestCode)
                    return;

                if (result == Activity.RESULT_OK) {

                    // On API 21 and up, the projection from the result goes to the recorder and
                    // the countdown begins before recording starts. The countdown's end drives the
                    // rest of the export.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        screenRecorder.mediaProjection = projectionManager.getMediaProjection(result, data);
                        startCountdown();
                    }
                    screenRecorder.startRecording();

                } else {
                    // If capture is refused, the controls come back, showing either the effects
                    // panel or the animation list as showingEffects says.
                    if (showingEffects) {
                        animationList.setVisibility(View.INVISIBLE);
                        effectList.setVisibility(View.VISIBLE);
                        effectLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.INVISIBLE);

                    } else {
                        animationList.setVisibility(View.VISIBLE);
                        effectList.setVisibility(View.INVISIBLE);
                        effectLayout.setVisibility(View.INVISIBLE);
                        frameLayout.setVisibility(View.INVISIBLE);

                    }

                    headerLayout.setVisibility(View.VISIBLE);
                    durationSeekBar.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    centerLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    /**
     * Polls a child process without blocking: exitValue throws IllegalThreadStateException while
     * the process still runs. A null process counts as finished.
     */
    public boolean isProcessFinished(Process process) {
        if (process == null)
            return true;
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * Restarts the overlay with the selected theme and the current frameDuration. It is called on
     * theme taps, seek bar changes and resume.
     */
    private void updatePreview() {
        animator.restart(screenViewAnim, themeItems.get(selectedThemeIndex), frameDuration);
        animator.start();
    }

    /**
     * Counts up once a second for durationMillis, showing elapsed seconds as 00:SS, then ends the
     * recording and starts the export.
     */
    public void startCountdown() {

        new CountDownTimer(durationMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Pads single-digit values: 8 becomes 00:09, and 9 becomes 00:10.
                if (countdownSeconds <= 8)
                    countDownText.setText("00:0" + ++countdownSeconds);
                else countDownText.setText("00:" + ++countdownSeconds);
            }

            public void onFinish() {
                countdownSeconds = 0;
                // Skipped when a pause has already stopped the recording (see onPause).
                if (!pauseRequested) {
                    screenRecorder.stopRecording();
                    // These paths feed LoopTask and MergeTask: videoPath names the recording by
                    // randomSuffix, audioPath the chosen track and tempAudioPath the looped copy.
                    videoPath = appDir.getPath() + File.separator + randomSuffix + ".mp4";
                    audioPath = appDir.getPath() + File.separator + "temp.mp3";
                    tempAudioPath = appDir.getPath() + File.separator + "temper.mp3";


                    // Output folder under external storage that LoopTask and GifTask write into.
                    // It is created if missing.
                    File creationsDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name));

                    if (!creationsDir.exists())
                        creationsDir.mkdir();

                    try {

                        // Asks the media scanner to index the file at videoPath.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After 300 ms the music stops and LoopTask starts the chain: LoopTask, then
                    // MergeTask, then the save choice.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            stopAudioService();
                            new LoopTask().execute();
                        }
                    }, 300);
                }
            }
        }.start();
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns its pixel size, or 0 when
     * the id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Treats the gap between the full display height and the usable height as the navigation bar.
     * For example, 2340 real and 2214 usable gives 126. Before API 17 it returns 0.
     */
    @SuppressLint("NewApi")
    private int getNavigationBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    /**
     * Save button handler: picks a new random file suffix, then asks for the video length.
     */
    public void save(View v) {
        randomSuffix = (float) Math.random();
        showDurationDialog();
    }

    public void onClickDuration(View v) {
        showAnimationDurationDialog();

    }

    /**
     * The panel switchers each show one of the frame, effects or animation panels and hide the
     * others. The seek bar belongs to the effects panel.
     */
    public void onClickFrame(View v) {
        effectList.setVisibility(View.INVISIBLE);
        effectLayout.setVisibility(View.INVISIBLE);
        durationSeekBar.setVisibility(View.INVISIBLE);
        animationList.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.VISIBLE);
    }

    public void onClickEffects(View v) {
        effectList.setVisibility(View.VISIBLE);
        effectLayout.setVisibility(View.VISIBLE);
        durationSeekBar.setVisibility(View.VISIBLE);
        animationList.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
    }

    public void onClickAddMusic(View v) {

        startActivity(new Intent(getApplicationContext(), MusicActivity.class));
    }

    public void onClickAnimation(View v) {
        effectList.setVisibility(View.INVISIBLE);
        effectLayout.setVisibility(View.INVISIBLE);
        durationSeekBar.setVisibility(View.INVISIBLE);
        animationList.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Opens ThemeActivity only when a network is available. If an interstitial is loaded, the
     * loading dialog shows for 2 s, then the activity starts and the ad is shown over it.
     */
    public void onClickDownloadTheme(View v) {

        if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                showAdLoadingDialog();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
                        interstitialAd.show();
                    }
                }, 2000);

            } else {
                startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
            }
        } else {
            Toast.makeText(this, "Turn on network connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the frame download screen with no network check and no ad.
     */
    public void onClickDownloadFrame(View v) {
        startActivity(new Intent(getApplicationContext(), FrameActivity.class));
    }

    /**
     * Creates a new recorder for this save, restarts the slideshow from the first photo and asks
     * the system for screen-capture permission. The answer arrives in onActivityResult under
     * REQUEST_CODE.
     */
    public void requestScreenCapture() {

        screenRecorder = new ScreenRecorder(this);
        Intent captureIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            startPhotoSlideshow();
            captureIntent = projectionManager.createScreenCaptureIntent();
        }
        startActivityForResult(captureIntent, REQUEST_CODE);
    }

    public void showDurationDialog() {

        // Offers the recording lengths. Entries 0 to 2 give 11000, 21000 and 31000 ms, and entry 3
        // opens the custom dialog.
        String durations[] = getResources().getStringArray(R.array.shopping_item);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Select duration of Video");
        alertDialog.setSingleChoiceItems(durations, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:

                        // Each fixed length calls requestScreenCapture and then sets
                        // pauseRequested, so the pause from the capture prompt is not read as
                        // leaving the screen.
                        durationMillis = 11000;
                        requestScreenCapture();
                        dialog.cancel();
                        pauseRequested = true;
                        break;
                    case 1:

                        durationMillis = 21000;
                        requestScreenCapture();
                        dialog.cancel();
                        pauseRequested = true;
                        break;
                    case 2:

                        durationMillis = 31000;
                        requestScreenCapture();
                        dialog.cancel();
                        pauseRequested = true;
                        break;
                    case 3:
                        showCustomDurationDialog();
                        break;
                }

                // Dismisses in every case, including entry 3 after the custom dialog has opened.
                dialog.dismiss();

            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public void showAnimationDurationDialog() {

        String durations[] = getResources().getStringArray(R.array.duration);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Select duration of Animation");
        alertDialog.setSingleChoiceItems(durations, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Entry n gives (n + 1) s, so entry 3 gives 4000 ms, the starting value.
                animationDurationMs = (item + 1) * 1000;

                dialog.dismiss();

            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Request code that ties the screen-capture result to onActivityResult.
     */
    private static final int REQUEST_CODE = 1234;

    /**
     * Second export step. Runs ffmpeg to join the recording with the looped track and crop it to
     * the preview, then offers to keep the result as a video or a GIF.
     */
    public class MergeTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runMerge(null);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMergeDone((String) o);
        }

        protected String runMerge(String... params) {
            // The crop filter takes a cropSize by cropSize square starting at (cropLeft, cropTop).
            // -shortest ends the output at the shorter input, so the looped track is cut to the
            // recording's length. Example: header 150, status bar 60, frame 1080 and no navigation
            // bar give crop=1080:1080:0:210.
            String[] cmd = {"/data/data/" + AppConfig.packageName + "/ffmpeg",
                    "-y", "-i", videoPath, "-i", tempAudioPath,
                    "-vf", "crop=" + cropSize + ":" + cropSize + ":" + cropLeft + ":" + cropTop,
                    "-threads", "15", "-preset", "ultrafast", "-strict", "-2", "-shortest", outputPath};

            try {
                // The ffmpeg binary must already exist at this path under the app's data
                // directory. If it cannot be started or fails, only the stack trace or its output
                // is printed, and onMergeDone gets null instead of the merged file's path.
                Process process = Runtime.getRuntime().exec(cmd);
                // Polls until ffmpeg exits, logging one stderr line per pass. readLine blocks
                // until ffmpeg writes a line or closes the stream.
                while (!isProcessFinished(process)) {
                    String line = new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine();
                    if (line != null)
                        Log.e("process", line);
                }
                // Only a zero exit counts as success and returns outputPath.
                if (process.exitValue() == 0)
                    return outputPath;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the merge.
         */
        protected void onMergeDone(String result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            // A failed merge keeps the recording and the music and offers nothing to save.
            if (result == null) {
                Toast.makeText(MainActivity.this, "Try Again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // After success, the raw recording, the looped track and the file audioPath names are
            // deleted, leaving only outputPath.
            File recordingFile = new File(videoPath);
            if (recordingFile.exists()) {
                recordingFile.delete();
            }

            File loopedAudioFile = new File(tempAudioPath);
            if (loopedAudioFile.exists()) {
                loopedAudioFile.delete();
            }

            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                audioFile.delete();
            }

            try {
                // Asks the media scanner to index the merged video so galleries list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));

            } catch (Exception e) {
                e.printStackTrace();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Save As");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("Video", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Tells SaveActivity the result is a video.
                    AppConfig.isVideo = true;

                    // Same pattern as the theme download: a loaded interstitial gets a 2 s loading
                    // dialog first.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        showAdLoadingDialog();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                launchSaveActivity();
                                interstitialAd.show();
                            }
                        }, 2000);

                    } else {
                        launchSaveActivity();
                    }

                    dialogInterface.dismiss();
                }

                // Passes the output path as EXTRA_TEXT and closes this screen.
                private void launchSaveActivity() {
                    Intent saveIntent = new Intent(
                            getApplicationContext(), SaveActivity.class);
                    saveIntent.putExtra(Intent.EXTRA_TEXT,
                            outputPath);

                    startActivity(saveIntent);
                    finish();
                }
            });

            builder.setNegativeButton("GIF", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The GIF conversion reads outputPath, which this step has just produced.
                    new GifTask().execute();

                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * First export step. Shows the progress dialog, picks the final path, and loops the audio with
     * ffmpeg so it covers the whole recording. It then starts MergeTask whatever the outcome.
     */
    public class LoopTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until MergeTask's onMergeDone dismisses it.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Creating video...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Calendar calendar = Calendar.getInstance();

            // The name has second resolution, so each save gets its own path.
            outputPath = Environment.getExternalStorageDirectory().toString() + "/"
                    + getResources().getString(R.string.app_name) + "/Video_" + new SimpleDateFormat("MMddyyyy_HHmmss", Locale.getDefault()).format(calendar.getTime()) + ".mp4";

            // Also published in AppConfig for code outside this class.
            AppConfig.outputPath = outputPath;

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runLoopAudio(null);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoopDone((String) o);
        }

        protected String runLoopAudio(String... params) {
            // Crop params------------------------------------------------------------------
            cropTop += getStatusBarHeight();
            // Example: frame 1080 with a 126 px navigation bar gives cropSize 954 and cropLeft 63.
            cropSize = frameSize - getNavigationBarHeight();
            cropLeft = getNavigationBarHeight() / 2;

            // Audio loop-------------------------------------------------------------------
            if (!(new File(audioPath).exists())) {
                // If the chosen track is missing, falls back to default.mp3 in appDir.
                audioPath = appDir.getPath() + File.separator + "default.mp3";
            }

            // The track length in milliseconds is needed to work out how many times to loop it.
            // A track the player can't open counts as long enough, and ffmpeg reads it as it can.
            MediaPlayer mp = MediaPlayer.create(MainActivity.this, Uri.parse(audioPath));
            long duration = mp == null ? durationMillis : mp.getDuration();
            if (mp != null)
                mp.release();

            // Example, with loopCount at 0: an 8000 ms track for 21000 ms gives 21000 / 8000 = 2,
            // plus one makes 3 plays covering 24000 ms. A track at least as long as the video only
            // gets the extra 1.
            if (duration < durationMillis)
                loopCount = (int) (durationMillis / duration);

            loopCount += 1;

            // The amovie source of lavfi reads audioPath loopCount times in a row and writes the
            // result to tempAudioPath.
            String[] cmd = {"/data/data/" + AppConfig.packageName + "/ffmpeg",
                    "-y", "-lavfi", "amovie=" + audioPath + ":loop=" + loopCount,
                    "-threads", "10", "-preset", "ultrafast", "-strict", "-2", tempAudioPath};

            try {
                Process process = Runtime.getRuntime().exec(cmd);
                while (!isProcessFinished(process)) {
                    String line = new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine();
                    if (line != null)
                        Log.e("process", line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null in every case, and onLoopDone ignores the result.
            return null;
        }

        protected void onLoopDone(String result) {
            super.onPostExecute(result);

            new MergeTask().execute();
        }
    }

    /**
     * Optional last step. Converts the merged video into a 320 px GIF, deletes the video, and
     * opens SaveActivity with the GIF.
     */
    public class GifTask extends AsyncTask {

        /**
         * Shadows the activity's progressDialog, so this dialog is tracked on its own.
         */
        private ProgressDialog progressDialog;
        private String gifPath;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Creating gif...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Calendar calendar = Calendar.getInstance();

            // Same timestamped name as the video but with .gif, in the same folder.
            gifPath = Environment.getExternalStorageDirectory().toString() + "/"
                    + getResources().getString(R.string.app_name) + "/Video_" + new SimpleDateFormat("MMddyyyy_HHmmss", Locale.getDefault()).format(calendar.getTime()) + ".gif";

            AppConfig.outputPath = gifPath;

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runGifEncoder(null);
        }

        @Override
        protected void onPostExecute(Object o) {
            onGifDone((String) o);
        }

        protected String runGifEncoder(String... params) {

            // Converts to RGB24, scales to 320 px wide keeping the aspect ratio, samples 10 frames
            // per second and sets the output size to 320x320.
            String[] cmd = {"/data/data/" + AppConfig.packageName + "/ffmpeg",
                    "-y", "-i", outputPath, "-pix_fmt", "rgb24", "-vf", "scale=320:-1",
                    "-r", "10", "-s", "320x320", gifPath};

            try {
                Process process = Runtime.getRuntime().exec(cmd);
                while (!isProcessFinished(process)) {
                    String line = new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine();
                    if (line != null)
                        Log.e("process", line);
                }
                if (process.exitValue() == 0)
                    return gifPath;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onGifDone(String result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            // A failed conversion keeps the video, which My Creation still lists.
            if (result == null) {
                Toast.makeText(MainActivity.this, "Try Again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // The source video is removed only after a good conversion.
            File videoFile = new File(outputPath);
            if (videoFile.exists()) {
                videoFile.delete();
            }

            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(gifPath))));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // isVideo false tells SaveActivity that the file is a GIF.
            AppConfig.isVideo = false;
            Intent saveIntent = new Intent(
                    MainActivity.this, SaveActivity.class);
            saveIntent.putExtra(Intent.EXTRA_TEXT,
                    gifPath);
            startActivity(saveIntent);
            finish();
        }
    }


    /**
     * Asks for a length in seconds. The OK button is rebound in onShow, so a bad value keeps the
     * dialog open instead of closing it.
     */
    @SuppressLint("RestrictedApi")
    private void showCustomDurationDialog() {

        final EditText editText = new EditText(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(lp);
        editText.setHint("Enter seconds minimum to 150");
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Dialog padding of 19, 5, 14 and 5 dp, converted to px by the display density.
        float px = getResources().getDisplayMetrics().density;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertD = builder.setView(editText, (int) (19 * px), (int) (5 * px), (int) (14 * px), (int) (5 * px))
                .setTitle("Add Video Length")
                .setMessage("Enter Seconds")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        alertD.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogI) {
                Button button = ((AlertDialog) dialogI).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String customEt = editText.getText().toString();
                        // Accepts only non-empty values below 150. One second is added, so 30
                        // becomes 31 s, or 31000 ms.
                        if (!customEt.isEmpty() && Integer.valueOf(customEt) < 150) {
                            int sec = Integer.valueOf(customEt) + 1;
                            durationMillis = sec * 1000;
                            requestScreenCapture();
                            pauseRequested = true;
                            dialogI.dismiss();

                        } else {
                            // Any other value clears the field, shows a hint and leaves the dialog
                            // open.
                            editText.setText("");
                            Toast.makeText(MainActivity.this, "Enter seconds minimum to 150", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button negativeButton = ((AlertDialog) dialogI).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        dialogI.dismiss();

                    }
                });
            }
        });
        alertD.show();
    }

    /**
     * Rebuilds both lists in place and notifies both adapters, so items downloaded while away show
     * on return. Skipped until the adapters exist.
     */
    private void reloadThemes() {
        if (themeAdapter != null) {
            loadThemes();
            loadUserThemes();
            loadUserFrames();
            themeAdapter.notifyDataSetChanged();
            frameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one theme per folder under AppConfig.folderName/Theme. The file whose path contains
     * icon_theme becomes its icon, and every other file becomes a frame of the animation. These
     * entries are type 1, unlike the built-in type 0.
     */
    private void loadUserThemes() {

        ArrayList<String> fileList;
        String themePath = Environment.getExternalStorageDirectory()
                + File.separator + AppConfig.folderName + File.separator
                + "Theme";
        File themeRoot = new File(themePath);
        // Nothing is added when the Theme folder is missing.
        if (themeRoot.exists()) {
            //Iterate UserTheme Folder(Folder by Folder)
            File[] themeFolders = themeRoot.listFiles();
            for (int i = 0; i < themeFolders.length; i++) {
                //create obj to add files to list
                fileList = new ArrayList<>();
                //Files inside the folder
                File[] themeFiles = themeFolders[i].listFiles();
                String themeIconPath = "";
                //Iterate files
                for (int j = 0; j < themeFiles.length; j++) {
                    //check if the file = iconImage
                    if (themeFiles[j].getAbsolutePath().contains("icon_theme"))
                        themeIconPath = themeFiles[j].getAbsolutePath();
                    else
                        fileList.add(themeFiles[j].getAbsolutePath());
                }
                themeItems.add(new ThemeItem(1, 0, 0, fileList, themeIconPath));
            }
        }
    }

    // Each Frame/Frame<id> folder holds one downloaded frame image and its data.txt.
    private void loadUserFrames() {
        File[] folders = new File(Environment.getExternalStorageDirectory() + File.separator
                + AppConfig.folderName + File.separator + "Frame").listFiles();
        // Nothing is added when the Frame folder is missing.
        if (folders == null)
            return;
        // A folder counts only if it has both an image and a readable data.txt. Only data.txt's
        // first line is read, and if a folder holds several other files, the last one listed is
        // used.
        for (File folder : folders) {
            String framePath = null;
            String sizeData = null;
            for (File file : folder.listFiles()) {
                if (file.getName().equals("data.txt")) {
                    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                        sizeData = reader.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    framePath = file.getAbsolutePath();
                }
            }
            // Downloaded frames go after the built-in ones, so their positions are above 20.
            if (framePath != null && sizeData != null)
                frameItems.add(new FrameItem(0, 0, 0, null, framePath, sizeData));
        }
    }

    // data.txt gives the opening as "width:height:padX:padY" in the frame image's pixels, so
    // each becomes a fraction of that image's size. For example, 160:160:20:20 in a 200 px
    // frame gives scale 0.8 and offsets 0.1.
    private void placeUserFrame(FrameItem item) {
        frameImage.setImageURI(Uri.fromFile(new File(item.getUrl())));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image size, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getUrl(), bounds);
        String[] data = item.getSizeData().split(":");
        scaleX = Double.parseDouble(data[0]) / bounds.outWidth;
        scaleY = Double.parseDouble(data[1]) / bounds.outHeight;
        offsetLeft = Float.parseFloat(data[2]) / bounds.outWidth;
        offsetTop = Float.parseFloat(data[3]) / bounds.outHeight;
    }

    /**
     * See pauseRequested: the first pause after choosing a length comes from the capture prompt
     * and only clears the flag. Any other pause sets the flag and stops the recorder, and any
     * exception from that, such as no recorder existing yet, is ignored. Music stops on every
     * pause.
     */
    @Override
    protected void onPause() {
        if (pauseRequested) {
            pauseRequested = false;
        } else {
            try {
                pauseRequested = true;
                screenRecorder.stopRecording();

            } catch (Exception e) {

            }
        }

        stopAudioService();
        super.onPause();
    }

    /**
     * Picks up downloaded themes and frames, then restarts the overlay and the music.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadThemes();
        updatePreview();
        startAudioService();
    }

    public void startAudioService() {
        startService(new Intent(this, PlayAudio.class));
    }

    /**
     * Stops and then starts the service, so it begins afresh.
     */
    public void restartAudioService() {
        Intent i = new Intent(this, PlayAudio.class);
        stopService(i);
        startService(i);
    }

    public void stopAudioService() {
        stopService(new Intent(this, PlayAudio.class));
    }


    /**
     * Shows a 50 dp banner only when a network is available. Load errors are only logged.
     */
    private void setupBannerAd() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
            bannerLayout.setVisibility(View.VISIBLE);

            bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAd);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Log.e("Banner Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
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
     * Non-cancelable dialog with an animated image over a transparent window. It is stored in
     * dialog so the runnables delayed by 2 s can close it.
     */
    public void showAdLoadingDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_ad, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        GifView gifView = dialogView.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);

        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Loads one interstitial now and another after each dismissal. Errors are only logged.
     */
    private void setupInterstitialAd() {

        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Interstitial Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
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
        interstitialAd.loadAd();
    }


    @Override
    protected void onDestroy() {
        // The slideshow and theme loops repost themselves, so they are stopped with the screen.
        handler.removeCallbacksAndMessages(null);
        // Ad views are released together with the activity.
        animator.stop();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
