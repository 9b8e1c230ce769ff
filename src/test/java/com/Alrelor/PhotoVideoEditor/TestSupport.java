package com.Alrelor.PhotoVideoEditor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import contentserver.ContentServer;
import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Files, media and the stand-in content server for the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    public static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
    }

    /**
     * FileProvider keeps the storage roots it first saw; each test here has its own external
     * storage folder, so the roots are forgotten before each test.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A solid-colour PNG of the given size. */
    public static File image(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Runs Debian's ffmpeg (the app's own binary path on this machine) and checks it succeeded. */
    public static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    /** A tone of the given length as an mp3, registered with Robolectric's MediaPlayer. */
    public static File tone(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ac", "1", file.getPath());
        registerMedia(file.getPath(), seconds * 1000);
        return file;
    }

    public static void registerMedia(String path, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(), Uri.parse(path)), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path))), info);
    }

    /** Media length in seconds, as ffprobe reads it. */
    public static double duration(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return Double.parseDouble(out);
    }

    /** The mean loudness of the file's sound in dB, as ffmpeg's volumedetect measures it. */
    public static double meanVolume(File file) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-nostats", "-i", file.getPath(), "-af", "volumedetect",
                "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        Matcher mean = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        assertTrue("no sound in " + file, mean.find());
        return Double.parseDouble(mean.group(1));
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds. The clock moves a
     * frame at a time, so pending layout passes (and the messages they hold back) go through.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * The content server's folder: a copy of stubs/content, served on the port the
     * photovideoeditor.server setting names, once per test run (tests may change the copy).
     */
    public static File contentRoot() throws Exception {
        String root = System.getProperty("test.content.root");
        if (root == null) {
            File copy = Files.createTempDirectory("content").toFile();
            File source = new File(System.getProperty("project.basedir"), "stubs/content");
            try (Stream<java.nio.file.Path> paths = Files.walk(source.toPath())) {
                for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
                    java.nio.file.Path target = copy.toPath().resolve(source.toPath().relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            int port = Uri.parse(System.getProperty("photovideoeditor.server")).getPort();
            new ContentServer(copy, port, 2).start();
            root = copy.getPath();
            System.setProperty("test.content.root", root);
        }
        return new File(root);
    }
}
