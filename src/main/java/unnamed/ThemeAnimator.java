package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Plays a theme's frames into an ImageView at a fixed rate through a Handler. Source type 0 reads
 * a resource array; any other type reads a list of file paths.
 */
public class ThemeAnimator {
    private int[] resourceIds;
    private ArrayList<String> filePaths = new ArrayList<>();
    private Bitmap currentBitmap = null;
    private ThemeItem theme;
    private boolean loop = false;
    private int sourceType = 0;
    private Context context;
    private int frameIndex;
    private Callback callback;
    private BitmapFactory.Options decodeOptions;
    private SoftReference<ImageView> imageViewRef;
    private int delayMillis;
    private boolean running;
    private boolean scheduled;
    private Handler handler;
    boolean initialized;


    String filePrefix = "";
    String fileExtension = "";
    String fileBaseName = "";
    int fps;

    public interface Callback{
        void onStopped();
    }

    /**
     * Must be built on a thread with a Looper, since the no-argument Handler binds to the current
     * thread's looper.
     */
    public ThemeAnimator(final Context context,final  ImageView imageView, int orientation, ThemeItem theme,  int fps){
        this.context = context;
        this.theme = theme;
        // Start before the first frame
        frameIndex = -1;
        // fps must be non-zero. The delay below is 1000 / fps in whole milliseconds, so 24 fps
        // gives 41 ms.
        this.fps = fps;
        // Start stopped
        running = false;
        scheduled = false;

        // Determine the delay specified between frames
        delayMillis = 1000 / fps;
        // Keep a reference to the view we will stream the frames to
        imageViewRef = new SoftReference<ImageView>(imageView);
        // Handler on the calling thread that schedules the frames
        handler = new Handler();

        // Source type 0: frames come from a resource array, otherwise from files
        sourceType = theme.getSourceType();
        // The theme needs at least one frame, because the first one is shown at once and indexed
        // without a check.
        if(theme.getSourceType() == 0)
        {
            // Load the frames
            loadResourceIds();
            imageView.setImageResource(resourceIds[0]);
        }
        else
        {
            loadFilePaths();
            imageView.setImageURI(Uri.parse(filePaths.get(0)));
        }

        decodeOptions = createDecodeOptions();

        // This advances frameIndex from -1 to 0, so the first scheduled tick shows the second
        // frame.
        if(theme.getSourceType() == 0)
        {
            currentBitmap = loadFrameResource(decodeOptions, nextResourceId());
        }
        else
        {
            currentBitmap = loadFrameFile(decodeOptions, nextFilePath());
        }

        decodeOptions.inBitmap = currentBitmap;
    }


    private BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // RGB_565 stores two bytes per pixel and no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    private Bitmap loadFrameResource(BitmapFactory.Options options, int resourceId) {
        // Load with the specified options
        return BitmapFactory.decodeResource(imageViewRef.get().getResources(), resourceId, options);
    }

    private Bitmap loadFrameFile(BitmapFactory.Options options, String filePath) {
        // Load with the specified options
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Retrieves the next resource id. This is also where
     * playing/looping decisions occur.
     */
    private int nextResourceId() {
        // Increment the frame pointer
        frameIndex++;
        // If we have reached the end of the array
        if (frameIndex >= resourceIds.length) {
            // loop stays false in this class, so playback wraps to the first frame and keeps
            // going.
            if (loop) {
                running = false;
                // Reset to last frame
                frameIndex = resourceIds.length - 1;
            } else {
                // Reset to first frame
                frameIndex = 0;
            }
        }
        // Return the resource id for the frame
        return resourceIds[frameIndex];
    }

    /**
     * Retrieves the next file path. This is also where
     * playing/looping decisions occur.
     */
    private String nextFilePath() {
        // Increment the frame pointer
        frameIndex++;
        // If we have reached the end of the list
        if (frameIndex >= filePaths.size()) {
            if (loop) {
                running = false;
                // Reset to last frame
                frameIndex = filePaths.size() - 1;
            } else {
                // Reset to first frame
                frameIndex = 0;
            }
        }
        // Return the file path for the frame
        return filePaths.get(frameIndex);
    }

    /**
     * The scheduled flag keeps a second task chain from being posted; while one is pending, start
     * only sets running.
     */
    public synchronized void start() {
        // We are now running
        running = true;
        // If the task is not already scheduled
        if (!scheduled) {
            // Schedule the task immediately
            handler.post(new FrameTask());
        }
    }

    /** Ends playback: the pending frame task stops at its next run. */
    public synchronized void stop() {
        running = false;
    }

    /**
     * Rebuilds the list as prefix + name + 1..N + extension from the first path only. For example,
     * /a/frame07.png with three paths gives /a/frame1.png to /a/frame3.png.
     */
    private void loadFilePaths(){
        ArrayList<String> filePathsTemp = new ArrayList<>();
        filePaths.clear();
        filePaths.addAll(theme.getFramePaths());

        if(filePaths != null && filePaths.size() != 0)
        {
            //Full file path with extension
            String fullFilePathWithExtra = filePaths.get(0);

            //FilePath's prefix
            this.filePrefix = fullFilePathWithExtra.substring(0, filePaths.get(0).lastIndexOf("/") + 1);

            //FilePath's extension
            this.fileExtension = filePaths.get(0).substring(filePaths.get(0).lastIndexOf("."), filePaths.get(0).length());

            //FilePath's name without number
            this.fileBaseName = filePaths.get(0).substring(filePaths.get(0).lastIndexOf("/") + 1, filePaths.get(0).lastIndexOf("."));
            // counting the digits in the name
            int count = 0;
            // Digits are counted anywhere in the name but cut from its end, so numbers should
            // appear only at the end. The first path also needs a dot for the extension.
            for (int i=0; i<this.fileBaseName.length();i++)
            {
                if (Character.isDigit(this.fileBaseName.charAt(i)))
                    count++;
            }

            // removing that many characters from the end
            this.fileBaseName = this.fileBaseName.substring(0, this.fileBaseName.length() - count);

            for (int i=1;i<=filePaths.size();i++)
            {
                filePathsTemp.add(this.filePrefix + this.fileBaseName + i + this.fileExtension);
            }

            filePaths.clear();
            filePaths.addAll(filePathsTemp);
        }
    }

    /**
     * Entries that are not resources become 0; the array is recycled once read.
     */
    private void loadResourceIds() {
        TypedArray ar =
                context.getResources().obtainTypedArray(theme.getFramesArrayId());
        int len = ar.length();
        resourceIds = new int[len];
        for (int i = 0; i < len; ++i) {
            resourceIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
    }

    /**
     * Swaps theme and delay without resetting frameIndex or starting playback. The next tick
     * continues from the current index, wrapping if it is past the new end.
     */
    public void restart(final ImageView imageView, ThemeItem theme, int fps){
        this.theme = theme;
        this.delayMillis = 1000/fps;

        this.sourceType = this.theme.getSourceType();
        if(this.theme.getSourceType() == 0)
        {
            // Load the frames
            loadResourceIds();
            imageView.setImageResource(resourceIds[0]);
        }
        else
        {
            loadFilePaths();
            imageView.setImageURI(Uri.parse(filePaths.get(0)));
        }

    }

    /**
     * A task that shows the next frame in the image view on
     * the specified frame interval.
     */
    class FrameTask implements Runnable {

        @Override
        public void run() {
            // Get a reference to the image view
            ImageView imageView = imageViewRef.get();
            // Stop when the view is gone or playback was stopped
            if (imageView == null || !running) {
                // Clearing scheduled lets a later start post a fresh task.
                scheduled = false;
                if (callback != null){
                    callback.onStopped();
                }
                // This will stop the self scheduling of this task
                return;
            }
            // Schedule to run this task again
            scheduled = true;
            // The task is rescheduled before the visibility check, so a hidden view keeps the
            // timer going without advancing frames.
            handler.postDelayed(this, delayMillis);

            // If the view is not being shown then we don't need to
            // cycle the frames
            if (!imageView.isShown()) {
                return;
            }

            if(sourceType == 0) {
                // Get the next resource id in order
                int resourceId = nextResourceId();
                // Get the resource and set it
                if (currentBitmap != null) {
                    try (InputStream stream = imageView.getResources().openRawResource(resourceId)) {
                        currentBitmap = BitmapFactory.decodeStream(
                                stream,
                                null,
                                decodeOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentBitmap.recycle();
                        currentBitmap = null;
                    }
                    if (currentBitmap != null) {
                        imageView.setImageBitmap(currentBitmap);
                    } else {
                        imageView.setImageResource(resourceId);
                    }
                } else {
                    // With no current bitmap, the frame is set by id and decoded by the view.
                    imageView.setImageResource(resourceId);
                }
            }
            else
            {
                // Get the next file path in order
                String filePath = nextFilePath();
                // Get the file and set it
                if (currentBitmap != null) {
                    try {
                        currentBitmap=BitmapFactory.decodeFile(filePath, decodeOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentBitmap.recycle();
                        currentBitmap = null;
                    }
                    if (currentBitmap != null) {
                        imageView.setImageBitmap(currentBitmap);
                    } else {
                        imageView.setImageURI(Uri.parse(filePath));
                    }
                } else {
                    // With no current bitmap, the view loads the frame from its path.
                    imageView.setImageURI(Uri.parse(filePath));
                }
            }
        }
    }
}
