/*
 * Starts the launcher activity named in the manifest under Robolectric with native graphics on a
 * 360 by 640 dp screen, lets the main looper settle, then draws the window into a PNG. The content
 * server must be up first: contentRoot starts it, and it runs while the first line is printed.
 */
package com.Alrelor.PhotoVideoEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (its host here): the launcher activity from the manifest,
 * with the stand-in content server running, and a picture of its screen in target/home.png.
 * Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("content server serving " + TestSupport.contentRoot() + " at " + System.getProperty("photovideoeditor.server"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names only the class, so it is loaded by name; the cast is unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        // Runs the main-thread work posted during setup so the screen is drawn in its settled
        // state.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // If project.basedir is unset, the parent is null and the picture goes to target/home.png
        // under the working directory.
        File picture = new File(System.getProperty("project.basedir"), "target/home.png");
        FileOutputStream out = new FileOutputStream(picture);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("started " + start.getSimpleName() + "; screen saved to " + picture);
    }
}
